/*
 * Configures seven watched folders, each with its own process class and messageUID, and starts the
 * program once for the whole class. Each test puts files or folders into its own watched folder
 * through dropFile or dropFolder, with the staging folder also passed in. It then reads the
 * resulting message back by messageUID plus a file name or path and asserts its fields. Two tests
 * share the "multi" folder and keep apart by using different package names, "pkg" and "pkg2".
 */
package com.sysavio.watchpoint.watchfolder.processes;

import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.adi;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.directory;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.dropFile;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.dropFolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.message;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.newFolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.startWatchfolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.stopWatchfolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.type;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.value;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.waitFor;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.writeConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The processes that announce files to Workflow, each on a watched folder of its own; the
 * messages are read back from RabbitMQ (localhost).
 */
public class NotificationProcessesTest {
    /**
     * Prefix joined with a simple class name to give the fully qualified process class written
     * into the configuration.
     */
    private static final String PROCESSES = "com.sysavio.watchpoint.watchfolder.processes.";

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The routing, split and looseFailed fields are plain File objects and are not created here.
     * Where a test later lists or checks them, the directory exists only if processing made it.
     */
    private static File staging;
    private static File notify;
    private static File general;
    private static File routing;
    private static File multi;
    private static File split;
    private static File loose;
    private static File looseFailed;
    private static File batch;
    private static File dirs;
    private static File undated;

    @BeforeClass
    public static void start() throws Exception {
        staging = newFolder(tmp.getRoot(), "staging");
        notify = newFolder(tmp.getRoot(), "notify");
        general = newFolder(tmp.getRoot(), "general");
        routing = new File(tmp.getRoot(), "routing");
        multi = newFolder(tmp.getRoot(), "multi");
        split = new File(tmp.getRoot(), "split");
        loose = newFolder(tmp.getRoot(), "loose");
        looseFailed = new File(tmp.getRoot(), "loose-failed");
        batch = newFolder(tmp.getRoot(), "batch");
        dirs = newFolder(tmp.getRoot(), "dirs");
        undated = newFolder(tmp.getRoot(), "undated");
        // Each directory entry passes the watched path, an empty pattern, the process class, null,
        // and then key/value pairs. The folder "undated" gets a messageUID and nothing else.
        writeConfiguration(
                directory(notify.getPath(), "", PROCESSES + "DefaultProcess", null,
                        "messageUID", "CM9001", "dateFormat", "yyyyMMdd", "messageParameter.providerId", "prov"),
                directory(general.getPath(), "", PROCESSES + "GeneralWatchfolderProcess", null,
                        "messageUID", "CM9002", "routingDir", routing.getPath()),
                directory(multi.getPath(), "", PROCESSES + "MultiMetaAndContentProcess", null,
                        "messageUID", "CM9003", "routingDir", split.getPath()),
                directory(loose.getPath(), "", PROCESSES + "LooseContentWatchfolderProcess", null,
                        "messageUID", "CM9004", "failureDir", looseFailed.getPath()),
                directory(batch.getPath(), "", PROCESSES + "BatchContentWatchfolderProcess", null,
                        "messageUID", "CM9005"),
                directory(dirs.getPath(), "", PROCESSES + "DirectoryWatchfolderProcess", null,
                        "messageUID", "CM9006"),
                directory(undated.getPath(), "", PROCESSES + "DefaultProcess", null, "messageUID", "CM9007"));
        // Started once, so all tests run against the same program and configuration.
        startWatchfolder();
    }

    @AfterClass
    public static void stop() throws Exception {
        stopWatchfolder();
    }

    @Test
    public void notifiesANewFile() throws Exception {
        dropFile(staging, notify, "clip.mxf", "clip".getBytes());
        String msg = message(8000, "CM9001", "clip.mxf");
        assertNotNull("no notification for the new file", msg);
        assertEquals("notification", type(msg));
        assertEquals(new File(notify, "clip.mxf").getPath(), value(msg, "filePath"));
        // "4" is the byte length of "clip".
        assertEquals("4", value(msg, "fileSize"));
        // "prov" comes from the messageParameter.providerId entry set for the notify folder only.
        assertEquals("prov", value(msg, "providerId"));
        assertEquals("true", value(msg, "success"));
    }

    @Test
    public void nacksAFileWhoseNotificationCannotBeBuilt() throws Exception {
        // no dateFormat is configured for this folder, so the notification cannot be built
        dropFile(staging, undated, "undated.mxf", "clip".getBytes());
        // The same lookup as for a success, by messageUID and file name, is expected to return a
        // nack here.
        String msg = message(8000, "CM9007", "undated.mxf");
        assertNotNull("no nack for a file whose notification cannot be built", msg);
        assertEquals("nack", type(msg));
        assertEquals("false", value(msg, "success"));
    }

