/*
 * Unchecked exception that only forwards an optional message and cause to RuntimeException, so
 * code can throw it without a throws clause.
 */
package com.ericsson.cms.search.exception;

public class PredicateValidateException extends RuntimeException {

	private static final long serialVersionUID = -8031802407175073332L;

	public PredicateValidateException() {
		super();
	}

	public PredicateValidateException(String message) {
		super(message);
	}

	public PredicateValidateException(Throwable cause) {
		super(cause);
	}

	public PredicateValidateException(String message, Throwable cause) {
		super(message, cause);
	}

}
