package com.sysavio.watchpoint.studio.validation.rules.actionvariable;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.model.ActionVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This rule validates the names of ActionVariable elements. The rules currently checked are:
 *
 *  -. Name cannot be empty
 *  -. Name must follow the validation rules (must begin with a letter, and must consist
       only of alphanumeric characters).
 */
public class ActionVariableNameRule implements IValidationRule<ActionVariable>
{
	// Our regular expression for validating variable names. Must take the following form:
	//
	// -. Starts with a letter
	// -. Consists of:
	//     - Letters
	//     - Digits (numbers)
	//
	// For eg:
	//   Junk, myActionName, myName123, my123NAME
	//
	private static final String VALID_TAG_NAME_REGEX = "[a-zA-Z]\\p{Alnum}*";

	/**
	 * Returns an empty list, never null, when the name is valid.
	 */
	@Override
	public List<ValidationMessage> validateRule(ActionVariable target)
	{
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

		// This check must run first; validateNameValue repeats the blank test so that a blank name
		// yields one error, not two.
		validateBlankName(target, messages);
		validateNameValue(target, messages);

		return messages;
	}


	/**
	 * Validates if the name is blank. Will return a validation error in this case.
	 * 
	 * @param target - our target ActionVariable
	 * @param messages - list of ValidationMessage objects containing messages, if any.
	 */
	private void validateBlankName(ActionVariable target, List<ValidationMessage> messages)
	{		
		// Error if the name is null or empty
		if (isBlank(target.getElement().getName())) {
			// Reported against the element itself, not the owning node, so it works even when the
			// node is null.
			ValidationMessageCode code = ValidationMessageCode.ACTION_VARIABLE_NAME_BLANK;
			messages.add(new ValidationMessage(target.getElement(), ValidationMessageType.Error, code));
		}
	}

	
	/**
	 * Validates if the name matches our valid regular expression. This only
	 * occurs if the name validates properly (is not blank).
	 * 
	 * @param target - our target ActionVariable
	 * @param messages - list of ValidationMessage objects containing messages, if any.
	 */
	private void validateNameValue(ActionVariable target, List<ValidationMessage> messages)
	{		
		// We'll bail out if the variable's name didn't validate
		if (isBlank(target.getElement().getName())) {
			// Skipping here keeps a blank name from also being reported as an invalid name.
			return;
		}

		// Validate the name itself
		if (!Pattern.matches(VALID_TAG_NAME_REGEX, target.getElement().getName())) {
			// For example "my_name" or "1abc" fail; "abc1" passes. The whole string must match,
			// and surrounding spaces are not trimmed, so " abc" fails.
			ValidationMessageCode code = ValidationMessageCode.ACTION_VARIABLE_NAME_INVALID;
			List<String> parameters = new ArrayList<String>();
			// The raw name, without trimming, is passed as the message parameter.
			parameters.add(target.getElement().getName());
			messages.add(new ValidationMessage(target.getElement(), ValidationMessageType.Error, code, parameters));
		}
	}	

	/**
	 * Utility method determining if a string is empty or not. Consider a string
	 * that is solely composed of a spaces to be empty.
	 */
	private boolean isBlank(String value)
	{
		// For example null, "" and "   " all count as blank.
		if ((value == null) || (value.trim().length() == 0)) {
			return true;
		}

		return false;
	}

}
