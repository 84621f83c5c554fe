package com.sysavio.watchpoint.pmm.dao.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.dao.PartnerHDAO;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the persistence of the service layer as the title activator does (its Spring context, then
 * the Hibernate context) against the local PostgreSQL database cms, with the shipped schema, and
 * runs the partner queries in a transaction of the JTA transaction manager found in JNDI. Skipped
 * when the database does not answer.
 */
public class PersistenceStartTest {

    @BeforeClass
    public static void start() throws Exception {
        LocalDatabase.start();
    }

    @AfterClass
    public static void stop() {
        LocalDatabase.stop();
        assertFalse(HibernateContext.getContext().isActive());
    }

    @Test
    public void partnerIsStoredInATransactionAndGoneAfterItsRollback() throws Exception {
        TransactionManager transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
        String name = "partner-" + System.nanoTime();

        transactionManager.begin();
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            Partner partner = new Partner();
            partner.setName(name);
            partner.setType(PartnerType.SOURCE);
            new PartnerHDAO(session).create(partner);

            Partner found = new PartnerHDAO(session).findByName(name);
            assertNotNull(found);
            assertEquals(PartnerType.SOURCE, found.getType());
            assertTrue((Boolean) session.getNamedQuery("Partner.GetIsActive").setParameter("partnerID", found.getId())
                    .uniqueResult());
        } finally {
            transactionManager.rollback();
        }

        transactionManager.begin();
        try {
            assertNull(new PartnerHDAO(HibernateContext.getContext().getCurrentSession()).findByName(name));
        } finally {
            transactionManager.commit();
        }
    }
}
