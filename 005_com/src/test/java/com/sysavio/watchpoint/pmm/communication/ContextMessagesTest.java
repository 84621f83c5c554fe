/*
 * Stores partner contexts, properties, schedules and planners through a Hibernate session and
 * reads them back through PMM dispatcher workflow messages, the context manager and the asset list
 * store. Persistence, the PMM message service and the schedule search service start once per class
 * and stop in reverse order. Each test runs inside a JTA transaction begun before it and rolled
 * back after it, so its rows are never committed. Session flushes make those rows visible to
 * queries within the same transaction.
 */
package com.sysavio.watchpoint.pmm.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.assetlist.AssetListPersistenceService;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.dao.hibernate.PersistenceStartTest;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.partner.dao.PartnerHDAO;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchService;
import com.sysavio.watchpoint.pmm.util.ContextManager;
import com.sysavio.watchpoint.pmm.util.ServiceUtil;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.hibernate.Session;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Partner contexts, their properties and schedules stored in the local PostgreSQL database cms (the
 * shipped schema), read back by the workflow messages the PMM dispatcher answers and by the asset
 * list store, each in a transaction of the JTA transaction manager that is rolled back. The
 * persistence starts as in PersistenceStartTest, which skips the tests when the database does not answer.
 */
public class ContextMessagesTest {

    /**
     * Looked up before each test, so the manager that began the transaction is the one that rolls
     * it back.
     */
    private TransactionManager transactionManager;

    @BeforeClass
    public static void start() throws Exception {
        PersistenceStartTest.start();
        ServiceUtil.addService(new PMMMessageService());
        ServiceUtil.addService(new ScheduleSearchService());
    }

    @AfterClass
    public static void stop() {
        ServiceUtil.removeService(IScheduleSearchService.class);
        ServiceUtil.removeService(PMMMessageService.class);
        // Services are removed in the reverse order of registration, and persistence is stopped
        // last.
        PersistenceStartTest.stop();
    }

    @Before
    public void begin() throws Exception {
        transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
        transactionManager.begin();
    }

    @After
    public void rollback() throws Exception {
        transactionManager.rollback();
    }

    @Test
    public void namedPropertyOfAPartnerContext() throws Exception {
        Session session = HibernateContext.getContext().getCurrentSession();
        Partner partner = new Partner();
        partner.setName("partner-" + System.nanoTime());
        partner.setType(PartnerType.DISTRIBUTION);
        partner.addProperty("region", "north");
        Context context = new Context(ContainerType.PARTNER);
        // The context is saved first, so the partner points at a persisted context.
        session.save(context);
        partner.setContext(context);
        new PartnerHDAO(session).create(partner);
        session.flush();
        // Flushing writes the rows, and clearing empties the session, so the reads below load them
        // from the database rather than from the session.
        session.clear();

        Context found = ContextManager.getInstance().getContext(context.getId());
        assertEquals(partner.getId().longValue(), found.getContainer().getContainerId());
        // The property's context is expected to be the very instance the manager returned.
        assertSame(found, ((Partner) found.getContainer()).getProperties().get(0).getContext());

        WorkflowMessage request = message("GetNamedContainerProperty");
        request.putValue("contextId", String.valueOf(context.getId()));
        // The property was stored as "region", yet asking for "REGION" is expected to find it, so
        // the name match ignores case.
        request.putValue("name", "REGION");
        WorkflowMessage response = PMMDispatcherTest.send(request);
        assertEquals(WorkflowMessage.MessageType.ack, response.getType());
        assertEquals("north", response.getValue("value"));

        request = message("GetNamedContainerProperty");
        request.putValue("contextId", String.valueOf(context.getId()));
        // No property has that name, so the dispatcher answers with a nack.
        request.putValue("name", "language");
        assertEquals(WorkflowMessage.MessageType.nack, PMMDispatcherTest.send(request).getType());
    }

