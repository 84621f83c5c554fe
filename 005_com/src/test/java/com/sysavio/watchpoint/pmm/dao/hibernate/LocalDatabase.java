package com.sysavio.watchpoint.pmm.dao.hibernate;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Assume;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * The service layer's persistence for tests, started as the title activator starts it (its Spring
 * context, then the Hibernate context) against the local PostgreSQL database cms with the shipped
 * schema scripts; the calling test is skipped when the database does not answer.
 */
public final class LocalDatabase {

    private static final Activator activator = new Activator();

    private LocalDatabase() {
    }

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
        ApplicationContextHelper.getInstance(new String[] {"MetadataBeansContext.xml",
                "com/sysavio/watchpoint/pmm/dao/hibernate/TitleMetadataManagerDB_JTA_Context.xml",
                "META-INF/metadatamanager/MDM_DataSource.xml"});
        activator.start();
    }

    public static void stop() {
        activator.stop();
    }
}
