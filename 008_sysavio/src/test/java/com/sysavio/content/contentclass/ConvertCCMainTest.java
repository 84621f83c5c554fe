/*
 * Inserts a content class with a time-based name, runs ConvertCCMain with the shipped
 * definition.xml as its only argument, and reads the row back. The check is that the metadata was
 * rewritten to the spec and the type id kept. ToolDatabase.connect is handed the PostgreSQL
 * script, and the row is deleted in a finally on the same connection. A spec path that does not
 * exist must raise IllegalArgumentException.
 */
package com.sysavio.content.contentclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.content.contentclass.util.ToolDatabase;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ConvertCCMain rewrites the metadata of the content classes in the database (hibernate.cfg.xml:
 * the local PostgreSQL database cms; the test runs 002's pmm-postgresql.sql). Skipped when it does not answer.
 */
public class ConvertCCMainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void convertsTheContentClassesOfTheDatabase() throws Exception {
        // nanoTime makes the name differ between runs, so a row left by an earlier run matches
        // neither the select nor the delete.
        String name = "ConvertCCMainTest-" + System.nanoTime();
        try (Connection c = ToolDatabase.connect("META-INF/metadatamanager/pmm-postgresql.sql")) {
            try (PreparedStatement ps = c.prepareStatement("insert into pmm_content_class (content_class_type_id, name, data) values (?, ?, ?)")) {
                // The type id set here is read back at the end to show that the tool leaves it
                // unchanged.
                ps.setInt(1, 4);
                ps.setString(2, name);
                // One field is in the spec and keeps its isRequired setting; the other is not in
                // the spec and must disappear.
                ps.setString(3, "<metadata version=\"3.1\"><asset path=\"PACKAGE\"><field path=\"/Fields/TitleBrief\" isRequired=\"true\"/>"
                        + "<field path=\"/Fields/Obsolete\"/></asset></metadata>");
                ps.executeUpdate();
            }
            // Everything after the insert sits inside this try, so the row is removed even when
            // the tool or an assertion fails.
            try {
                File spec = folder.newFile("definition.xml");
                // REPLACE_EXISTING is needed because newFile has already created the empty file.
                try (InputStream in = getClass().getClassLoader().getResourceAsStream("definition.xml")) {
                    Files.copy(in, spec.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }

                ConvertCCMain.main(new String[] {spec.getPath()});

                try (PreparedStatement ps = c.prepareStatement("select data, content_class_type_id from pmm_content_class where name = ?")) {
                    ps.setString(1, name);
                    try (ResultSet rs = ps.executeQuery()) {
                        // false here means the row with this name is gone.
                        assertTrue(rs.next());
                        String data = rs.getString(1);
                        assertTrue(data.contains("<field path=\"/Fields/TitleBrief\" isRequired=\"true\"/>"));
                        assertTrue(data.contains("<asset path=\"PACKAGE/MOVIE\""));
                        assertTrue(data.contains("/Fields/TrickModeRestrictions/TrickModeRestriction"));
                        assertFalse(data.contains("/Fields/Obsolete"));
                        // the type is kept
                        assertEquals(4, rs.getInt(2));
                    }
                }
            } finally {
                try (PreparedStatement ps = c.prepareStatement("delete from pmm_content_class where name = ?")) {
                    ps.setString(1, name);
                    ps.executeUpdate();
                }
            }
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingSpecFails() throws Exception {
        // The spec file at this path is never created.
        ConvertCCMain.main(new String[] {new File(folder.getRoot(), "none.xml").getPath()});
    }
}
