package com.sysavio.watchpoint.pmm.schedule.notify;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.title.TitleJobsTest;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

/**
 * A planner due yesterday whose stored title is not ready gets a notice that names the title by the field
 * of its document that the progress settings give (metadata_variable_type, metadata_variable_xpath), on
 * the started platform.
 */
public class ScheduleNoticeTest extends StartedPlatform {

    @Test
    public void lateTitleOfAPlannerIsNamedInItsNotice() throws Exception {
        long titleId = TitleJobsTest.storeOfferTitle().getId();
        long partnerId;
        long plannerId;
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // a stored title is READY; a NEW one is late
            s.executeUpdate("update pmm_title set titlestatusid = 0 where id_ = " + titleId);
            partnerId = insert(s, "insert into pmm_partner (name, partnertype) values ('notice-" + titleId + "', 2) returning id_");
            plannerId = insert(s, "insert into pmm_titlelist (titlelisttypeid, pitchdate, providerid, isactive) values "
                    + "(3, now() - interval '1 day', " + partnerId + ", 1) returning id_");
            s.executeUpdate("insert into pmm_title_titlelistxref values (" + plannerId + ", " + titleId + ")");
        }
        try {
            ScheduleNotifierService notifier = (ScheduleNotifierService) ServiceRegistry.getDefault().lookup(IScheduleNotifier.class);
            notifier.generate();

            Notification notice = null;
            for (Notification n : notifier.getCurrentNotifications()) {
                if (n.getSchedule().getId() == plannerId) {
                    notice = n;
                }
            }
            assertNotNull(notice);
            assertTrue(notice.getMessages().toString(), notice.getMessages().get(0).contains("Night Train"));
        } finally {
            try (Connection c = connect(); Statement s = c.createStatement()) {
                s.executeUpdate("delete from pmm_title_titlelistxref where titlelistid = " + plannerId);
                s.executeUpdate("delete from pmm_titlelist where id_ = " + plannerId);
                s.executeUpdate("delete from pmm_partner where id_ = " + partnerId);
            }
        }
    }

    private static long insert(Statement s, String sql) throws SQLException {
        try (ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/cms?currentSchema=wfs", "cms", "cms");
    }
}
