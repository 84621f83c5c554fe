package com.sysavio.watchpoint.pmm.util.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * One reason why an object failed validation.
 */
public class ValidationMessage {

    private final String message;

    private final List<Object> properties = new ArrayList<Object>();

    public ValidationMessage(String message) {
        this.message = message;
    }

    /** A reason given by its message key, with the values of the key's placeholders. */
    public ValidationMessage(String code, List<?> properties) {
        this.message = code;
        this.properties.addAll(properties);
    }

    public String getMessage() {
        return message;
    }

    /** The message key of the reason; a reason without a key of its own uses its message. */
    public String getCode() {
        return message;
    }

    /** The values that fill the placeholders of the message key's text, in order. */
    public List<Object> getProperties() {
        return properties;
    }
}
