/*
 * Writes a legacy progress.xml into a temporary conf folder, points ProgressFileUpgrade at it by
 * folder and file name, and checks the map of setting keys to values that upgrade() returns. Both
 * tests call needsUpgrade before upgrade, and the first then calls upgradeApplied, after which
 * needsUpgrade turns false. The second test checks that a schedule type absent from the file gives
 * no key, instead of borrowing another type's offset.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The upgrade step turns a legacy progress.xml into the progress settings and sets the file aside.
 */
public class ProgressFileUpgradeTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so the two files
     * never meet.
     */
    @Rule
    public TemporaryFolder confFolder = new TemporaryFolder();

    @Test
    public void legacyProgressFileBecomesSettings() throws Exception {
        File progress = new File(confFolder.getRoot(), "progress.xml");
        // Each schedule's type attribute becomes the prefix of its offset key: planner offset 2 is
        // expected as planner_schedule_offset "2" and pitch offset 5 as pitch_schedule_offset "5".
        // The variable's type gives metadata_variable_type, while past and future keep their own
        // names.
        Files.write(progress.toPath(), ("<progress>"
                + "<schedule type='planner'><status><name>received</name><offset>2</offset></status></schedule>"
                + "<schedule type='pitch'><status><name>pitched</name><offset>5</offset></status></schedule>"
                + "<variable><name>/PACKAGE/TITLE/Title</name><type>string</type></variable>"
                + "<past>7</past><future>14</future></progress>").getBytes(StandardCharsets.UTF_8));

        ProgressFileUpgrade upgrade = new ProgressFileUpgrade();
        upgrade.setCMSBaseConfFolder(confFolder.getRoot().getPath());
        upgrade.setFileName("progress.xml");

        assertTrue(upgrade.needsUpgrade());
        Map<String, String> settings = upgrade.upgrade();
        upgrade.upgradeApplied();

        assertEquals("2", settings.get("planner_schedule_offset"));
        assertEquals("5", settings.get("pitch_schedule_offset"));
        assertEquals("string", settings.get("metadata_variable_type"));
        assertEquals("7", settings.get("past"));
        assertEquals("14", settings.get("future"));
        // Once upgradeApplied has run, the same folder and file name no longer call for an
        // upgrade.
        assertFalse(upgrade.needsUpgrade());
    }

    @Test
    public void plannerOffsetIsNotTakenForAMissingPitchStatus() throws Exception {
        File progress = new File(confFolder.getRoot(), "progress.xml");
        Files.write(progress.toPath(), ("<progress>"
                + "<schedule type='planner'><status><name>received</name><offset>2</offset></status></schedule>"
                + "<variable><name>/PACKAGE/TITLE/Title</name><type>string</type></variable></progress>")
                .getBytes(StandardCharsets.UTF_8));

        ProgressFileUpgrade upgrade = new ProgressFileUpgrade();
        upgrade.setCMSBaseConfFolder(confFolder.getRoot().getPath());
        upgrade.setFileName("progress.xml");
        // The result is ignored, but the call is kept before upgrade, matching the order of the
        // first test.
        upgrade.needsUpgrade();
        Map<String, String> settings = upgrade.upgrade();

        assertEquals("2", settings.get("planner_schedule_offset"));
        // The file has only a planner schedule, so the pitch key is missing altogether rather than
        // holding the planner's 2.
        assertNull(settings.get("pitch_schedule_offset"));
    }
}
