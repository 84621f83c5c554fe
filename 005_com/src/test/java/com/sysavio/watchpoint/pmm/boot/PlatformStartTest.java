package com.sysavio.watchpoint.pmm.boot;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sysavio.watchpoint.pmm.communication.PMMMessageService;
import com.sysavio.watchpoint.pmm.core.IPMMService;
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
import java.sql.SQLException;

import org.junit.Assume;
import org.junit.Test;

/**
 * Starts the CMS platform against the local PostgreSQL database cms (and RabbitMQ on localhost) as
 * the web application's start does, checks that its activators registered their services, and stops
 * it again. Skipped when PostgreSQL does not answer.
 */
public class PlatformStartTest {

    @Test
    public void startRegistersTheServicesAndStopRemovesThem() throws IOException {
        DriverManager.setLoginTimeout(3);
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://localhost:5432/cms", "cms", "cms")) {
            // the database answers
        } catch (SQLException e) {
            Assume.assumeNoException("PostgreSQL does not answer at localhost:5432", e);
        }
        installSettings("conf/contentMgmt/ElasticSearch.properties", "/opt/sysavio/cms/conf/contentMgmt/ElasticSearch.properties");
        // the metadata plug-ins shipped with the main code: <product dir>/plugins/content/<plug-in>
        Path plugin = Paths.get(URI.create(PlatformStartTest.class.getClassLoader()
                .getResource("plugins/content/com.sysavio.metadata/plugin.xml").toString()));
        String productDir = System.setProperty(TitleActivator.PRODUCT_DIR,
                plugin.getParent().getParent().getParent().getParent().toString());
        ServiceRegistry registry = ServiceRegistry.getDefault();

        Platform.getPlatform().start();
        try {
            assertNotNull(registry.lookup(ITitleManager.class));
            assertNotNull(registry.lookup(PartnerManager.class));
            assertNotNull(registry.lookup(IPMMService.class));
            assertNotNull(registry.lookup(PMMMessageService.class));
        } finally {
            Platform.getPlatform().stop();
            if (productDir == null) {
                System.clearProperty(TitleActivator.PRODUCT_DIR);
            } else {
                System.setProperty(TitleActivator.PRODUCT_DIR, productDir);
            }
        }
        assertNull(registry.lookup(IPMMService.class));
    }

    /** The service layer reads some settings from a fixed path: the shipped file is put there. */
    private static void installSettings(String resource, String path) throws IOException {
        Path target = Paths.get(path);
        if (!Files.exists(target)) {
            Files.createDirectories(target.getParent());
            try (InputStream in = PlatformStartTest.class.getClassLoader().getResourceAsStream(resource)) {
                Files.copy(in, target);
            }
        }
    }
}
