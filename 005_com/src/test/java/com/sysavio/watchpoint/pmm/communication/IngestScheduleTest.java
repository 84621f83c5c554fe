package com.sysavio.watchpoint.pmm.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.metadatamanager.MetadataManagerStart;
import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleJobsTest;
import com.sysavio.watchpoint.pmm.util.ContainerCache;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A planner file as the schedule ingest process writes it (planners, provider id, date, titles with
 * their spec and each title's metadata in a CDATA section of its asset element) handed to the PMM
 * dispatcher in an IngestScheduleProgramList message: a title the store holds (found by the asset id of
 * its metadata) is updated; a new one is refused by the licence check. Runs on the started platform of PlatformStartTest, which skips it when PostgreSQL does not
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

    /** A planner's new title is counted by the licence, so the licence stand-in refuses it. */
    @Test
    public void plannerWithANewTitleIsRefusedByTheLicenceCheck() throws Exception {
        WorkflowMessage response = sendPlanner("ingest.example", "2031-09-01T00:00:00", MetadataManagerStart.PACKAGE);

        assertEquals(WorkflowMessage.MessageType.nack, response.getType());
        String error = response.getValue("error-message");
        assertTrue(error, error.contains("Adding titles to planner [Provider ID: ingest.example"));
        assertTrue(error, error.contains("title creation is therefore forbidden"));
    }

    /** A planner naming a stored title (by the asset id of its metadata) updates that title. */
    @Test
    public void plannerWithAStoredTitleUpdatesIt() throws Exception {
        ITitleManager titles = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        Title title = TitleJobsTest.storeOfferTitle();

        WorkflowMessage response = sendPlanner(TitleJobsTest.sourcePartner().getProviderId(), "2031-09-02T00:00:00", changedMetadata(title));

        assertEquals(response.getValue("error-message"), WorkflowMessage.MessageType.ack, response.getType());
        assertEquals(String.valueOf(title.getId()), response.getValue("titleIdsList"));
        assertEquals("Studio B", titles.get(title.getId()).getAsset().getField("/Fields/Provider").getValue());
    }

    @Test
    public void programListWithAStoredTitleUpdatesIt() throws Exception {
        ITitleManager titles = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        Title title = TitleJobsTest.storeOfferTitle();

        WorkflowMessage response = send("Program List", "<titles><title><asset><![CDATA[" + changedMetadata(title)
                + "]]></asset></title></titles>");

        assertEquals(response.getValue("error-message"), WorkflowMessage.MessageType.ack, response.getType());
        assertEquals(String.valueOf(title.getId()), response.getValue("titleIdsList"));
        assertEquals("Studio B", titles.get(title.getId()).getAsset().getField("/Fields/Provider").getValue());
    }

    /**
     * A planner as the schedule conversion writes it (TVNToCMSScheduleConverter: ADI titles under the spec CL1_1,
     * each ADI document in a CDATA section as InsertCDATAAnotation wraps it) naming a title stored from ADI (by its
     * package's Provider_ID and Asset_ID) updates that title through the ADI plug-in's handler.
     */
    @Test
    public void plannerWithAStoredAdiTitleUpdatesIt() throws Exception {
        ITitleManager titles = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        String providerId = TitleJobsTest.sourcePartner().getProviderId();
        String assetId = String.valueOf(System.nanoTime());
        Title title = TitleJobsTest.storeOfferTitle(adi(providerId, assetId, "Night Train"));

        WorkflowMessage response = sendPlanner(providerId, "2031-09-03T00:00:00", adi(providerId, assetId, "Night Train II"));

        assertEquals(response.getValue("error-message"), WorkflowMessage.MessageType.ack, response.getType());
        assertEquals(String.valueOf(title.getId()), response.getValue("titleIdsList"));
        assertEquals("Night Train II", titles.get(title.getId()).getAsset().getAllAssetsOfType("TITLE").get(0)
                .getField("/Fields/TitleBrief").getValue());
    }

    /** One title's ADI document in the layout the converter writes for a sheet row (package, title, movie). */
    private static String adi(String providerId, String assetId, String titleBrief) {
        String ams = "\" Creation_Date=\"2031-09-01\" Description=\"Night Train\" Product=\"MOD\" Provider=\"Studio A\" Provider_ID=\""
                + providerId + "\" Verb=\"\" Version_Major=\"1\" Version_Minor=\"0\"/>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ADI><Metadata><AMS Asset_Class=\"package\" Asset_ID=\"P" + assetId
                + "\" Asset_Name=\"Night Train package" + ams
                + "<App_Data App=\"MOD\" Name=\"Metadata_Spec_Version\" Value=\"CableLabsVOD1.1\"/></Metadata>"
                + "<Asset><Metadata><AMS Asset_Class=\"title\" Asset_ID=\"T" + assetId + "\" Asset_Name=\"Night Train title" + ams
                + "<App_Data App=\"MOD\" Name=\"Title\" Value=\"Night Train\"/><App_Data App=\"MOD\" Name=\"Run_Time\" Value=\"01:30:00\"/>"
                + "<App_Data App=\"MOD\" Name=\"Title_Brief\" Value=\"" + titleBrief + "\"/><App_Data App=\"MOD\" Name=\"Episode_ID\" Value=\"\"/></Metadata>"
                + "<Asset><Metadata><AMS Asset_Class=\"movie\" Asset_ID=\"M" + assetId + "\" Asset_Name=\"Night Train movie" + ams
                + "<App_Data App=\"MOD\" Name=\"Content_FileSize\" Value=\"1024\"/></Metadata><Content Value=\"train.mpg\"/></Asset>"
                + "</Asset></ADI>";
    }

    /** The stored title's metadata (with its asset ids) with another provider name. */
    private static String changedMetadata(Title title) throws Exception {
        ITitleManager titles = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        StringWriter metadata = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(
                new DOMSource(titles.getECMFDocument(titles.get(title.getId())).getDocumentElement()), new StreamResult(metadata));
        return metadata.toString().replace("Studio A", "Studio B");
    }

    private static WorkflowMessage sendPlanner(String providerId, String date, String metadata) throws Exception {
        return send("Planner", "<planners><planner><provider-id>" + providerId + "</provider-id><date>" + date
                + "</date><titles><spec>CL1_1</spec><title><asset><![CDATA[" + metadata + "]]></asset></title>"
                + "</titles></planner></planners>");
    }

    private static WorkflowMessage send(String fileType, String content) throws Exception {
        File file = File.createTempFile("schedule", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + content).getBytes(StandardCharsets.UTF_8));

        WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("IngestScheduleProgramList"),
                new MessageKeyImpl("k1"), WorkflowMessage.MessageType.control);
        request.putValue("filePath", file.getPath());
        request.putValue("fileType", fileType);
        request.putValue("sourceComponentName", "schedule-ingest");
        request.putValue("sourceId", "1");
        return PMMDispatcherTest.send(request);
    }
}
