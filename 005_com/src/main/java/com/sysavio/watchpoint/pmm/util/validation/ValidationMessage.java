package com.sysavio.watchpoint.pmm.util.validation;

/**
 * One reason why an object failed validation.
 */
public class ValidationMessage {

    private final String message;

    public ValidationMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
