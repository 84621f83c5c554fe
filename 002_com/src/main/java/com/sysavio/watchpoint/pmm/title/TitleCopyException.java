/*
 * Exception for a failed title copy or overwrite. The two constructors without an error code pass
 * null as the code. rollback = true makes an EJB container roll back the current transaction when
 * it is thrown.
 */
package com.sysavio.watchpoint.pmm.title;

import javax.ejb.ApplicationException;

/**
 * A title could not be copied or overwritten from another.
 */
@ApplicationException(rollback = true)
public class TitleCopyException extends TitleActionException {

    private static final long serialVersionUID = 1L;

    /**
     * Error code is null here; use the two-argument code form to set one.
     */
    public TitleCopyException(String message) {
        super(null, message);
    }

    public TitleCopyException(String message, Throwable cause) {
        super(null, message, cause);
    }

    public TitleCopyException(String errorCode, String message) {
        super(errorCode, message);
    }

    public TitleCopyException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