    @Test
    public void ingestsMetadataAndRoutesMetadataOnlyFolders() throws Exception {
        // The metadata file is a single ADI document that names one movie asset.
        dropFile(staging, general, "title.xml", adi("PKG1", "movie", "m.mpg").getBytes());
        String msg = message(8000, "CM9002", "title.xml");
        assertNotNull("no notification for the metadata file", msg);

        // This folder holds two metadata files and none of the media files they name.
        File folder = dropFolder(staging, general, "metaonly", "a.xml", adi("A", "movie", "a.mpg"), "b.xml", adi("B", "movie", "b.mpg"));
        waitFor(8000, () -> !folder.exists());
        assertFalse("metadata-only folder not removed", folder.exists());
        // Only the general folder is configured with the routing folder, so its entries come from
        // this test alone; exactly two are expected.
        String[] routed = routing.list();
        assertNotNull(routed);
        assertEquals(2, routed.length);
    }

    @Test
    public void splitsAFolderWithSeveralMetadataFiles() throws Exception {
        dropFolder(staging, multi, "pkg", "a.xml", adi("A", "movie", "a.mpg"), "b.xml", adi("B", "movie", "b.mpg"),
                "a.mpg", "movie a", "b.mpg", "movie b");
        // The expected split folders are built from the watched folder name, the package folder
        // name and the base name of each metadata file, for example multi + pkg + a gives
        // multi-pkg-a.
        File first = new File(split, "multi-pkg-a");
        File second = new File(split, "multi-pkg-b");
        // These messages are looked up by the path of the split folder, not by a file name.
        assertNotNull("no message for the first title", message(8000, "CM9003", first.getPath()));
        assertNotNull("no message for the second title", message(8000, "CM9003", second.getPath()));
        // Each split folder must hold both its metadata file and the media file that metadata
        // names.
        assertTrue(new File(first, "a.mpg").isFile() && new File(first, "a.xml").isFile());
        assertTrue(new File(second, "b.mpg").isFile() && new File(second, "b.xml").isFile());
    }

    @Test
    public void sendsNoAssetContentsOfAnotherTitle() throws Exception {
        // c.xml is handled before d.xml, whose title has no movie or preview asset
        dropFolder(staging, multi, "pkg2", "c.xml", adi("C", "movie", "c.mpg"), "d.xml", adi("D", "poster", "d.jpg"),
                "c.mpg", "movie c", "d.jpg", "poster d");
        // Only the message for d's split folder is read; its assetContents field must be absent.
        String msg = message(8000, "CM9003", new File(split, "multi-pkg2-d").getPath());
        assertNotNull("no message for the title without a movie", msg);
        assertNull("asset contents of the other title sent", value(msg, "assetContents"));
    }

    @Test
    public void announcesValidLooseContentAndSetsInvalidNamesAside() throws Exception {
        // "prov" inside the valid name is the providerId the message is expected to carry, whereas
        // no-pattern.jpg lacks the expected name layout.
        dropFile(staging, loose, "PID-prov-AID-asset1.jpg", "jpg".getBytes());
        dropFile(staging, loose, "no-pattern.jpg", "jpg".getBytes());
        String msg = message(8000, "CM9004", "PID-prov-AID-asset1.jpg");
        assertNotNull("no message for valid loose content", msg);
        assertEquals("prov", value(msg, "providerId"));
        assertEquals("true", value(msg, "isLooseContent"));
        // looseFailed is the failureDir configured for the loose folder; the invalid file is
        // expected to be moved there under its own name.
        File failed = new File(looseFailed, "no-pattern.jpg");
        waitFor(8000, failed::isFile);
        assertTrue("invalid loose content not moved to the failure folder", failed.isFile());
    }

    @Test
    public void announcesEachFileOfABatchFolderWithItsLicenceEnd() throws Exception {
        // The folder name ends in 20301231, and each file inside is expected to carry that value
        // as contentLicenseWindowEnd.
        dropFolder(staging, batch, "season20301231", "e1.mp4", "one", "e2.mp4", "two");
        for (String name : new String[] {"e1.mp4", "e2.mp4"}) {
            String msg = message(8000, "CM9005", name);
            assertNotNull("no message for " + name, msg);
            assertEquals("20301231", value(msg, "contentLicenseWindowEnd"));
            assertEquals("true", value(msg, "ingestByBatch"));
        }
    }

    @Test
    public void announcesADirectory() throws Exception {
        // The directory process reports the folder itself. The message is found by the folder's
        // path, and fileName is expected to be the bare folder name.
        File show = dropFolder(staging, dirs, "show1", "e1.mp4", "one");
        String msg = message(8000, "CM9006", show.getPath());
        assertNotNull("no message for the directory", msg);
        assertEquals("show1", value(msg, "fileName"));
    }
}
