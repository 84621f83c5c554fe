package com.sysavio.watchpoint.studio.validation.impl;

import java.util.HashMap;
import java.util.Map;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

/**
 * Gives the type (error, warning, notification) of a validation message code. Codes not mapped are errors.
 */
public class ValidationMessageCodeAndTypeMapper {

	private final Map<ValidationMessageCode, ValidationMessageType> types = new HashMap<ValidationMessageCode, ValidationMessageType>();

	public void setType(ValidationMessageCode code, ValidationMessageType type) {
		types.put(code, type);
	}

	public ValidationMessageType getType(ValidationMessageCode code) {
		ValidationMessageType type = types.get(code);
		return type != null ? type : ValidationMessageType.Error;
	}
}

