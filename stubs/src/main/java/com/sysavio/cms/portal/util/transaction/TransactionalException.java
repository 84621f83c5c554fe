/* Stand-in for the portal's unchecked wrapper of a failure inside a transactional method. */
package com.sysavio.cms.portal.util.transaction;

public class TransactionalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TransactionalException(Throwable cause) {
        super(cause);
    }
}
