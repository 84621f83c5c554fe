package com.sysavio.watchpoint.studio.validation.rules.actionvariable;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.model.ActionVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * This rule validates the value of ActionVariable elements. The default rules currently checked are:
 *
 *  -. Required. Value cannot be empty if the ActionVariableConfiguration indicates it is required.
 *  -. This should be overridden to include specific rules for specific variable types.
 */
public class ActionVariableValueRule implements IValidationRule<ActionVariable>
{
	/**
	 * Returns a list that is possibly empty but never null.
	 */
	@Override
	public List<ValidationMessage> validateRule(ActionVariable target)
	{
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

		// Validate if required
		validateRequiredValue(target, messages);

		// If there is a value, lets run some more validation
		if (!isBlank(target.getElement().getValue())) {
			// Validate the value type
			validateVariableValue(target, messages);
		}

		return messages;
	}


	/**
	 * Validates if the ActionVariable has a value if it is marked as required.
	 * Will return a validation error in this case. 
	 * 
	 * @param target - our target ActionVariable
	 * @param messages - list of ValidationMessage objects containing messages, if any.
	 */
	protected void validateRequiredValue(ActionVariable target, List<ValidationMessage> messages)
	{	
		// A missing configuration counts as not required, so variables built with the one-argument
		// constructor never get this error.
		boolean valueRequired = target.getConfiguration() == null ? false : target.getConfiguration().isRequired();

		// Error if required and if the value is null or empty
		if ((valueRequired) && (isBlank(target.getElement().getValue()))) {
			ValidationMessageCode code = ValidationMessageCode.ACTION_VARIABLE_VALUE_BLANK;
			List<String> parameters = new ArrayList<String>();
			parameters.add(target.getElement().getName());
			// Attached to the owning node, which may be null when the variable was built without
			// one.
			messages.add(new ValidationMessage(target.getNode(), ValidationMessageType.Error, code, parameters));
		}
	}

	
	/**
	 * Validates the value based on it's type. This method needs to be overridden
	 * to include specific rules on a variable by variable basis. 
	 * 
	 * @param target - our target ActionVariable
	 * @param messages - list of ValidationMessage objects containing messages, if any.
	 */
	protected void validateVariableValue(ActionVariable target, List<ValidationMessage> messages)
	{		

	}	

	/**
	 * Utility method determining if a string is empty or not. Consider a string
	 * that is solely composed of a spaces to be empty.
	 */
	private boolean isBlank(String value)
	{
		// Whitespace-only values count as blank, so they fail the required check and skip type
		// validation.
		if ((value == null) || (value.trim().length() == 0)) {
			return true;
		}

		return false;
	}
	
}
