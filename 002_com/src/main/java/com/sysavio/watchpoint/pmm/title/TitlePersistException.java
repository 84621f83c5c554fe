/*
 * Exception raised when a persist callback refuses a save. The forms without an error code pass
 * null for it. rollback = true makes an EJB container roll back the current transaction, so the
 * refused save is not committed.
 */
package com.sysavio.watchpoint.pmm.title;

import javax.ejb.ApplicationException;

/**
 * A title persist callback refused or failed to handle a save.
 */
@ApplicationException(rollback = true)
public class TitlePersistException extends TitleActionException {

    private static final long serialVersionUID = 1L;

    /**
     * Error code is null for this form.
     */
    public TitlePersistException(String message) {
        super(null, message);
    }

    public TitlePersistException(String message, Throwable cause) {
        super(null, message, cause);
    }

    public TitlePersistException(String errorCode, String message) {
        super(errorCode, message);
    }

    public TitlePersistException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
