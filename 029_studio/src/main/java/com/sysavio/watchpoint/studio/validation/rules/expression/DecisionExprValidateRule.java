package com.sysavio.watchpoint.studio.validation.rules.expression;

import com.sysavio.watchpoint.studio.util.DecisionExprValidationUtil;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;
import com.sysavio.watchpoint.studio.validation.model.DecisionExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * This rule validates Decision expressions. Returns null when there is no message.
 */
public class DecisionExprValidateRule implements IValidationRule<DecisionExpression>
{
	/**
	 * Returns null rather than an empty list when the decision is valid.
	 */
	@Override
	public List<ValidationMessage> validateRule(DecisionExpression target)
	{
		List<ValidationMessage> messages = null;

        // At most one message is produced for the decision.
        Object[] result = DecisionExprValidationUtil.validateDecisionExpr(target);
        // the result names the element, the message code and, where there are any, the parameters
        @SuppressWarnings("unchecked")
        ValidationMessage valMsg = result == null ? null : ValidationMessageAdder.getInstance().createValidationMessage(
                result[0], (ValidationMessageCode) result[1], result.length > 2 ? (List<String>) result[2] : null);
        if (valMsg != null) {
            messages = new ArrayList<ValidationMessage>();
            messages.add(valMsg);
        }

		return messages;
	}

}
