/*
 * Inserts a throwaway content class and a partner row for it whose data locks one field, gives a
 * second a value and sets nothing on a third. It then runs the manager's main against the same
 * database and checks that only the field with nothing set was dropped. Both rows are deleted in
 * the finally block whatever the outcome.
 */
package com.sysavio.cms.partner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.content.contentclass.util.ToolDatabase;

import java.sql.Connection;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * ContentClassPartnerManager strips the partner content classes of the local PostgreSQL database cms
 * (resources/hibernate.cfg.xml) down to the fields a partner set: a default value, a lock or disabled
 * options. Skipped when the database does not answer.
 */
public class ContentClassPartnerManagerTest {

    @Test
    public void keepsOnlyTheFieldsThePartnerSet() throws Exception {
        // A name unique to this run, so rows left over from an earlier failed run do not clash
        // with it.
        String name = "ContentClassPartnerManagerTest-" + System.nanoTime();
        try (Connection c = ToolDatabase.connect("META-INF/metadatamanager/pmm-postgresql.sql")) {
            // The true flag keeps the connection open across JdbcTemplate calls; the
            // try-with-resources block closes it at the end.
            JdbcTemplate db = new JdbcTemplate(new SingleConnectionDataSource(c, true));
            Long id = db.queryForObject("insert into pmm_content_class (content_class_type_id, name, data) "
                    + "values (4, ?, '<metadata version=\"3.1\"/>') returning id", Long.class, name);
            try {
                db.update("insert into pmm_content_class_partner (content_class_id, partner_id, data) values (?, 1, ?)", id,
                        "<metadata version=\"3.1\"><asset path=\"PACKAGE\"><field path=\"/Fields/TitleBrief\" isLocked=\"true\"/>"
                        + "<field path=\"/Fields/Genre\"><value>Comedy</value></field><field path=\"/Fields/Summary\"/>"
                        + "</asset></metadata>");

                ContentClassPartnerManager.main(new String[0]);

                String data = db.queryForObject("select data from pmm_content_class_partner where content_class_id = ?",
                        String.class, id);
                assertTrue(data.contains("/Fields/TitleBrief"));
                assertTrue(data.contains("<value>Comedy</value>"));
                // Summary has no value, lock or options, so it is the one field the manager should
                // remove.
                assertFalse(data.contains("/Fields/Summary"));
            } finally {
                db.update("delete from pmm_content_class_partner where content_class_id = ?", id);
                db.update("delete from pmm_content_class where id = ?", id);
            }
        }
    }
}
