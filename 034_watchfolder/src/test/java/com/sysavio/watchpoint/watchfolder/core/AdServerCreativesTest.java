package com.sysavio.watchpoint.watchfolder.core;

import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.directory;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.newFolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.writeConfiguration;
import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.watchfolder.RecordingProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ad-server creatives job as the manager starts it for an https://admanager.google.com/<network>
 * path: the ad server (stand-in) holds the network's creatives in a local folder; new video
 * creatives with a preview URL go to the process, and one the process did not handle is offered
 * again on the next poll.
 */
public class AdServerCreativesTest {
    private static final File KEY_FILE = new File("/opt/external_credentials/gam.auth.json");
    private static final String NETWORK = String.valueOf(System.nanoTime());

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static boolean keyFileMade;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("admanager.creatives.root", tmp.getRoot().getPath());
        File creatives = newFolder(tmp.getRoot(), NETWORK);
        creative(creatives, "101", "VideoCreative", "Spring promo", "http://127.0.0.1/vast/101");
        creative(creatives, "102", "VideoCreative", "No preview", "");
        creative(creatives, "103", "ImageCreative", "Banner", "http://127.0.0.1/vast/103");
        if (!KEY_FILE.isFile()) {
            KEY_FILE.getParentFile().mkdirs();
            Files.write(KEY_FILE.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
            keyFileMade = true;
        }
        writeConfiguration(directory("https://admanager.google.com/" + NETWORK, "", RecordingProcess.class.getName(), null));
        WatchFolderManager.getInstance().initialize();
    }

    private static void creative(File folder, String id, String type, String name, String url) throws Exception {
        String text = "creativeType=" + type + "\nname=" + name + "\nvastPreviewUrl=" + url
                + "\nlastModifiedDateTime=2026-01-01T10:00:00Z\n";
        Files.write(new File(folder, id + ".properties").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stop() throws Exception {
        WatchFolderManager.getInstance().shutdown();
        for (String state : new String[] { "lastRunTime", "failedIds", "successedIds" }) {
            Files.deleteIfExists(new File("/opt/sysavio/cms/watchfolder/gam/" + NETWORK + "." + state + ".txt").toPath());
        }
        if (keyFileMade) {
            Files.deleteIfExists(KEY_FILE.toPath());
        }
    }

    @Test
    public void handsNewVideoCreativesToTheProcessAndRetriesFailedOnes() throws Exception {
        CreativeInfo first = (CreativeInfo) RecordingProcess.CREATED.poll(10, TimeUnit.SECONDS);
        assertEquals("101", first.getAdId());
        assertEquals("Spring promo", first.getName());
        assertEquals("http://127.0.0.1/vast/101", first.getVastPreviewUrl());

        // not set successful by the process: recorded as failed, and asked for again by its id
        // (it is older than the new last run time)
        CreativeInfo again = (CreativeInfo) RecordingProcess.CREATED.poll(10, TimeUnit.SECONDS);
        assertEquals("101", again.getAdId());
    }
}
