/*
 * Checked exception for specification failures, with constructors for a message, a cause, both, or
 * neither.
 */
package com.sysavio.watchpoint.pmm.title.conf;

public class SpecificationValidationException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible when the class is recompiled.
	 */
	private static final long serialVersionUID = 2096138864174413178L;
	
	public SpecificationValidationException() {
		super();			
	}
	
	public SpecificationValidationException(String message) {
		super(message);			
	}

	public SpecificationValidationException(Throwable cause) {
		super(cause);
	}

	public SpecificationValidationException(String message, Throwable cause) {
		super(message, cause);
	}
}
