/*
 * Configures four watched folders for the ADI package processes and starts the program once for
 * the class. The tar router accepts only .tar files and the mobile process only .mp4 files; the
 * other two folders take every name. Some processes use fixed folders under
 * /opt/sysavio/cms/watchfolder, so the failed and mobile folders are created before the start.
 * Each test drops files into its folder, then reads a message or waits for a file to appear or
 * vanish.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.adi;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.directory;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.dropFile;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.message;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.newFolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.startWatchfolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.stopWatchfolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.tar;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.type;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.value;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.waitFor;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.writeConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The processes for ADI packages: the tar router (VOD, RowAd, HomePage), the rejection of non-tar
 * files, the mobile clip with its sidecar and the JSON to ADI conversion. The folders of
 * watchfolder.properties and mobileProcess.properties are made under /opt/sysavio/cms/watchfolder.
 */
public class PackageProcessesTest {
    private static final String PROCESSES = "com.sysavio.watchpoint.watchfolder.processes.";
    /**
     * A fixed folder shared by all runs, so files this class puts there stay unless a test deletes
     * them.
     */
    private static final File FAILED = new File("/opt/sysavio/cms/watchfolder/failed");

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File staging;
    private static File tars;
    private static File nonTar;
    private static File mobile;
    private static File wsc;

    @BeforeClass
    public static void start() throws Exception {
        FAILED.mkdirs();
        new File("/opt/sysavio/cms/watchfolder/mobile").mkdirs();
        staging = newFolder(tmp.getRoot(), "staging");
        tars = newFolder(tmp.getRoot(), "tars");
        nonTar = newFolder(tmp.getRoot(), "nontar");
        mobile = newFolder(tmp.getRoot(), "mobile");
        wsc = newFolder(tmp.getRoot(), "wsc");
        // Only the wsc folder gets a messageParameter.providerId entry.
        writeConfiguration(
                directory(tars.getPath(), ".*\\.tar", PROCESSES + "NonAdultTarProcess", null),
                directory(nonTar.getPath(), "", PROCESSES + "NonAdultNonTarFilesMonitoringProcess", null),
                directory(mobile.getPath(), ".*\\.mp4", PROCESSES + "MobileProcess", null),
                directory(wsc.getPath(), "", PROCESSES + "WscProcess", null, "messageParameter.providerId", "prov"));
        startWatchfolder();
    }

    @AfterClass
    public static void stop() throws Exception {
        stopWatchfolder();
    }

    @Test
    public void routesTarPackagesByAssetType() throws Exception {
        // tar builds an archive from name/content pairs, and adi builds a document from an id, an
        // asset type and the asset's file name.
        File vod = dropFile(staging, tars, "vod.tar", tar("ADI.XML", adi("VOD1", "movie", "movie.mpg"), "movie.mpg", "movie"));
        dropFile(staging, tars, "rowad.tar", tar("ADI.XML", adi("ROW1", "open", "open.jpg"), "open.jpg", "jpg"));
        // The home package names its entry in lower case, adi.xml, and is still expected to be
        // routed.
        dropFile(staging, tars, "home.tar", tar("adi.xml", adi("HOME1", "complete", "complete.jpg"), "complete.jpg", "jpg"));

        String rowAd = message(8000, "ROW1");
        assertNotNull("no asset arrival message for the RowAd package", rowAd);
        assertEquals("control", type(rowAd));
        // The expected asset id is the package id with a leading C, as with HOME1 giving CHOME1
        // below.
        assertEquals("CROW1", value(rowAd, "openImageAssetId"));
        assertTrue(value(rowAd, "openImageInputPath").endsWith("open.jpg"));

        String home = message(8000, "HOME1");
        assertNotNull("no asset arrival message for the HomePage package", home);
        assertEquals("CHOME1", value(home, "completeAssetId"));

        // a provisioned VOD package is removed from the watch folder
        waitFor(8000, () -> !vod.exists());
        assertFalse("VOD package not provisioned", vod.exists());
        assertFalse(new File(FAILED, "vod.tar").exists());
    }

    @Test
    public void rejectsAFileThatIsNoTar() throws Exception {
        // A name that is new on each run keeps a file left in FAILED by an earlier run from
        // satisfying the check below.
        String name = "not-a-tar-" + System.nanoTime() + ".mpg";
        dropFile(staging, nonTar, name, "mpg".getBytes());
        String msg = message(8000, name);
        assertNotNull("no asset arrival failure for a non-tar file", msg);
        assertEquals("control", type(msg));
        File failed = new File(FAILED, name);
        // Checked without waiting, so the file must already have been moved when the failure
        // message can be read.
        assertTrue("non-tar file not moved to the failed folder", failed.isFile());
        // Removes the file from the shared FAILED folder.
        Files.delete(failed.toPath());
    }

    @Test
    public void sendsAMobileClipWithItsSidecar() throws Exception {
        // The sidecar does not match .*\.mp4, so it is not processed on its own. It is dropped
        // before the clip so that it already exists when the clip arrives.
        dropFile(staging, mobile, "clip.xml", adi("MOB1", "movie", "clip.mp4").getBytes(StandardCharsets.UTF_8));
        File clip = dropFile(staging, mobile, "clip.mp4", "mp4".getBytes());
        String msg = message(8000, "MOB1");
        assertNotNull("no asset arrival message for the mobile clip", msg);
        assertEquals("prov.com", value(msg, "providerId"));
        // The expected providerId and contentDuration are not set anywhere in this class's
        // configuration.
        assertEquals("00:10:00", value(msg, "contentDuration"));
        waitFor(3000, () -> !clip.exists());
        assertFalse("clip not taken from the watch folder", clip.exists());
    }

    @Test
    public void turnsJsonMetadataIntoAnAdi() throws Exception {
        File json = dropFile(staging, wsc, "match.json",
                "{\"id\":\"G1\",\"title\":\"Goal\",\"duration\":61000,\"videoUrl\":\"http://127.0.0.1/v.mp4\"}".getBytes());
        // The ADI takes the JSON file's base name, so match.json gives match.xml; its expected
        // media name, match.mp4, also comes from that base name rather than from videoUrl.
        File adi = new File(wsc, "match.xml");
        // the JSON is deleted once the ADI is written
        waitFor(8000, () -> !json.exists());
        assertTrue("no ADI written for the JSON metadata", adi.isFile());
        String text = new String(Files.readAllBytes(adi.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("G1") && text.contains("match.mp4") && text.contains("00:01:01"));
    }
}
