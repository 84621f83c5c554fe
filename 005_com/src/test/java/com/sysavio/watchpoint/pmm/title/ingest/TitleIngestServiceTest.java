package com.sysavio.watchpoint.pmm.title.ingest;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.metadatamanager.MetadataManagerStart;
import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.TitleJobsTest;
import com.sysavio.watchpoint.pmm.title.license.LicenseLimitException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A title is ingested from a metadata file by the title ingest service that the platform's start registers;
 * creating the master title of a content class that the licence counts is refused while the licence service
 * (its stand-in always refuses) has not validated the licence usage. Runs on the started platform of PlatformStartTest, which skips it when
 * PostgreSQL does not answer.
 */
public class TitleIngestServiceTest extends StartedPlatform {

    @Test(expected = LicenseLimitException.class)
    public void titleFromAMetadataFileIsRefusedWhileTheLicenceIsNotValidated() throws Exception {
        File metadata = File.createTempFile("metadata", ".xml");
        metadata.deleteOnExit();
        Files.write(metadata.toPath(), MetadataManagerStart.PACKAGE.getBytes(StandardCharsets.UTF_8));
        ITitleIngestService ingest = (ITitleIngestService) ServiceRegistry.getDefault().lookup(ITitleIngestService.class);

        ingest.createTitleForMetadata(metadata.getPath(), "studio-a", "Default", new TitleActionSource("watchfolder", null, "1"));
    }

    /**
     * A title of the Offer content class passes the licence check; the ingest service then reads the file in a
     * partner's specification, and the only specification shipped is the internal one (TTV).
     */
    @Test
    public void offerTitlePassesTheLicenceCheckAndNeedsAPartnerSpecification() throws Exception {
        File metadata = File.createTempFile("metadata", ".xml");
        metadata.deleteOnExit();
        Files.write(metadata.toPath(), MetadataManagerStart.PACKAGE.getBytes(StandardCharsets.UTF_8));
        ITitleIngestService ingest = (ITitleIngestService) ServiceRegistry.getDefault().lookup(ITitleIngestService.class);

        try {
            ingest.createTitleForMetadata(metadata.getPath(), TitleJobsTest.sourcePartner().getProviderId(), "Offer", new TitleActionSource("watchfolder", null, "1"));
            fail("ingested without a partner specification");
        } catch (TitleIngestException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Failed to match a specification"));
        }
    }
}
