package com.sysavio.watchpoint.studio.service;

import java.util.List;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

/**
 * Thrown by a service when the element it was given does not pass validation; carries the validation messages.
 */
public class ServiceValidationException extends ServiceException {

	private static final long serialVersionUID = 1L;

	private final List<ValidationMessage> validationMessages;

	public ServiceValidationException(List<ValidationMessage> validationMessages) {
		super(ServiceErrorCode.GENERAL_VALIDATION_ERROR);
		this.validationMessages = validationMessages;
	}

	public ServiceValidationException(String message, List<ValidationMessage> validationMessages) {
		super(ServiceErrorCode.GENERAL_VALIDATION_ERROR, message);
		this.validationMessages = validationMessages;
	}

	public List<ValidationMessage> getValidationMessages() {
		return validationMessages;
	}
}

