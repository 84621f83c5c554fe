/*
 * Validates an action variable's value: a required value must not be blank, and a non-blank value
 * is then passed to validateVariableValue, which does nothing here so subclasses can add checks of
 * their own. Messages gather in one list that is always returned, possibly empty.
 */
package com.sysavio.watchpoint.studio.validation.rules.actionvariable;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;
import com.sysavio.watchpoint.studio.validation.model.ActionVariable;

import java.util.ArrayList;
import java.util.List;

public class ActionVariableValueRule extends ValidationRule<ActionVariable>
{
    @Override
    public List<ValidationMessage> validateRule(ActionVariable target)
    {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

        validateRequiredValue(target, messages);
        
        // Skipping blank values means a missing value yields at most the blank-value message, and
        // the value checks only ever see real text.
        if (!isBlank(target.getElement().getValue()))
        {
            validateVariableValue(target, messages);
        }
        
        return messages;
    }
    
    protected void validateRequiredValue(ActionVariable target, List<ValidationMessage> messages)
    {
        // With no configuration the value is treated as optional, so a blank value then yields no
        // message.
        boolean valueRequired = (target.getConfiguration() == null) ? false : target.getConfiguration().isRequired();
        
        if (valueRequired && isBlank(target.getElement().getValue()))
        {
            ValidationMessageCode code = ValidationMessageCode.ACTION_VARIABLE_VALUE_BLANK;
            
            List<String> parameters = new ArrayList<String>();
            parameters.add(target.getElement().getName());
            
            ValidationMessageAdder.getInstance().addValidationMessage(messages, target.getNode(), code, parameters);
        }
    }
    
    protected void validateVariableValue(ActionVariable target, List<ValidationMessage> messages)
    {
        //Nothing by default
    }
    
    private boolean isBlank(String value)
    {
        // Whitespace-only text counts as blank, since "  " trims to length 0.
        if (value == null || value.trim().length() == 0) return true;
        return false;
    }
}
