/*
 * Boots the whole platform once for the class and checks it through its registered services and
 * through direct JDBC reads. Setup opens and closes a database connection, copies two shipped
 * settings files to fixed paths if they are missing, points the product-dir property at the
 * directory holding the metadata plug-ins, and starts the platform. Teardown stops the platform,
 * restores the property and asserts the PMM service is gone. Tests create partners, titles and
 * content classes through the services, check them over separate JDBC connections that see only
 * committed rows, and delete what they wrote in finally blocks.
 */
package com.sysavio.watchpoint.pmm.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.content.contentclass.util.ToolDatabase;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.SecurityInfo;
import com.sysavio.watchpoint.pmm.communication.PMMMessageService;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.PMMRuntimeException;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleActivator;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the CMS platform against the local PostgreSQL database cms (with the shipped schema), RabbitMQ
 * and Elasticsearch on localhost as the web application's start does, checks that its activators
 * registered their services, uses them, and stops it again. Skipped when PostgreSQL does not answer; the
 * index test is skipped when no Elasticsearch node answers at the hosts of ElasticSearch.properties.
 */
public class PlatformStartTest {

    private static final ServiceRegistry registry = ServiceRegistry.getDefault();

    /**
     * The value the product-dir property had before start, so stop can put it back, or clear the
     * property when there was none.
     */
    private static String productDir;

    /**
     * Tells stop whether start got as far as starting the platform.
     */
    private static boolean started;

    @BeforeClass
    public static void start() throws Exception {
        // A database problem here ends start before any file is written or the platform is
        // touched.
        ToolDatabase.connect(ToolDatabase.SCHEMA).close();
        installSettings("conf/contentMgmt/ElasticSearch.properties", "/opt/sysavio/cms/conf/contentMgmt/ElasticSearch.properties");
        installSettings("product/conf/neptune/.CmsSystemId", "/opt/sysavio/cms/conf/neptune/.CmsSystemId");
        // the metadata plug-ins shipped with the main code: <product dir>/plugins/content/<plug-in>
        Path plugin = Paths.get(URI.create(PlatformStartTest.class.getClassLoader()
                .getResource("plugins/content/com.sysavio.metadata/plugin.xml").toString()));
        // System.setProperty returns the previous value. Four getParent calls climb from
        // .../plugins/content/com.sysavio.metadata/plugin.xml to the directory above plugins.
        // Paths.get on a resource URL works only while the resource lies in a directory, not
        // inside a jar.
        productDir = System.setProperty(TitleActivator.PRODUCT_DIR,
                plugin.getParent().getParent().getParent().getParent().toString());
        // Set before starting, so a platform that fails part-way through its start is still
        // stopped.
        started = true;
        Platform.getPlatform().start();
    }

    @AfterClass
    public static void stop() {
        if (!started) {
            return;
        }
        Platform.getPlatform().stop();
        if (productDir == null) {
            System.clearProperty(TitleActivator.PRODUCT_DIR);
        } else {
            System.setProperty(TitleActivator.PRODUCT_DIR, productDir);
        }
        // Checks that stopping removed the PMM service from the registry.
        assertNull(registry.lookup(IPMMService.class));
    }

    @Test
    public void startRegistersTheServices() {
        assertNotNull(registry.lookup(ITitleManager.class));
        assertNotNull(registry.lookup(PartnerManager.class));
        assertNotNull(registry.lookup(IPMMService.class));
        assertNotNull(registry.lookup(PMMMessageService.class));
    }

    /** A @Transactional service method called outside a transaction runs in its own one. */
    @Test
    public void transactionalMethodCommitsItsWriteAndRollsItBackOnFailure() throws Exception {
        PartnerManager partners = registry.lookup(PartnerManager.class);
        TransactionManager transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");

        // the partner's new context row is written, then the partner row, which lacks its name, fails
        Partner failed = partner(PartnerType.DISTRIBUTION);
        failed.setName(null);
        try {
            partners.createPartner(failed);
            fail("a partner without a name was created");
        } catch (PMMRuntimeException expected) {
            // rolled back
        }
        // No transaction is left on the thread. The context got an id from its write, yet a fresh
        // connection cannot find its row, so that write was rolled back along with the failed
        // partner row.
        assertNull(transactionManager.getTransaction());
        assertTrue(failed.getContext().getId() > 0);
        assertFalse(stored("select 1 from pmm_context where id_ = ?", failed.getContext().getId()));

        // The same call with a named partner commits, and its row is visible to a separate
        // connection; only that partner row is deleted afterwards.
        Partner created = partners.createPartner(partner(PartnerType.DISTRIBUTION));
        try {
            assertTrue(stored("select 1 from pmm_partner where id_ = ?", created.getId()));
        } finally {
            update("delete from pmm_partner where id_ = ?", created.getId());
        }
    }

