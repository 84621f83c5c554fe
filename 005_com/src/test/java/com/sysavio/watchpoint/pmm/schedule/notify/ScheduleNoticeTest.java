/*
 * Each test seeds rows through platform services or straight over JDBC, runs the registered
 * notifier's generate(), picks out the notice of the seeded schedule, and checks that its first
 * message names the title brief "Night Train" carried by the default metadata of
 * TitleJobsTest.storeOfferTitle. The finally blocks delete the seeded link rows before the rows
 * they link, so repeated runs on the shared database do not pile up schedules. insert runs a
 * statement ending in RETURNING and reads the generated id; connect opens a fresh connection for
 * each seeding and cleanup step.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.boot.StartedPlatform;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
import com.sysavio.watchpoint.pmm.schedule.ISchedulePersistenceService;
import com.sysavio.watchpoint.pmm.title.TitleJobsTest;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * A planner due yesterday whose stored title is not ready gets a notice that names the title by the field
 * of its document that the progress settings give (metadata_variable_type, metadata_variable_xpath), on
 * the started platform. A pitch due yesterday whose title is not distributed to its destination, the
 * distribution partner of its context, gets the notice that names the site and the title.
 */
public class ScheduleNoticeTest extends StartedPlatform {

    @Test
    public void lateTitleOfAPlannerIsNamedInItsNotice() throws Exception {
        // The title is stored through the shared helper, under the source partner that helper
        // caches for the run.
        long titleId = TitleJobsTest.storeOfferTitle().getId();
        long partnerId;
        long plannerId;
        // With JDBC's default auto-commit, each update is committed as it runs, before the
        // notifier reads the tables through its own connections.
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // a stored title is READY; a NEW one is late
            s.executeUpdate("update pmm_title set titlestatusid = 0 where id_ = " + titleId);
            // The partner name carries the title id, so concurrent or repeated runs insert
            // distinct partners.
            partnerId = insert(s, "insert into pmm_partner (name, partnertype) values ('notice-" + titleId + "', 2) returning id_");
            // pitchdate is now minus one day, which makes the planner due yesterday; RETURNING
            // gives back its id for the lookup and the cleanup.
            plannerId = insert(s, "insert into pmm_titlelist (titlelisttypeid, pitchdate, providerid, isactive) values "
                    + "(3, now() - interval '1 day', " + partnerId + ", 1) returning id_");
            // The insert has no column list, so the values follow the table's column order: the
            // list id first, then the title id, as the cleanup's titlelistid column confirms.
            s.executeUpdate("insert into pmm_title_titlelistxref values (" + plannerId + ", " + titleId + ")");
        }
        try {
            ScheduleNotifierService notifier = (ScheduleNotifierService) ServiceRegistry.getDefault().lookup(IScheduleNotifier.class);
            notifier.generate();

            Notification notice = null;
            // The current notifications can hold notices of other schedules in the shared
            // database, so the notice is picked by the seeded planner's id; the last match wins.
            for (Notification n : notifier.getCurrentNotifications()) {
                if (n.getSchedule().getId() == plannerId) {
                    notice = n;
                }
            }
            assertNotNull(notice);
            // The whole message list is the failure text, so a failed check shows what the notice
            // did say.
            assertTrue(notice.getMessages().toString(), notice.getMessages().get(0).contains("Night Train"));
        } finally {
            try (Connection c = connect(); Statement s = c.createStatement()) {
                s.executeUpdate("delete from pmm_title_titlelistxref where titlelistid = " + plannerId);
                s.executeUpdate("delete from pmm_titlelist where id_ = " + plannerId);
                s.executeUpdate("delete from pmm_partner where id_ = " + partnerId);
            }
        }
    }

    @Test
    public void lateTitleOfAPitchNotDistributedToItsSiteIsNamedInItsNotice() throws Exception {
        Title title = TitleJobsTest.storeOfferTitle();
        Partner partner = new Partner();
        partner.setName("site-" + title.getId());
        partner.setType(PartnerType.DISTRIBUTION);
        partner = ServiceRegistry.getDefault().lookup(PartnerManager.class).createPartner(partner);
        // 86400000 ms is one day, so the pitch falls due yesterday; it is keyed to the context of
        // the newly created distribution partner.
        DistributionSchedule pitch = new DistributionSchedule(null, partner.getContext().getId(), new Date(System.currentTimeMillis() - 86400000L));
        pitch.setTitles(new ArrayList<Title>(Arrays.asList(title)));
        // Saving assigns the pitch the id that the cleanup below deletes by.
        ServiceRegistry.getDefault().lookup(ISchedulePersistenceService.class).save(pitch);
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // the title waits for distribution to the partner's site (status 1: WAITING)
            s.executeUpdate("insert into sites_distsitetitle (titleid, siteid, status) values (" + title.getId() + ", " + partner.getId() + ", 1)");
        }
        try {
            ScheduleNotifierService notifier = (ScheduleNotifierService) ServiceRegistry.getDefault().lookup(IScheduleNotifier.class);
            notifier.generate();

            // Here the notice is fetched directly by its schedule instead of scanning the current
            // list.
            Notification notice = notifier.getNotification(pitch);
            assertNotNull(notice);
            String message = notice.getMessages().get(0);
            // Both parts must appear in the one message: the partner's name after "not distributed
            // to" and the title brief.
            assertTrue(message, message.contains("not distributed to " + partner.getName()) && message.contains("Night Train"));
        } finally {
            try (Connection c = connect(); Statement s = c.createStatement()) {
                s.executeUpdate("delete from sites_distsitetitle where titleid = " + title.getId());
                s.executeUpdate("delete from pmm_title_titlelistxref where titlelistid = " + pitch.getId());
                s.executeUpdate("delete from pmm_titlelist where id_ = " + pitch.getId());
            }
        }
    }

    /**
     * Reads the first column of the first row, the id that the statement's RETURNING clause
     * yields.
     */
    private static long insert(Statement s, String sql) throws SQLException {
        try (ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static Connection connect() throws SQLException {
        // currentSchema=wfs makes the unqualified table names in these statements resolve in that
        // schema.
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/cms?currentSchema=wfs", "cms", "cms");
    }
}
