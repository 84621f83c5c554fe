package com.sysavio.content.contentclass.util;

import static org.junit.Assume.assumeNoException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * The local PostgreSQL database cms of the command-line tools (their hibernate.cfg.xml), for the tools'
 * tests: a connection with the given schema scripts run; the calling test is skipped when it does not answer.
 */
public final class ToolDatabase {

    private ToolDatabase() {
    }

    public static Connection connect(String... scripts) {
        Connection c = null;
        try {
            c = DriverManager.getConnection("jdbc:postgresql://localhost:5432/cms", "cms", "cms");
        } catch (SQLException e) {
            assumeNoException(e);
        }
        for (String script : scripts) {
            ScriptUtils.executeSqlScript(c, new ClassPathResource(script));
        }
        return c;
    }
}
