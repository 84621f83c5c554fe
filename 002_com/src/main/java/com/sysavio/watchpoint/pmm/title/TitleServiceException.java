package com.sysavio.watchpoint.pmm.title;

import javax.ejb.ApplicationException;

import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;

/**
 * A title service could not do what was asked (for example register a file). The failure is
 * reported to the user as one validation message holding the exception's message.
 */
@ApplicationException(rollback = true)
public class TitleServiceException extends TitleActionException {

    private static final long serialVersionUID = 1L;

    public TitleServiceException(String errorCode, String message) {
        super(errorCode, message);
    }

    public TitleServiceException(String errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }

    public ValidationMessage getFailureMessage() {
        return new ValidationMessage(getMessage());
    }
}
