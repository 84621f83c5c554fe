package com.sysavio.watchpoint.pmm.core;

/**
 * A failure of the content-management services (ingest, planners, partners, titles).
 */
public class PMMException extends Exception {

    private static final long serialVersionUID = -5067318816449931712L;

    public PMMException(String message) {
        super(message);
    }

    public PMMException(String message, Throwable cause) {
        super(message, cause);
    }
}
