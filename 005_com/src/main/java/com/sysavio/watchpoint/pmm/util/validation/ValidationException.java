/*
 * Unchecked exception carrying the list of ValidationMessage reasons. The list is kept as passed,
 * so its order is the order the checks ran, and later changes to the list show through.
 */
package com.sysavio.watchpoint.pmm.util.validation;

import java.util.List;

/**
 * An object failed validation; the messages tell why.
 */
public class ValidationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final List<ValidationMessage> validationMessages;

    public ValidationException(String message, List<ValidationMessage> validationMessages) {
        super(message);
        this.validationMessages = validationMessages;
    }

    public List<ValidationMessage> getValidationMessages() {
        return validationMessages;
    }
}