    /** The current user's partner tree is built without changing the partners of the shared container cache. */
    @Test
    public void partnerTreeLeavesTheCachedPartnersAsTheyWere() throws Exception {
        PartnerManager partners = registry.lookup(PartnerManager.class);
        Partner parent = partners.createPartner(partner(PartnerType.SOURCE));
        Partner child = partners.createPartner(partner(PartnerType.SOURCE));
        try {
            // The child is associated under the parent's container context id, and the parent is
            // linked to the caller's user name so it appears among the current user's partners.
            partners.associateChildrenPartners(new String[] { String.valueOf(child.getId()) }, String.valueOf(parent.getContainerContextId()));
            PartnerUser user = new PartnerUser();
            user.setPartnerId(parent.getId());
            user.setUserName(SecurityInfo.getCallerPrincipal().getName());
            InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class).create(user);

            Partner root = null;
            // Picks the parent out of the list by id; if ids repeat, the last match wins.
            for (Partner p : partners.getAllActivePartnersForCurrentUserWithChildren()) {
                root = p.getId().equals(parent.getId()) ? p : root;
            }
            assertEquals(child.getId(), root.getChildPartnerList().get(0).getId());
            // The parent read again by context id is expected to have no child list set, so
            // building the tree must not set one on that partner.
            assertNull(partners.getPartnerByContextId(parent.getContainerContextId()).getChildPartnerList());
        } finally {
            // Rows that refer to a partner, its users and its content class links, are deleted
            // before the partner rows, each for the child and then the parent.
            for (String sql : new String[] { "delete from pmm_partner_users where partner_id = ?",
                    "delete from pmm_content_class_partner where partner_id = ?", "delete from pmm_partner where id_ = ?" }) {
                update(sql, child.getId());
                update(sql, parent.getId());
            }
        }
    }

    /**
     * A title saved to the index in a transaction goes to the node when the transaction commits; the
     * quick search then finds it, and its entry in the table of titles still to index is removed.
     */
    @Test
    public void committedTitleIsIndexedAndFoundByTheQuickSearch() throws Exception {
        // Skips only this test when the transport client is connected to no node.
        Assume.assumeFalse("no Elasticsearch node answers",
                ElasticSearchConnection.getInstance().getTransportClient().connectedNodes().isEmpty());
        long contentClassId;
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(
                "insert into pmm_content_class (name, content_class_type_id, data) values (?, 0, '<metadata version=\"3.1\"><asset path=\"PACKAGE\"/></metadata>') returning id")) {
            ps.setString(1, "index-test-" + System.nanoTime());
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                contentClassId = rs.getLong(1);
            }
        }
        try {
            Title title = new Title(System.currentTimeMillis());
            Group root = new Group();
            root.setType("PACKAGE");
            title.setAsset(root);
            title.setIsActive(true);
            title.setLastModifiedTime(new Date());
            title.setContentClassId(contentClassId);
            TransactionManager transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            transactionManager.begin();
            try {
                registry.lookup(IElasticSearchService.class).saveTitle(title);
            } finally {
                // The commit sits in finally, so the transaction ends even when saveTitle throws;
                // the title is expected to reach the node only at commit.
                transactionManager.commit();
            }
            ITitleSearchService search = registry.lookup(ITitleSearchService.class);
            TitleSearchResult found = null;
            // Searches by the id as text every 500 ms, at most 30 times or 15 seconds. The first
            // round always runs, so found is not null after the loop.
            for (int i = 0; i < 30 && (found == null || found.getRow(title.getId()) == null); i++) {
                Thread.sleep(500);
                found = search.getTitlesQuickSearch(String.valueOf(title.getId()), null, null, null,
                        Collections.emptyList(), CriteriaMode.MASTER);
            }
            assertNotNull(found.getRow(title.getId()));
            // Allows up to ten more 500 ms waits, five seconds, for the title's entry in the
            // failed-titles table to be removed.
            for (int i = 0; i < 10 && stored("select 1 from mdm_elastic_search_failed_titles where title_id = ?", title.getId()); i++) {
                Thread.sleep(500);
            }
            assertFalse(stored("select 1 from mdm_elastic_search_failed_titles where title_id = ?", title.getId()));
        } finally {
            update("delete from pmm_content_class where id = ?", contentClassId);
        }
    }

    private static Partner partner(PartnerType type) {
        Partner partner = new Partner();
        partner.setName("partner-" + System.nanoTime());
        partner.setType(type);
        return partner;
    }

    private static Connection connect() throws SQLException {
        // Each helper call opens and closes its own connection, so it sees only committed data.
        return DriverManager.getConnection("jdbc:postgresql://localhost:5432/cms?currentSchema=wfs", "cms", "cms");
    }

    private static boolean stored(String sql, long id) throws SQLException {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                // True when the query returns at least one row.
                return rs.next();
            }
        }
    }

    private static void update(String sql, long id) throws SQLException {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setLong(1, id);
            ps.executeUpdate();
        }
    }

    /** The service layer reads some settings from a fixed path: the shipped file is put there. */
    private static void installSettings(String resource, String path) throws IOException {
        Path target = Paths.get(path);
        if (!Files.exists(target)) {
            // A file already at the target is kept as it is; only a missing one is created, along
            // with its parent directories.
            Files.createDirectories(target.getParent());
            try (InputStream in = PlatformStartTest.class.getClassLoader().getResourceAsStream(resource)) {
                Files.copy(in, target);
            }
        }
    }
}
