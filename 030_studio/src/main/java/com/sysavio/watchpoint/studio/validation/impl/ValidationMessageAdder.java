/*
 * Builds validation messages whose type the code-to-type mapper supplies and, in the add variants,
 * appends each to the caller's list. The shorter overloads pass null parameters to the longer
 * ones.
 */
package com.sysavio.watchpoint.studio.validation.impl;

import java.util.List;
import com.sysavio.watchpoint.studio.validation.IValidationMessageAdder;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;

/**
 * Creates validation messages for the validation rules, with the type that the code maps to, and adds them to a
 * list of messages.
 */
public class ValidationMessageAdder implements IValidationMessageAdder {

	/**
	 * The shared instance gets a new mapper that nothing can reach afterwards, so with no types
	 * set, every message it creates is typed Error.
	 */
	private static final ValidationMessageAdder INSTANCE = new ValidationMessageAdder(new ValidationMessageCodeAndTypeMapper());

	private final ValidationMessageCodeAndTypeMapper typeMapper;

	public ValidationMessageAdder(ValidationMessageCodeAndTypeMapper typeMapper) {
		this.typeMapper = typeMapper;
	}

	public static ValidationMessageAdder getInstance() {
		return INSTANCE;
	}

	public ValidationMessage addValidationMessage(List<ValidationMessage> messages, Object element, ValidationMessageCode code) {
		return addValidationMessage(messages, element, code, null);
	}

	/**
	 * The message is built before it is appended and is then returned, so the caller can keep what
	 * went into the list. A null list fails only after the message exists.
	 */
	public ValidationMessage addValidationMessage(List<ValidationMessage> messages, Object element, ValidationMessageCode code, List<String> params) {
		ValidationMessage message = createValidationMessage(element, code, params);
		messages.add(message);
		return message;
	}

	public ValidationMessage createValidationMessage(Object element, ValidationMessageCode code) {
		return createValidationMessage(element, code, null);
	}

	/**
	 * The type is looked up on every call, so changes to the mapper after construction affect
	 * later messages.
	 */
	public ValidationMessage createValidationMessage(Object element, ValidationMessageCode code, List<String> parameter) {
		return new ValidationMessage(element, typeMapper.getType(code), code, parameter);
	}
}

