/*
 * Exception for a metadata document that could not be built or applied. The constructors without
 * an error code pass null for it. rollback = true makes an EJB container roll back the transaction
 * that is running when it is thrown.
 */
package com.sysavio.watchpoint.pmm.title;

import javax.ejb.ApplicationException;

/**
 * The metadata document of a title could not be built or applied.
 */
@ApplicationException(rollback = true)
public class TitleDocumentActionException extends TitleActionException {

    private static final long serialVersionUID = 1L;

    /**
     * Error code is null; use the form that takes a code to set one.
     */
    public TitleDocumentActionException(String message) {
        super(null, message);
    }

    public TitleDocumentActionException(String message, Throwable cause) {
        super(null, message, cause);
    }

    public TitleDocumentActionException(String errorCode, String message) {
        super(errorCode, message);
    }

    public TitleDocumentActionException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
