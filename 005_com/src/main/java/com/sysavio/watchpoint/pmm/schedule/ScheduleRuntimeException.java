/*
 * Unchecked exception for a failed schedule operation, carrying a message and, optionally, the
 * exception that caused it.
 */
package com.sysavio.watchpoint.pmm.schedule;

/**
 * Unchecked failure of a schedule operation.
 */
public class ScheduleRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ScheduleRuntimeException(String message) {
        super(message);
    }

    public ScheduleRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
