/* Stand-in for the platform's shared message bundle. The platform returns the operator's customised
 * text for a key of a resource group when there is one; no customised texts exist here, so the
 * text the caller found in its own resource bundle (the default) is returned. */
package com.sysavio.neptune.i18n.common;

import java.util.Locale;

public class MessageBundle {

    public String getMessageValue(String key, String group, String defaultValue, Locale locale) {
        return defaultValue != null ? defaultValue : key;
    }

    /** The default value arrives already formatted with the arguments. */
    public String getMessageValue(String key, String group, String defaultValue, Locale locale, Object... args) {
        return defaultValue != null ? defaultValue : key;
    }
}
