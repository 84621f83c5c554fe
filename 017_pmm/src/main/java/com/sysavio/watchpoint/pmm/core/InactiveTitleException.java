/*
 * A title persistence exception whose error code is always READ_DELETED_TITLE_ERROR; both
 * constructors fix that code, so callers supply only a message and, optionally, a cause.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.watchpoint.pmm.title.TitlePersistenceErrorCodes;

public class InactiveTitleException extends TitlePersistenceException {
    private static final long serialVersionUID = 1L;

    public InactiveTitleException(final String message) {
        super(TitlePersistenceErrorCodes.READ_DELETED_TITLE_ERROR, message);
    }

    public InactiveTitleException(final String message, final Throwable cause) {
        super(TitlePersistenceErrorCodes.READ_DELETED_TITLE_ERROR, message, cause);
    }
}
