/*
 * Unchecked exception that carries only a message; callers need not declare it.
 */
package com.sysavio.watchpoint.pmm.title.license;

public class LicenseLimitException extends RuntimeException {

    private static final long serialVersionUID = -1542265433046125761L;

    public LicenseLimitException(String msg) {
        super(msg);
    }
}
