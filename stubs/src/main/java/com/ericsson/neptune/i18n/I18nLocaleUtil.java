/* Stand-in for the platform's locale helper, which gives the locale chosen for the current request
 * (for example "en_US"). Outside a request the JVM's default locale is the one in use. */
package com.ericsson.neptune.i18n;

import java.util.Locale;

public final class I18nLocaleUtil {

    private I18nLocaleUtil() {
    }

    public static String getThreadScopeLocaleValue() {
        return Locale.getDefault().toString();
    }
}
