/*
 * Validation rule that requires both a duration and a task duration. Each one that is null or
 * blank adds its own Error message, so a node with neither gets two messages.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks for existence of duration and taskduration values for node.
 * 
 */
public class DurationRequiredRule implements IValidationRule<IDurationElement> {

    public List<ValidationMessage> validateRule(IDurationElement target) {
        List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
        if ( isNullOrBlank(target.getDuration()) ) {
            ValidationMessageCode code = ValidationMessageCode.NODE_DURATION_UNDEFINED;
            ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code);
            validationMessages.add(message);
        }
        // This is a separate if rather than an else-if, so a missing duration does not hide a
        // missing task duration.
        if ( isNullOrBlank(target.getTaskDuration()) ) {
            ValidationMessageCode code = ValidationMessageCode.NODE_TASKDURATION_UNDEFINED;
            ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code);
            validationMessages.add(message);
        }
        return validationMessages;
    }
    
    /**
     * Returns true for null, empty or whitespace-only input; for example " " trims to "" and is
     * treated as undefined.
     */
    private boolean isNullOrBlank(String value) {
        boolean nullOrBlank = false;
        if (value == null || value.trim().length() == 0) {
            nullOrBlank = true;
        }
        return nullOrBlank;
    }

}
