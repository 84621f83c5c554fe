package com.sysavio.content.contentclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/**
 * ImportOptionsMain stores the option values of a specification (the shipped sample
 * resources/definition.xml, its values marked with this run) as rows of the local PostgreSQL database
 * cms (hibernate.cfg.xml). Skipped when it does not answer.
 */
public class ImportOptionsMainTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storesTheOptionsOfTheSpecification() throws Exception {
        // every option value of the sample gets the suffix of this run
        String run = "-" + System.nanoTime();
        try (Connection c = ToolDatabase.connect("META-INF/metadatamanager/pmm-postgresql.sql")) {
            File spec = folder.newFile("definition.xml");
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("resources/definition.xml")) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                Files.write(spec.toPath(), text.replaceAll("(<option name=\"[^\"]*\">[^<]*)<", "$1" + run + "<")
                        .getBytes(StandardCharsets.UTF_8));
            }
            try {
                // a rating stored before keeps its description when the options are imported again
                try (PreparedStatement ps = c.prepareStatement(
                        "insert into pmm_rating (rating, rating_system, description) values (?, ?, 'Parental guidance')")) {
                    ps.setString(1, "PG" + run);
                    ps.setString(2, "MPAA" + run);
                    ps.executeUpdate();
                }
                ImportOptionsMain.main(new String[] {spec.getPath()});

                assertEquals("Comedy" + run, single(c, "select description from pmm_genre where genre = ?", "Comedy" + run));
                // a rating outside the known lists is stored under each rating system of the spec
                assertEquals("MPAA" + run, single(c, "select rating_system from pmm_rating where rating = ?", "PG" + run));
                assertEquals("Parental guidance", single(c, "select max(description) from pmm_rating where rating = ?", "PG" + run));
            } finally {
                for (String table : new String[] {"pmm_app_type where app_type", "pmm_content_advisory where content_advisory",
                        "pmm_genre where genre", "pmm_product where product_code", "pmm_rating where rating"}) {
                    single(c, "delete from " + table + " like ?", "%" + run);
                }
            }
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingSpecFails() throws Exception {
        ImportOptionsMain.main(new String[] {new File(folder.getRoot(), "none.xml").getPath()});
    }

    private static String single(Connection c, String sql, String value) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, value);
            if (!ps.execute()) {
                return null;
            }
            try (ResultSet rs = ps.getResultSet()) {
                assertTrue(rs.next());
                return rs.getString(1);
            }
        }
    }
}
