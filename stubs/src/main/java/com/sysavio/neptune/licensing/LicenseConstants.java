/* Stand-in for the platform's licence constants: tokens per purchased capacity unit
 * (system property cms.license.tokenBlockSize, default 1000). */
package com.sysavio.neptune.licensing;

public final class LicenseConstants {

    private LicenseConstants() {
    }

    public static long getTokenBlockSize() {
        return Long.getLong("cms.license.tokenBlockSize", 1000L);
    }
}
