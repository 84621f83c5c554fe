/* Stand-in for the platform's caller information. Sign-in is not rebuilt: the caller is the user the
 * servlet container signed in for the request this thread serves (CallerFilter), else the user the
 * process runs as. */
package com.sysavio.neptune.util;

import java.security.Principal;

public final class SecurityInfo {

    private static final ThreadLocal<Principal> CALLER = new ThreadLocal<Principal>();

    private SecurityInfo() {
    }

    static void setCaller(Principal caller) {
        CALLER.set(caller);
    }

    public static Principal getCallerPrincipal() {
        if (CALLER.get() != null) {
            return CALLER.get();
        }
        String name = System.getProperty("user.name");
        return () -> name;
    }
}
