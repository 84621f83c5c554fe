package com.sysavio.watchpoint.pmm.util;

/**
 * A partner or service operation that the stored data does not allow. The key names the message
 * the user is shown.
 */
public class DataOperationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String messageKey;

    public DataOperationException(String message) {
        this(message, null);
    }

    public DataOperationException(String message, String messageKey) {
        super(message);
        this.messageKey = messageKey;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
