package com.sysavio.watchpoint.studio.application;

/**
 * Custom runtime exception to account for problems related to the Studio
 * application that prevent it from continuing to run. This typically indicates
 * a corrupted application, its deployment, or its runtime environment and may
 * require a system adminstrator to correct.
 * 
 * This unchecked exception should never be caught programmatically, but should
 * be reported to administrators and cause an application shutdown.
 * 
 */
public class StudioRuntimeException extends RuntimeException {

	/**
	 * Default constructor.
	 */
	public StudioRuntimeException() {
		// There is no message and no cause here, so a report built from this exception carries
		// only its type.
		super();
	}

	/**
	 * Constructor capturing the exception reason.
	 * 
	 * @param message
	 *            the exception message
	 */
	public StudioRuntimeException(String message) {
		super(message);
	}

	/**
	 * Constructor capturing the root cause of the exception.
	 * 
	 * @param cause
	 *            the exception cause
	 */
	public StudioRuntimeException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor capturing the exception reason and root cause.
	 * 
	 * @param message
	 *            the exception message
	 * @param cause
	 *            the exception cause
	 */
	public StudioRuntimeException(String message, Throwable cause) {
		// Keep the original cause attached so the administrator reporting this failure can see the
		// underlying problem.
		super(message, cause);
	}
	
	/** Generated serial version UID for serializable class. */
	private static final long serialVersionUID = -4742936019568051753L;

}
