/* Stand-in for the platform's caller information. Sign-in is not rebuilt: the caller is the user the
 * process runs as. */
package com.sysavio.neptune.util;

import java.security.Principal;

public final class SecurityInfo {

    private SecurityInfo() {
    }

    public static Principal getCallerPrincipal() {
        String name = System.getProperty("user.name");
        return () -> name;
    }
}
