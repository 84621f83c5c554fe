package com.sysavio.watchpoint.communication.config;

/**
 * Failure of a message handler. The error code is sent back to the workflow engine in the nack.
 */
public class MessageHandlerException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    /** Without an error code: the nack then carries the default code. */
    public MessageHandlerException(String message) {
        this(null, message);
    }

    public MessageHandlerException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public MessageHandlerException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
