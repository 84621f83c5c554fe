/*
 * Unchecked exception whose constructors each pass their arguments straight to the matching
 * RuntimeException constructor, so it can be thrown without a throws clause.
 */
package com.sysavio.watchpoint.pmm.title.message;

public class ConfirmTimeoutException extends RuntimeException{

    public ConfirmTimeoutException() {
        super();
    }

    public ConfirmTimeoutException(String message) {
        super(message);
    }

    public ConfirmTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfirmTimeoutException(Throwable cause) {
        super(cause);
    }

    /**
     * Passing false for enableSuppression or writableStackTrace creates it without suppressed
     * exceptions or without a captured stack trace.
     */
    public ConfirmTimeoutException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
