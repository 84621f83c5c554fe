/*
 * Defines a base unchecked exception that carries an error code next to the usual message and
 * cause, plus a mutable list of parameters.
 */
package com.sysavio.content.lookupkey.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract, so only subclasses can be thrown, and it extends RuntimeException, so methods need not
 * declare it.
 */
public abstract class LookupKeyException extends RuntimeException {

    private static final long serialVersionUID = 2405938728778340403L;

    /**
     * Final and set by every constructor; it holds null if a caller passes null.
     */
    private final String errorCode;

    // optional name/values to substitute into an LocalizedMessage
    private final List<String> parameters = new ArrayList<String>();

    public LookupKeyException(String errorCode) {
        this.errorCode = errorCode;
    }

    public LookupKeyException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public LookupKeyException(String errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public LookupKeyException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    /**
     * Returns the live list, not a copy, so callers add parameters to the exception through it,
     * while the field itself can never be reassigned.
     */
    public List<String> getParameters() {
        return this.parameters;
    }

}
