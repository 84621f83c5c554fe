/*
 * Starts the whole program once for the class through WatchfolderMain.main, with a configuration
 * that watches the folder "first" for .mxf files and hands them to RecordingProcess. It checks
 * that a matching file reaches the process and a non-matching one does not. It then checks that
 * rewriting watchfolder.xml switches the watch to the folder "second". A separate check covers the
 * case-insensitive matching of WPFileFilter. The real configuration file is saved before the run
 * and restored, or deleted, after the class.
 */
package com.sysavio.watchpoint.watchfolder.main;

import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.directory;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.newFolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.writeConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.watchfolder.RecordingProcess;
import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.core.WPFileFilter;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program as WatchfolderMain starts it: it polls the configured local folder, and a change of
 * watchfolder.xml in the configuration folder reloads the configuration.
 */
public class WatchfolderMainTest {
    private static final File CONF_FILE = new File("/opt/sysavio/cms/conf/watchfolder/watchfolder.xml");

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File first;
    private static File second;
    /**
     * Stays null when no configuration file existed, which makes restoreConfigurationFolder delete
     * the file rather than rewrite it.
     */
    private static byte[] savedConf;

    @BeforeClass
    public static void start() throws Exception {
        first = newFolder(tmp.getRoot(), "first");
        second = newFolder(tmp.getRoot(), "second");
        if (CONF_FILE.isFile()) {
            savedConf = Files.readAllBytes(CONF_FILE.toPath());
        }
        CONF_FILE.getParentFile().mkdirs();
        // In Java source ".*\\.mxf" is the regex .*\.mxf, so only names ending in .mxf are handed
        // to the process.
        writeConfiguration(directory(first.getPath(), ".*\\.mxf", RecordingProcess.class.getName(), null));
        // The program is started once, and both tests share it and the static
        // RecordingProcess.CREATED queue.
        WatchfolderMain.main(new String[0]);
    }

    @AfterClass
    public static void restoreConfigurationFolder() throws Exception {
        if (savedConf != null) {
            Files.write(CONF_FILE.toPath(), savedConf);
        } else {
            Files.deleteIfExists(CONF_FILE.toPath());
        }
    }

    @Test
    public void pollsTheLocalFolderAndReloadsOnConfigurationChange() throws Exception {
        // The .txt file is written before clip.mxf, so if the first item taken from the queue is
        // clip.mxf, the filter kept ignored.txt out.
        Files.write(new File(first, "ignored.txt").toPath(), "x".getBytes());
        Files.write(new File(first, "clip.mxf").toPath(), "clip".getBytes());
        FileInfo created = RecordingProcess.CREATED.poll(5, TimeUnit.SECONDS);
        assertNotNull("file in the watched folder not handed to the process", created);
        assertEquals("clip.mxf", created.getName());
        // The temporary root is absolute, so new File(first, name).getPath() is the absolute path
        // the process must report.
        assertEquals(new File(first, "clip.mxf").getPath(), created.getAbsolutePath());
        assertEquals(FileInfo.FileType.FILE, created.getFileType());

        // the new configuration watches the second folder; writing watchfolder.xml in the
        // configuration folder makes the manager reload
        writeConfiguration(directory(second.getPath(), "", RecordingProcess.class.getName(), null));
        // The nanoTime comment makes the bytes differ from the previous write, so the change is
        // always detected.
        Files.write(CONF_FILE.toPath(), ("<!-- " + System.nanoTime() + " -->").getBytes());
        // The new configuration has an empty pattern, and an .xml file is expected to reach the
        // process under it.
        Files.write(new File(second, "after-reload.xml").toPath(), "<a/>".getBytes());
        // The wait is longer than the 5 seconds of the first poll to leave time for the reload to
        // happen first.
        FileInfo afterReload = RecordingProcess.CREATED.poll(8, TimeUnit.SECONDS);
        assertNotNull("configuration not reloaded", afterReload);
        assertEquals("after-reload.xml", afterReload.getName());
    }

    @Test
    public void filterWithAnUpperCaseClassMatchesCaseInsensitively() {
        // \D (a non-digit) must not turn into \d
        WPFileFilter filter = new WPFileFilter("\\D+\\.mxf");
        assertTrue(filter.accept("Clip.MXF"));
        assertFalse(filter.accept("123.mxf"));
    }
}
