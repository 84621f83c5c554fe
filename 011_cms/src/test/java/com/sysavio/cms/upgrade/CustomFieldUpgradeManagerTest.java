/*
 * Two integration tests run the upgrade tool's main against the database that ToolDatabase.connect
 * opens with the pmm and mdm scripts. The first writes a temporary resources/config.properties
 * pointing at rewritten copies of the sample specifications. It lets the tool store a custom field
 * and its group, then checks the stored field type and that the content class's CustomFields path
 * now carries the group uuid. The second checks that, with no config folder, the number of custom
 * fields stays the same.
 */
package com.sysavio.cms.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.sysavio.content.contentclass.util.ToolDatabase;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * CustomFieldUpgradeManager turns the CustomFields of the installed specification (the shipped sample
 * resources/definition.xml, with a field name of this run) into custom field rows and puts them into the
 * content classes of the local PostgreSQL database cms. Skipped when it does not answer.
 */
public class CustomFieldUpgradeManagerTest {

    private static final String PMM = "META-INF/metadatamanager/pmm-postgresql.sql";

    private static final String MDM = "META-INF/metadatamanager/mdm-postgresql.sql";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storesTheCustomFieldsAndPutsTheirGroupIntoTheContentClasses() throws Exception {
        // the tool reads resources/config.properties from the working folder
        File config = new File("resources/config.properties");
        // Skips the test if a resources folder already exists, so an existing config is never
        // overwritten and the finally block deletes only what this test made.
        assumeFalse(config.getParentFile().exists());
        // A field name unique to the run, also used in the content class name, so both can be
        // found and deleted afterwards.
        String field = "Color" + System.nanoTime();
        String name = "CustomFieldUpgradeManagerTest-" + field;
        try (Connection c = ToolDatabase.connect(PMM, MDM)) {
            update(c, "insert into pmm_content_class (content_class_type_id, name, data) values (4, ?, "
                    + "'<metadata version=\"3.1\"><asset path=\"PACKAGE\"><field path=\"/Fields/CustomFields\"/></asset></metadata>')", name);
            // without options, so the upgrade leaves the other content classes of the database as they are
            File spec = copy("resources/definition.xml", read("resources/definition.xml").replace("Color", field)
                    .replace("Custom Fields", name).replaceAll("<options.*</options>", ""));
            // Creates the folder the assumption found missing; the finally block removes the file
            // first, because File.delete removes a folder only when it is empty.
            config.getParentFile().mkdir();
            // Each entry is a file in the temporary folder; the two other specifications are
            // copied unchanged because copy gets null text.
            Files.write(config.toPath(), ("definition=" + spec + "\nseries_definition=" + copy("series_definition.xml", null)
                    + "\necmf_properties=" + copy("ecmf.properties", null) + "\n").getBytes(StandardCharsets.UTF_8));
            try {
                CustomFieldUpgradeManager.main(new String[0]);

                String uuid;
                try (PreparedStatement ps = c.prepareStatement("select f.field_type, g.uuid from mdm_custom_field f "
                        + "join mdm_custom_field_group g on g.group_id = f.group_id where f.name = ? and g.asset_path = 'PACKAGE'")) {
                    ps.setString(1, field);
                    try (ResultSet rs = ps.executeQuery()) {
                        assertTrue(rs.next());
                        // a plain field
                        assertEquals(1, rs.getInt(1));
                        uuid = rs.getString(2);
                    }
                }
                try (PreparedStatement ps = c.prepareStatement("select data from pmm_content_class where name = ?")) {
                    ps.setString(1, name);
                    try (ResultSet rs = ps.executeQuery()) {
                        assertTrue(rs.next());
                        String data = rs.getString(1);
                        // The path must gain ";" plus the group uuid and the bare path must be
                        // gone, which shows the field was rewritten rather than a second one
                        // added.
                        assertTrue(data.contains("\"/Fields/CustomFields;" + uuid + "\""));
                        assertFalse(data.contains("\"/Fields/CustomFields\""));
                    }
                }
            } finally {
                config.delete();
                config.getParentFile().delete();
                update(c, "delete from pmm_content_class where name = ?", name);
                // Deletes the field and, through the data-modifying CTE, the group it pointed to,
                // in one statement.
                update(c, "with f as (delete from mdm_custom_field where name = ? returning group_id) "
                        + "delete from mdm_custom_field_group where group_id in (select group_id from f)", field);
            }
        }
    }

    @Test
    public void withoutConfigStoresNoCustomFields() throws Exception {
        // Needs the resources folder to be absent, so the tool finds no config to read.
        assumeFalse(new File("resources").exists());
        try (Connection c = ToolDatabase.connect(PMM, MDM)) {
            JdbcTemplate db = new JdbcTemplate(new SingleConnectionDataSource(c, true));
            Long before = db.queryForObject("select count(*) from mdm_custom_field", Long.class);

            // the tool logs that it cannot read resources/config.properties and goes on without a specification
            CustomFieldUpgradeManager.main(new String[0]);

            assertEquals(before, db.queryForObject("select count(*) from mdm_custom_field", Long.class));
        }
    }

    /** A class path resource as a file of the temporary folder, with the given text or as it is. */
    private File copy(String resource, String text) throws Exception {
        // Slashes become underscores so each resource lands straight in the temporary root, e.g.
        // resources/definition.xml becomes resources_definition.xml.
        File file = new File(folder.getRoot(), resource.replace('/', '_'));
        Files.write(file.toPath(), (text == null ? read(resource) : text).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(String resource) throws Exception {
        // getResourceAsStream gives null for a missing resource, which surfaces here as a
        // NullPointerException.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void update(Connection c, String sql, String value) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, value);
            ps.executeUpdate();
        }
    }
}
