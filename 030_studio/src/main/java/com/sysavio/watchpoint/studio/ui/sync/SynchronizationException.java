/*
 * An unchecked exception for synchronization failures that carries a message and, optionally, the
 * underlying cause.
 */
package com.sysavio.watchpoint.studio.ui.sync;

public class SynchronizationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SynchronizationException(String message) {
		super(message);
	}

	public SynchronizationException(String message, Throwable cause) {
		super(message, cause);
	}
}

