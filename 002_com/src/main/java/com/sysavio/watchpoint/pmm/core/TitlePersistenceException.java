package com.sysavio.watchpoint.pmm.core;

import javax.ejb.ApplicationException;

import com.sysavio.watchpoint.pmm.title.TitleActionException;

/**
 * A failure to store, load or roll back a title. The error code is one of
 * {@link com.sysavio.watchpoint.pmm.title.TitlePersistenceErrorCodes}; the parameters are values
 * for the message (for example the title id).
 */
@ApplicationException(rollback = true)
public class TitlePersistenceException extends TitleActionException {

    private static final long serialVersionUID = -1938453761630148023L;

    public TitlePersistenceException(String message) {
        super(null, message);
    }

    public TitlePersistenceException(String message, Throwable cause) {
        super(null, message, cause);
    }

    public TitlePersistenceException(String errorCode, String message) {
        super(errorCode, message);
    }

    public TitlePersistenceException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
