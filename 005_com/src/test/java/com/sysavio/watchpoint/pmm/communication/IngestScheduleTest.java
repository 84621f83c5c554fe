package com.sysavio.watchpoint.pmm.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.metadatamanager.MetadataManagerStart;
import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.util.ContainerCache;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A planner file as the schedule ingest process writes it (planners, provider id, date, titles with
 * their spec and each title's metadata in a CDATA section of its asset element) handed to the PMM
 * dispatcher in an IngestScheduleProgramList message: the planner of its source partner comes with its
 * title to the title step, which stops at the metadata store's Oracle-only asset search on PostgreSQL
 * (README). Runs on the started platform of PlatformStartTest, which skips it when PostgreSQL does not
 * answer.
 */
public class IngestScheduleTest extends StartedPlatform {

    private static final Long PARTNER_KEY = Long.MIN_VALUE;

    @BeforeClass
    public static void addSourcePartner() {
        Partner partner = new Partner();
        partner.setType(PartnerType.SOURCE);
        partner.setProviderId("ingest.example");
        ContainerCache.getInstance().add(PARTNER_KEY, partner);
    }

    @AfterClass
    public static void removeSourcePartner() {
        ContainerCache.getInstance().remove(PARTNER_KEY);
    }

    @Test
    public void plannerWithItsTitlesReachesTheTitleStep() throws Exception {
        File planner = File.createTempFile("planner", ".xml");
        planner.deleteOnExit();
        Files.write(planner.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><planners><planner>"
                + "<provider-id>ingest.example</provider-id><date>2031-09-01T00:00:00</date><titles><spec>CL1_1</spec>"
                + "<title><asset><![CDATA[" + MetadataManagerStart.PACKAGE + "]]></asset></title>"
                + "</titles></planner></planners>").getBytes(StandardCharsets.UTF_8));

        WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("IngestScheduleProgramList"),
                new MessageKeyImpl("k1"), WorkflowMessage.MessageType.control);
        request.putValue("filePath", planner.getPath());
        request.putValue("fileType", "Planner");
        request.putValue("sourceComponentName", "schedule-ingest");
        request.putValue("sourceId", "1");
        WorkflowMessage response = PMMDispatcherTest.send(request);

        assertEquals(WorkflowMessage.MessageType.nack, response.getType());
        String error = response.getValue("error-message");
        assertTrue(error, error.contains("Adding titles to planner [Provider ID: ingest.example"));
    }
}
