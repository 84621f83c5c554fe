/*
 * Checks the basic fields of a resource type: a required name of at most 50 characters, a required
 * two-character system id, a required connection type and an optional description of at most 256
 * characters. Each check runs regardless of the others' results and appends to the same list. The
 * returned messages therefore follow that order, with at most one entry per field.
 */
package com.sysavio.watchpoint.studio.validation.rules.resourcetype;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Validates the Basic Properties of the ResourceType object.
 */
public class BasicPropertiesRule extends ValidationRule<ResourceType> {
	// Using following regex to check if result for valid System Id is a String of characters that is
	//only alphanumeric characters AND has exactly 2 characters in length.
	private static final String SYSTEM_ID_REGEX = "^(\\p{Alnum}{2})$";

	public List<ValidationMessage> validateRule(ResourceType target) {
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

		validateName(target, messages);
		validateSystemId(target, messages);
		validateConnectionType(target, messages);
		validateDescription(target, messages);

		return messages;
	}

	private void validateName(ResourceType resourceType, List<ValidationMessage> messages) {
		String name = resourceType.getName();

		// Blank means null or only whitespace. The 50-character limit below counts the untrimmed
		// text, so padding alone can push a name over it.
		if (name == null || name.trim().length() == 0) {
			ValidationMessageAdder.getInstance().addValidationMessage(
					messages,
					resourceType,
					ValidationMessageCode.RESOURCE_TYPE_NAME_BLANK
			);
		}

		else if (name.length() > 50) {
			ValidationMessageAdder.getInstance().addValidationMessage(
					messages,
					resourceType,
					ValidationMessageCode.RESOURCE_TYPE_NAME_TOO_LONG
			);
		}
	}

	/**
	 * Pattern.matches compiles SYSTEM_ID_REGEX on every call and must match the whole untrimmed
	 * value, so "A1" passes while "A1 ", "A" and "A-" all give the invalid code. Without the
	 * Unicode flag, \p{Alnum} accepts only ASCII letters and digits.
	 */
	private void validateSystemId(ResourceType resourceType, List<ValidationMessage> messages) {
		String systemId = resourceType.getSystemId();

		if (systemId == null || systemId.trim().length() == 0) {
			ValidationMessageAdder.getInstance().addValidationMessage(
					messages,
					resourceType,
					ValidationMessageCode.RESOURCE_TYPE_SYSTEM_ID_BLANK
			);
		}

		//system id regex is checked only when string is not blank
		else if (!Pattern.matches(SYSTEM_ID_REGEX, systemId)) {
			ValidationMessageAdder.getInstance().addValidationMessage(
					messages,
					resourceType,
					ValidationMessageCode.RESOURCE_TYPE_SYSTEM_ID_INVALID
			);
		}
	}

	private void validateConnectionType(ResourceType resourceType, List<ValidationMessage> messages) {
		ConnectionType connectionType = resourceType.getConnectionType();

		// Only presence is checked here; any non-null ConnectionType value is accepted.
		if (connectionType == null) {
			ValidationMessageAdder.getInstance().addValidationMessage(
					messages,
					resourceType,
					ValidationMessageCode.RESOURCE_TYPE_CONNECTION_TYPE_BLANK
			);
		}
	}

	private void validateDescription(ResourceType resourceType, List<ValidationMessage> messages) {
		String description = resourceType.getDescription();

		// Null descriptions pass; only a non-null value longer than 256 characters is reported.
		if (description != null && description.length() > 256) {
			ValidationMessageAdder.getInstance().addValidationMessage(
					messages,
					resourceType,
					ValidationMessageCode.RESOURCE_TYPE_DESCRIPTION_TOO_LONG
			);
		}
	}
}
