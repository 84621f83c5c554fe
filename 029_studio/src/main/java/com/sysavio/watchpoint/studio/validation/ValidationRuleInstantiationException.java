package com.sysavio.watchpoint.studio.validation;

/**
 * Exception thrown by the ValidatorFactory when a validation rule cannot be created from a String class name.
 *
 */
public class ValidationRuleInstantiationException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible while the class shape is unchanged.
	 */
	private static final long serialVersionUID = -7719898024185898706L;

    /**
     * Constructors mirror those of Exception; the cause form is used to wrap reflection failures.
     */
    public ValidationRuleInstantiationException() {
        super();
    }

	public ValidationRuleInstantiationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ValidationRuleInstantiationException(String message) {
		super(message);
	}

	public ValidationRuleInstantiationException(Throwable cause) {
		super(cause);
	}
	
}
