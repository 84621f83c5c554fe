package com.sysavio.watchpoint.pmm.title;

import javax.ejb.ApplicationException;

/**
 * A title could not be deleted, for example because an offer or a site still uses it.
 */
@ApplicationException(rollback = true)
public class TitleDeleteException extends TitleActionException {

    private static final long serialVersionUID = 1L;

    public TitleDeleteException(String message) {
        super(null, message);
    }

    public TitleDeleteException(String message, Throwable cause) {
        super(null, message, cause);
    }

    public TitleDeleteException(String errorCode, String message) {
        super(errorCode, message);
    }

    public TitleDeleteException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