    @Test
    public void unapprovedPitchSchedulesOfAContext() throws Exception {
        Session session = HibernateContext.getContext().getCurrentSession();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // A context id under a billion, taken from the clock so it is unlikely to clash with
        // stored rows.
        long contextId = System.nanoTime() % 1000000000L;
        DistributionSchedule unapproved = new DistributionSchedule(7L, contextId, day.parse("2031-05-02"));
        unapproved.setStatus(ScheduleStatus.NEW);
        DistributionSchedule approved = new DistributionSchedule(7L, contextId, day.parse("2031-05-03"));
        approved.setStatus(ScheduleStatus.APPROVED);
        DistributionSchedule later = new DistributionSchedule(7L, contextId, day.parse("2031-05-09"));
        later.setStatus(ScheduleStatus.NEW);
        session.save(unapproved);
        session.save(approved);
        session.save(later);
        session.save(new Planner(7L, day.parse("2031-05-02")));
        session.flush();

        WorkflowMessage request = message("GetUnapprovedSchedules");
        request.putValue("contextId", String.valueOf(contextId));
        request.putValue("startDate", "2031-05-01");
        // The window starts on 2031-05-01 and spans seven days. The NEW schedule of 05-02 falls
        // inside it, the 05-03 schedule is approved, and the NEW one of 05-09 lies after 05-08, so
        // only the first id is expected.
        request.putValue("daysAfter", "7");
        WorkflowMessage response = PMMDispatcherTest.send(request);

        assertEquals(WorkflowMessage.MessageType.ack, response.getType());
        assertEquals(String.valueOf(unapproved.getId()), response.getValue("scheduleIds"));
    }

    @Test
    public void approvedPitchSchedulesAreWrittenToAFile() throws Exception {
        Session session = HibernateContext.getContext().getCurrentSession();
        long contextId = System.nanoTime() % 1000000000L;
        DistributionSchedule approved = new DistributionSchedule(7L, contextId,
                new SimpleDateFormat("yyyy-MM-dd").parse("2031-07-02"));
        approved.setStatus(ScheduleStatus.APPROVED);
        session.save(approved);
        session.flush();
        // deleteOnExit removes the temp file when the JVM ends.
        File output = File.createTempFile("pitch-schedules", ".xml");
        output.deleteOnExit();

        WorkflowMessage request = message("GeneratePitchSchedules");
        request.putValue("contextId", String.valueOf(contextId));
        request.putValue("startDate", "2031-07-01");
        request.putValue("daysAfter", "7");
        request.putValue("outputFilePath", output.getPath());
        WorkflowMessage response = PMMDispatcherTest.send(request);

        assertEquals(WorkflowMessage.MessageType.ack, response.getType());
        String xml = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
        // The file is expected to hold an element for the approved schedule of 07-02, which falls
        // inside the window from 07-01, and its context id.
        assertTrue(xml, xml.contains("<distribution-schedule id=\"" + approved.getId() + "\""));
        assertTrue(xml, xml.contains("<context-id>" + contextId + "</context-id>"));
    }

    @Test
    public void deletedAssetListStaysInactive() throws Exception {
        Session session = HibernateContext.getContext().getCurrentSession();
        AssetListPersistenceService<Schedule> store = new AssetListPersistenceService<Schedule>("Asset List Persistence");
        Planner planner = new Planner(7L, new SimpleDateFormat("yyyy-MM-dd").parse("2031-06-01"));
        store.save(planner);
        session.flush();
        session.clear();

        // After delete the row is expected to remain but marked inactive, since get still returns
        // it.
        store.delete(planner.getId());
        session.flush();
        session.clear();

        Schedule stored = store.get(planner.getId());
        assertFalse(stored.getIsActive());
        // Hibernate.getClass resolves a lazy proxy to its entity class, so the stored row is
        // expected to load as a Planner.
        assertEquals(Planner.class, org.hibernate.Hibernate.getClass(stored));
    }

    private static WorkflowMessage message(String uid) {
        // Every request uses key "k" and the control type; only the UID differs.
        return new WorkflowMessage(new MessageUIDImpl(uid), new MessageKeyImpl("k"), WorkflowMessage.MessageType.control);
    }
}
