/*
 * Tests LookupKeyConverter by replacing the installed lookup key file with lines built around a
 * key unique to this run. It runs the converter's main, then queries the tables it fills through a
 * JdbcTemplate on the connection from ToolDatabase. The finally block restores or removes the file
 * before deleting the run's rows, so neither the file nor the database keeps test data even when
 * an assertion fails.
 */
package com.sysavio.content.lookupkey;

import static org.junit.Assert.assertEquals;

import com.sysavio.content.contentclass.util.ToolDatabase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * LookupKeyConverter loads the "assetType-lookupKey" lines of the installed lookupKeys.txt (for the run, a
 * file with keys of this run) into the lookup key tables of the local PostgreSQL database cms
 * (hibernate.cfg.xml). Skipped when it does not answer.
 */
public class LookupKeyConverterTest {

    /**
     * A fixed absolute path: the test overwrites whatever file is installed there and writes it
     * back afterwards, so the run needs write access to this directory.
     */
    private static final Path FILE = Paths.get("/opt/sysavio/cms/conf/contentMgmt/lookupKeys.txt");

    @Test
    public void loadsTheKeysOfTheFileAndSkipsLinesWithoutAssetType() throws Exception {
        // The nanoTime suffix keeps the key distinct from any earlier run, and the cleanup's
        // prefix match on it also catches the skipped key with the extra "x".
        String key = "K" + System.nanoTime();
        try (Connection c = ToolDatabase.connect("META-INF/metadatamanager/pmm-postgresql.sql")) {
            // With suppressClose set to true, JdbcTemplate's close calls on the shared connection
            // are ignored, so only the try-with-resources closes it.
            JdbcTemplate db = new JdbcTemplate(new SingleConnectionDataSource(c, true));
            // Null records that no file was installed, which tells the finally block to delete the
            // test file instead of restoring content.
            byte[] installed = Files.exists(FILE) ? Files.readAllBytes(FILE) : null;
            Files.createDirectories(FILE.getParent());
            // Four lines: a comment, "MOVIE - key" with spaces around the dash, "PREVIEW-key"
            // without them, and " -keyx" with nothing before the dash; the test expects both
            // spellings to land on the same key.
            Files.write(FILE, ("# keys of this run\nMOVIE - " + key + "\nPREVIEW-" + key + "\n -" + key + "x\n")
                    .getBytes(StandardCharsets.UTF_8));
            try {
                LookupKeyConverter.main(new String[0]);

                // Asset types are joined in alphabetical order, so the string equals
                // "MOVIE,PREVIEW" only when the key carries exactly those two types.
                assertEquals("MOVIE,PREVIEW", db.queryForObject("select string_agg(a.asset_type, ',' order by a.asset_type) "
                        + "from cms_lookup_key k join cms_lookup_key_asset_type a on a.id_lookup_key = k.id where k.name = ?",
                        String.class, key));
                // the line without an asset type is skipped
                assertEquals(Integer.valueOf(0), db.queryForObject("select count(*) from cms_lookup_key where name = ?",
                        Integer.class, key + "x"));
            } finally {
                if (installed == null) {
                    Files.delete(FILE);
                } else {
                    Files.write(FILE, installed);
                }
                // Asset type rows point at keys by id, so they are removed first, while the key
                // rows they reference still exist to be selected.
                db.update("delete from cms_lookup_key_asset_type where id_lookup_key in "
                        + "(select id from cms_lookup_key where name like ?)", key + "%");
                db.update("delete from cms_lookup_key where name like ?", key + "%");
            }
        }
    }
}
