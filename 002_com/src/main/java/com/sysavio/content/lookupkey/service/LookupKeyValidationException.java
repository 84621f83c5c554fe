package com.sysavio.content.lookupkey.service;

import java.util.List;

/**
 * A lookup key could not be saved; the messages say why.
 */
public class LookupKeyValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<String> validationMessages;

    public LookupKeyValidationException(List<String> validationMessages) {
        super(String.valueOf(validationMessages));
        this.validationMessages = validationMessages;
    }

    public List<String> getValidationMessages() {
        return validationMessages;
    }
}
