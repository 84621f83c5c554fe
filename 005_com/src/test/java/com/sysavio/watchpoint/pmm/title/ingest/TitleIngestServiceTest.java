package com.sysavio.watchpoint.pmm.title.ingest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.communication.MapAssetTest;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleJobsTest;
import com.sysavio.watchpoint.pmm.title.license.LicenseLimitException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

/**
 * A title is ingested from a partner's metadata file in the ADI specification (the stand-in plug-in CL1_1), as
 * the watch folder writes one (test resources adi/package.xml), by the title ingester that the platform's start
 * registers. Creating the master title of a content class that the licence counts is refused while the licence
 * service (its stand-in always refuses) has not validated the licence usage; a title of the Offer class passes.
 * Runs on the started platform of PlatformStartTest, which skips it when PostgreSQL does not answer.
 */
public class TitleIngestServiceTest extends StartedPlatform {

    private static final File ADI = new File(System.getProperty("basedir", "."), "../../005_com/src/test/resources/adi/package.xml");

    private static final TitleActionSource SOURCE = new TitleActionSource("watchfolder", null, "1");

    /** The ADI of the test resources in the folder, for the provider and package id, with the title brief. */
    private static String adi(File folder, String providerId, String packageId, String titleBrief) throws Exception {
        String adi = new String(Files.readAllBytes(ADI.toPath()), StandardCharsets.UTF_8)
                .replace("provider.example", providerId).replace("PKG0001", packageId)
                .replace("Name=\"Title_Brief\" Value=\"Night Train\"", "Name=\"Title_Brief\" Value=\"" + titleBrief + "\"");
        File file = new File(folder, "package-" + System.nanoTime() + ".xml");
        Files.write(file.toPath(), adi.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private static String adi(String providerId, String packageId, String titleBrief) throws Exception {
        return adi(Files.createTempDirectory("adi").toFile(), providerId, packageId, titleBrief);
    }

    private static ITitleIngester ingester() {
        return ServiceRegistry.getDefault().lookup(ITitleIngester.class);
    }

    private static Asset stored(long titleId) {
        return ServiceRegistry.getDefault().lookup(ITitleManager.class).get(titleId).getAsset();
    }

    /** The file mapped to the movie of the stored title. */
    private static String movieFile(long titleId) {
        Asset movie = stored(titleId).getAllAssetsOfType("MOVIE").get(0);
        return movie.getDirectDescendantFiles().get(0).getField(FieldName.FILE_URL.toString()).getValue();
    }

    private static String titleBrief(long titleId) {
        return stored(titleId).getAllAssetsOfType("TITLE").get(0).getField("/Fields/TitleBrief").getValue();
    }

    @Test
    public void offerTitleIsIngestedFromAnAdiStoredAndFound() throws Exception {
        MapAssetTest.allowOriginalFiles("PACKAGE");
        String provider = TitleJobsTest.sourcePartner().getProviderId();

        long titleId = ingester().ingestMetadata(adi(provider, "PKG" + System.nanoTime(), "Night Train"), provider, "Offer", SOURCE)
                .getTitle().getId();

        assertEquals("Night Train", titleBrief(titleId));
        assertNotNull(TitleJobsTest.found(titleId));
    }

    @Test
    public void packageIngestMapsTheMovieFileAndASecondAdiOfThePackageUpdatesTheTitle() throws Exception {
        MapAssetTest.allowOriginalFiles("PACKAGE", "MOVIE");
        String provider = TitleJobsTest.sourcePartner().getProviderId();
        String packageId = "PKG" + System.nanoTime();
        File folder = Files.createTempDirectory("package").toFile();
        File movie = new File(folder, "train.mpg");
        Files.write(movie.toPath(), new byte[] {1, 2, 3});

        long titleId = ingester().ingestPackage(adi(folder, provider, packageId, "Night Train"), folder.getPath(),
                Collections.<String>emptyList(), provider, "Offer", SOURCE).getTitle().getId();

        assertEquals(movie.getPath(), movieFile(titleId));

        long updated = ingester().ingestMetadata(adi(provider, packageId, "Night Train Two"), provider, "Offer", SOURCE)
                .getTitle().getId();

        assertEquals(titleId, updated);
        assertEquals("Night Train Two", titleBrief(titleId));
        assertEquals(movie.getPath(), movieFile(titleId));
    }

    @Test(expected = LicenseLimitException.class)
    public void titleOfTheDefaultClassIsRefusedWhileTheLicenceIsNotValidated() throws Exception {
        String provider = TitleJobsTest.sourcePartner().getProviderId();

        ingester().ingestMetadata(adi(provider, "PKG" + System.nanoTime(), "Night Train"), provider, "Default", SOURCE);
    }

    @Test
    public void adiOfAProviderThatNoPartnerHasIsRefused() throws Exception {
        String provider = "nobody-" + System.nanoTime();
        try {
            ingester().ingestMetadata(adi(provider, "PKG" + System.nanoTime(), "Night Train"), provider, "Offer", SOURCE);
            fail("ingested for an unknown provider");
        } catch (TransactionalException e) {
            // the transaction aspect hands the checked TitleIngestException on in a TransactionalException
            assertEquals("Cannot find a Partner for providerId : " + provider, e.getCause().getMessage());
        }
    }
}
