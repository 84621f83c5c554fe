package com.sysavio.metadatamanager.customfield;

/**
 * Exception to throw from the callback during a delete of a custom field
 * 
 *
 */
public class CustomFieldDeleteCallbackException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Default constructor
	 */
	public CustomFieldDeleteCallbackException() {
	}

	/**
	 * Constructor with a message
	 * 
	 * @param msg
	 */
	public CustomFieldDeleteCallbackException(String msg){
		// The message is the only detail callers get; saveGroups and deleteCustomFieldGroups log
		// it and rethrow the exception unchanged.
		super(msg);
	}

	/**
	 * Constructor with a message and its cause
	 */
	public CustomFieldDeleteCallbackException(String msg, Exception cause) {
		super(msg, cause);
	}

}
