package com.sysavio.watchpoint.pmm.util;

/**
 * Checked exception for an operation on stored data that is refused, for example deleting a
 * partner that still has jobs. The key names the message in the partner message bundle.
 */
public class DataOperationException extends Exception {

	private static final long serialVersionUID = -3357904772624651490L;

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
