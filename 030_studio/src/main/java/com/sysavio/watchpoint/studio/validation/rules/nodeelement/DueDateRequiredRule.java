/*
 * Validation rule that returns one NODE_DUEDATE_UNDEFINED message when the element's due date is
 * null, empty or whitespace only, and an empty list otherwise.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks that a due date element has a non-blank due date.
 */
public class DueDateRequiredRule extends ValidationRule<IDueDateElement>
{
	@Override
	public List<ValidationMessage> validateRule(IDueDateElement target)
	{
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		String dueDate = target.getDueDate();
		// Trimming makes a value such as "   " count as missing, the same as null.
		if (dueDate == null || dueDate.trim().length() == 0)
		{
			ValidationMessageCode code = ValidationMessageCode.NODE_DUEDATE_UNDEFINED;
			ValidationMessageAdder.getInstance().addValidationMessage(messages, target, code);
		}
		// The list is created fresh on each call, so the result is never null.
		return messages;
	}
}
