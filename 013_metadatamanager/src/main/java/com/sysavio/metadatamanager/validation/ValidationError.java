package com.sysavio.metadatamanager.validation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One failure found by a validator: a code, the xpath of the element where it was found, the
 * fields it concerns and a message.
 */
public class ValidationError implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String errorCode;

	private final String errorLocation;

	private final List<String> errorFields;

	private final String message;

	public ValidationError(String errorCode, String errorLocation, List<String> errorFields, String message) {
		this.errorCode = errorCode;
		this.errorLocation = errorLocation;
		this.errorFields = errorFields != null ? errorFields : new ArrayList<String>();
		this.message = message;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorLocation() {
		return errorLocation;
	}

	public List<String> getErrorFields() {
		return errorFields;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return errorCode + " " + errorLocation + " " + errorFields + ": " + message;
	}
}
