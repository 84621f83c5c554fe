package com.sysavio.watchpoint.pmm.dao.hibernate;

import com.sysavio.content.contentclass.util.ToolDatabase;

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
        ToolDatabase.connect(ToolDatabase.SCHEMA).close();
        ApplicationContextHelper.getInstance(new String[] {"MetadataBeansContext.xml",
                "com/sysavio/watchpoint/pmm/dao/hibernate/TitleMetadataManagerDB_JTA_Context.xml",
                "META-INF/metadatamanager/MDM_DataSource.xml"});
        activator.start();
    }

    public static void stop() {
        activator.stop();
    }
}
