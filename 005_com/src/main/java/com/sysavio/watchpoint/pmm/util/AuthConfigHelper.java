package com.sysavio.watchpoint.pmm.util;

import java.io.File;

/**
 * Where the credentials file of the workflow authentication lives: the system property
 * cms.auth.config, else <product dir>/conf/pmm/auth.xml.
 */
public final class AuthConfigHelper {

    private AuthConfigHelper() {
    }

    public static File getAuthConfigFile() {
        String path = System.getProperty("cms.auth.config");
        if (path == null) {
            path = System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms") + "/conf/pmm/auth.xml";
        }
        return new File(path);
    }
}
