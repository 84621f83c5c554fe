package com.sysavio.watchpoint.studio.usermgmt;

/**
 * Exception raised when user management operations fail.
 */
public class UserManagementException extends Exception {

    /** UID. */
    private static final long serialVersionUID = -6552339640558056748L;

    /**
     * Default constructor.
     */
    public UserManagementException() {
        // The four constructors mirror those of Exception, so a cause can be chained with or
        // without a message.
        super();
    }

    /**
     * @param msg the detail message
     */
    public UserManagementException(String msg) {
        super(msg);
    }

    /**
     * @param reason the cause
     */
    public UserManagementException(Throwable reason) {
        super(reason);
    }

    /**
     * @param msg the detail message
     * @param reason the cause
     */
    public UserManagementException(String msg, Throwable reason) {
        super(msg, reason);
    }

}
