package com.sysavio.metadatamanager.exception;

/**
 * Exception indication that a search failed input validation.
 *
 */
public class SearchValidationException extends RuntimeException {

	
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param message The message which the application user will see
	 * 
	 */
	public SearchValidationException(String message) {
		// Unchecked, so search validation failures reach the caller without a throws clause.
		super(message);
	}

	/**
	 * A search value that failed its check, such as a date that could not be read.
	 */
	public SearchValidationException(Throwable cause) {
		super(cause.getMessage(), cause);
	}

}
