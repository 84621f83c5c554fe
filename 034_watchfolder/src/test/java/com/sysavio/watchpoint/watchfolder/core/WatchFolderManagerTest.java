/*
 * Checks what happens after the manager has been initialized and then shut down. A later change of
 * the configuration must start no monitor, and every thread the manager left behind must be a
 * daemon. The real configuration file at a fixed path is saved before the run and put back
 * afterwards, or deleted if none existed.
 */
package com.sysavio.watchpoint.watchfolder.core;

import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.directory;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.newFolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.writeConfiguration;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.watchfolder.RecordingProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The manager as the servlet container stops it (WatchfolderListener.contextDestroyed). */
public class WatchFolderManagerTest {
    private static final File CONF_FILE = new File("/opt/sysavio/cms/conf/watchfolder/watchfolder.xml");

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsNoMonitorOnAConfigurationChangeAfterShutdown() throws Exception {
        File folder = newFolder(tmp.getRoot(), "in");
        CONF_FILE.getParentFile().mkdirs();
        // Null means no file existed before, which makes the finally block delete the file instead
        // of restoring it.
        byte[] savedConf = CONF_FILE.isFile() ? Files.readAllBytes(CONF_FILE.toPath()) : null;
        writeConfiguration();
        WatchFolderManager.getInstance().initialize();
        // Shutdown comes right after initialize, so every step after it observes the manager in
        // its stopped state.
        WatchFolderManager.getInstance().shutdown();
        try {
            writeConfiguration(directory(folder.getPath(), "", RecordingProcess.class.getName(), null));
            // System.nanoTime gives the file new contents on each run, so the write is always a
            // real change of watchfolder.xml.
            Files.write(CONF_FILE.toPath(), ("<!-- " + System.nanoTime() + " -->").getBytes());
            Files.write(new File(folder, "clip.mxf").toPath(), "clip".getBytes());
            // A null result is the passing case, so this line always waits the full 5 seconds.
            assertNull("a monitor started after shutdown", RecordingProcess.CREATED.poll(5, TimeUnit.SECONDS));
            // nor does a thread of the manager (file count, timers, processors) keep the JVM alive
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // The current thread is excluded because it runs this test and need not be a
                // daemon.
                assertTrue(t.getName() + " still runs", t.isDaemon() || t == Thread.currentThread());
            }
        } finally {
            if (savedConf != null) {
                Files.write(CONF_FILE.toPath(), savedConf);
            } else {
                Files.deleteIfExists(CONF_FILE.toPath());
            }
        }
    }
}
