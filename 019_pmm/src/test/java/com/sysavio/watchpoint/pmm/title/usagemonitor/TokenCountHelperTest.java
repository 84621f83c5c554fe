package com.sysavio.watchpoint.pmm.title.usagemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sysavio.content.contentclass.util.ToolDatabase;
import com.sysavio.watchpoint.pmm.dao.hibernate.LocalDatabase;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import org.junit.Test;

/**
 * The token meter keeps the usage only as a value encrypted with the installation's key: a stored value
 * that was not written so (here plain Base64 of "count-time") is refused and stays as it is. Runs on the
 * service layer's persistence on the local PostgreSQL database cms; skipped when it does not answer.
 */
public class TokenCountHelperTest {

    private static final String SELECT = "select encrypted_token_usage from pmm_token_usage where id = 1";

    @Test
    public void recountRefusesAUsageValueNotEncryptedWithTheKey() throws Exception {
        try (Connection c = ToolDatabase.connect("META-INF/metadatamanager/pmm-postgresql.sql")) {
            String before = value(c);
            String written = Base64.getEncoder().encodeToString("12-1700000000000".getBytes(StandardCharsets.UTF_8));
            update(c, "insert into pmm_token_usage (id, encrypted_token_usage) values (1, ?) "
                    + "on conflict (id) do update set encrypted_token_usage = excluded.encrypted_token_usage", written);
            try {
                LocalDatabase.start();
                try {
                    // in a transaction of its own, as the licence monitor calls it
                    TokenCountHelper.getInstance().recountTokenUsage();
                    fail("a usage value not encrypted with the key was counted on");
                } catch (IllegalStateException expected) {
                    // refused
                } finally {
                    LocalDatabase.stop();
                }
                assertEquals(written, value(c));
            } finally {
                if (before == null) {
                    update(c, "delete from pmm_token_usage where id = 1 and encrypted_token_usage = ?", written);
                } else {
                    update(c, "update pmm_token_usage set encrypted_token_usage = ? where id = 1", before);
                }
            }
        }
    }

    private static String value(Connection c) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(SELECT); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static void update(Connection c, String sql, String value) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, value);
            ps.executeUpdate();
        }
    }
}
