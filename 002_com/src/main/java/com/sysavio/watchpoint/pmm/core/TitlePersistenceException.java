package com.sysavio.watchpoint.pmm.core;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.ApplicationException;

/**
 * A failure to store, load or roll back a title. The error code is one of
 * {@link com.sysavio.watchpoint.pmm.title.TitlePersistenceErrorCodes}; the parameters are values
 * for the message (for example the title id).
 */
@ApplicationException(rollback = true)
public class TitlePersistenceException extends RuntimeException {

    private static final long serialVersionUID = -1938453761630148023L;

    private String errorCode;

    private final List<String> parameters = new ArrayList<String>();

    public TitlePersistenceException(String message) {
        super(message);
    }

    public TitlePersistenceException(String message, Throwable cause) {
        super(message, cause);
    }

    public TitlePersistenceException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public TitlePersistenceException(String errorCode, String message, Throwable cause) {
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
