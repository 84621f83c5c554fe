/*
 * Checks the duration expression in a DurationExpression context through a new
 * DurationExprValidator, and wraps the one message it may return in a list, giving null rather
 * than an empty list when the expression raises nothing.
 */
package com.sysavio.watchpoint.studio.validation.rules.expression;

import com.sysavio.watchpoint.studio.util.DurationExprValidator;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.model.DurationExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * This rule validates duration expressions. Returns null when there is no message.
 */
public class DurationValidateRule implements IValidationRule<DurationExpression>
{
    @Override
    public List<ValidationMessage> validateRule(DurationExpression target)
    {
        List<ValidationMessage> messages = null;

        // A null context returns null at once, so the validator is never built with a null
        // context.
        if (target == null) {
            return messages;
        }

        ValidationMessage valMsg = new DurationExprValidator(target).validate();
        if (valMsg != null) {
            messages = new ArrayList<ValidationMessage>();
            messages.add(valMsg);
        }

        return messages;
    }
}
