package com.sysavio.watchpoint.pmm.core;

/**
 * Unchecked failure of a PMM service, such as a partner lookup that the database could not answer.
 */
public class PMMRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public PMMRuntimeException(String message) {
        super(message);
    }

    public PMMRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
