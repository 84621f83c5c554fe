package com.sysavio.watchpoint.pmm.dao.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.dao.PartnerHDAO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Starts the persistence of the service layer as the title activator does (its Spring context, then
 * the Hibernate context) against the local PostgreSQL database cms, with the shipped schema, and
 * runs the partner queries in a transaction of the JTA transaction manager found in JNDI. Skipped
 * when the database does not answer.
 */
public class PersistenceStartTest {

    private static final String[] CONTEXT_CONFIG_FILES = {"MetadataBeansContext.xml",
            "com/sysavio/watchpoint/pmm/dao/hibernate/TitleMetadataManagerDB_JTA_Context.xml",
            "META-INF/metadatamanager/MDM_DataSource.xml"};

    private static final Activator activator = new Activator();

    @BeforeClass
    public static void start() throws Exception {
        DriverManager.setLoginTimeout(3);
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/cms", "cms", "cms")) {
            for (org.springframework.core.io.Resource script : new PathMatchingResourcePatternResolver()
                    .getResources("classpath*:META-INF/metadatamanager/*.sql")) {
                ScriptUtils.executeSqlScript(connection, script);
            }
        } catch (SQLException e) {
            Assume.assumeNoException("PostgreSQL does not answer at localhost:5432", e);
        }
        ApplicationContextHelper.getInstance(CONTEXT_CONFIG_FILES);
        activator.start();
    }

    @AfterClass
    public static void stop() {
        activator.stop();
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
