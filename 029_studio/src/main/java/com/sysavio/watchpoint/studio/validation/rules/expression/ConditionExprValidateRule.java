package com.sysavio.watchpoint.studio.validation.rules.expression;

import com.sysavio.watchpoint.studio.util.DecisionExprValidationUtil;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.model.ConditionExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * This rule validates condition expressions. Returns null when there is no message.
 */
public class ConditionExprValidateRule implements IValidationRule<ConditionExpression>
{
	/**
	 * Returns null rather than an empty list when the expression is valid, so callers must check
	 * for null.
	 */
	@Override
	public List<ValidationMessage> validateRule(ConditionExpression target)
	{
		List<ValidationMessage> messages = null;

		// At most one message is produced per expression.
		ValidationMessage valMsg = DecisionExprValidationUtil.validateConditionExpr(target);
		if (valMsg != null) {
		    messages = new ArrayList<ValidationMessage>();
		    messages.add(valMsg);
		}

		return messages;
	}

}
