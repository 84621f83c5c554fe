/*
 * Unchecked base for title action failures, carrying an error code and a list of message
 * parameters alongside the usual message and cause.
 */
package com.sysavio.watchpoint.pmm.title;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.ApplicationException;

/**
 * As an EJB application exception it reaches the client unwrapped, and by default it does not
 * force a transaction rollback.
 */
@ApplicationException
public abstract class TitleActionException extends RuntimeException {

    private static final long serialVersionUID = 2405938728778340403L;

    private final String errorCode;
    /**
     * Starts empty, and the getter returns this same mutable list, so callers fill in parameters
     * by adding to it.
     */
    private final List<String> parameters = new ArrayList<>();

    public TitleActionException(String errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public TitleActionException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public TitleActionException(String errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public TitleActionException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public List<String> getParameters() {
        return parameters;
    }
}
