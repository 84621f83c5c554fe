package com.sysavio.content.contentclass.util;

import static org.junit.Assume.assumeNoException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * The local PostgreSQL database cms of the command-line tools (their hibernate.cfg.xml), for the tools'
 * tests: a connection with the given schema scripts (class path locations, patterns allowed) run; the calling
 * test is skipped when it does not answer.
 */
public final class ToolDatabase {

    /** All schema scripts shipped with the main code. */
    public static final String SCHEMA = "classpath*:META-INF/metadatamanager/*.sql";

    private ToolDatabase() {
    }

    public static Connection connect(String... scripts) throws IOException {
        Connection c = null;
        try {
            DriverManager.setLoginTimeout(3);
            c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/cms?currentSchema=wfs", "cms", "cms");
        } catch (SQLException e) {
            assumeNoException("PostgreSQL does not answer at localhost:5432", e);
        }
        for (String script : scripts) {
            for (Resource resource : new PathMatchingResourcePatternResolver().getResources(script)) {
                ScriptUtils.executeSqlScript(c, resource);
            }
        }
        return c;
    }
}
