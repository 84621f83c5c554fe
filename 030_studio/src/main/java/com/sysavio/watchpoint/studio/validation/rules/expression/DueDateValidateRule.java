/*
 * Validates a due-date expression by handing it to DueDateExprValidator and wrapping the single
 * message it may report in a list.
 */
package com.sysavio.watchpoint.studio.validation.rules.expression;

import com.sysavio.watchpoint.studio.util.DueDateExprValidator;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.model.DueDateExpression;

import java.util.ArrayList;
import java.util.List;

public class DueDateValidateRule extends ValidationRule<DueDateExpression>
{
    @Override
    public List<ValidationMessage> validateRule(DueDateExpression target)
    {
        // Unlike ActionVariableValueRule, the result stays null both for a null target and when
        // the validator reports nothing; a list is created only to hold one message.
        List<ValidationMessage> messages = null;

        if (target == null) return messages;
        
        DueDateExprValidator ddeValidator = new DueDateExprValidator(target);
        
        ValidationMessage valMsg = ddeValidator.validate();
        
        if (valMsg != null)
        {
            messages = new ArrayList<ValidationMessage>();
            messages.add(valMsg);
        }

        return messages;
    }
}
