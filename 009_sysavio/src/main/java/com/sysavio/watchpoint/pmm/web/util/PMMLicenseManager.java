/*
 * Answers licensing questions by reading named properties from a license manager. The manager is
 * looked up once, when the class loads, under a fixed injection name.
 */
package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

public class PMMLicenseManager {

    private static ILicenseManager licenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);

    private static final String PROVIDER_PORTAL_KEY = "ProviderPortalLicense";

    /**
     * A missing or empty property counts as licensed. Otherwise only "true", in any case, gives
     * true, so "yes" yields false. An invalid license always yields false.
     */
    private static boolean getBooleanProperty(final String key) {
        try {
            String booleanProperty = licenseManager.getProperty(key);
            if (booleanProperty == null || booleanProperty.isEmpty()) {
                return true;
            }
            return Boolean.parseBoolean(booleanProperty);
        }
        catch (InvalidLicenseException ex) {
            return false;
        }
    }

    /**
     * Applies the same defaults as the boolean reader but returns the raw text.
     */
    private static String getStringProperty(final String key) {
        try {
            String booleanProperty = licenseManager.getProperty(key);
            if (booleanProperty == null || booleanProperty.isEmpty()) {
                return "true";
            }
            return booleanProperty;
        }
        catch (InvalidLicenseException ex) {
            return "false";
        }
    }

    public static boolean isProviderPortalLicensed() {
        return getBooleanProperty(PROVIDER_PORTAL_KEY);
    }
}
