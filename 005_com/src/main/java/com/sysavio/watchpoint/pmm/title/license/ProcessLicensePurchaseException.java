/*
 * Unchecked exception with the four standard RuntimeException constructors, so it can carry a
 * message, a wrapped cause, both, or neither; callers need not declare it.
 */
package com.sysavio.watchpoint.pmm.title.license;

public class ProcessLicensePurchaseException extends RuntimeException {
    private static final long serialVersionUID = -6800745464703857796L;
    
    public ProcessLicensePurchaseException() {
        super();
    }

    public ProcessLicensePurchaseException(String message) {
        super(message);
    }

    public ProcessLicensePurchaseException(Throwable cause) {
        super(cause);
    }

    public ProcessLicensePurchaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
