package com.sysavio.watchpoint.cms.util.schedule.ingest;

import java.util.Enumeration;
import java.util.ResourceBundle;

public class ConversionPropertyReader {

    public static String PARTNERS_WITH_METADATA = "providerIds.with.metadata";
    public static String DEFAULT_ENCODING = "default.encoding";
    public static final String ENCODING_KEY_SUFFIX = ".encoding";

    private static final String BUNDLE_NAME = "cms-template-actions.conversion";
    /**
     * Loaded once when the class is initialised; a missing bundle makes the class unusable.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getProperty(String key) {
        // Throws MissingResourceException for an unknown key; call hasProperty first when a key
        // may be absent.
        return RESOURCE_BUNDLE.getString(key);
    }

    public static String getEncodingKey(String providerId) {
        // Example: provider P1 gives the key "P1.encoding".
        return providerId + ENCODING_KEY_SUFFIX;
    }

    /*
     * This function checks to see if the given parameter is in the property file as a key
     */
    public static boolean hasProperty(String key) {
        Enumeration<String> keys = RESOURCE_BUNDLE.getKeys();
        while (keys.hasMoreElements()) {
            String currentKey = keys.nextElement();
            // Matching is case sensitive, as in getProperty, so a true result means getProperty
            // finds the key as spelled.
            if (currentKey.equals(key)) {
                return true;
            }
        }
        return false;
    }
}
