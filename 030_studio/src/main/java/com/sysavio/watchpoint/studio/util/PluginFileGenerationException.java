package com.sysavio.watchpoint.studio.util;

/**
 * This class defines the generated exception that is thrown whenever there is an issue with creating a plugin instance in the studio (due to a bad or
 * missing configuration).
 * 
 */
public class PluginFileGenerationException extends Exception {

	/**
	 * Fixed serial version so serialised instances stay compatible.
	 */
	private static final long serialVersionUID = -7636098386717940854L;

	/**
	 * Constructs a new generated exception with {@code null} as its detail message. The cause is not initialized, and may subsequently be initialized by
	 * a call to {@link #initCause}.
	 */
	public PluginFileGenerationException() {
		// Message and cause are both null until set.
		super();
	}

	/**
	 * Constructs a new exception with the specified detail message and cause.
	 * <p>
	 * Note that the detail message associated with cause is not automatically incorporated into this exception's detail message.
	 * 
	 * @param message
	 *            the detail message (which is saved for later retrieval by the {@link #getMessage()} method).
	 * @param cause
	 *            the cause (which is saved for later retrieval by the {@link #getCause()} method). (A null value is permitted, and indicates that the
	 *            cause is nonexistent or unknown.)
	 */
	public PluginFileGenerationException(String message, Throwable cause) {
		// Used to wrap a lower-level failure while adding context.
		super(message, cause);
	}

	/**
	 * Constructs a new exception with the specified detail message. The cause is not initialized, and may subsequently be initialized by a call to
	 * {@link #initCause}.
	 * 
	 * @param msg
	 *            the detail message. The detail message is saved for later retrieval by the {@link #getMessage()} method.
	 */
	public PluginFileGenerationException(String msg) {
		super(msg);
	}

	/**
	 * Constructs a new exception with the specified cause and a detail message of <tt>(cause==null ? null : cause.toString())</tt> (which typically
	 * contains the class and detail message of <tt>cause</tt>). This constructor is useful for exceptions that are little more than wrappers for other
	 * throwables (for example, {@link java.security.PrivilegedActionException}).
	 * 
	 * @param cause
	 *            the cause (which is saved for later retrieval by the {@link #getCause()} method). (A <tt>null</tt> value is permitted, and indicates that
	 *            the cause is nonexistent or unknown.)
	 */
	public PluginFileGenerationException(Throwable cause) {
		// The message defaults to the cause's toString, or null when the cause is null.
		super(cause);
	}
}
