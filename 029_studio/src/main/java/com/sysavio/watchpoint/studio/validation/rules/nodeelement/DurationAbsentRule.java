/*
 * Validation rule for nodes that must not carry durations. It adds one Error for a non-blank
 * duration and a separate Error for a non-blank task duration, so a node gets zero, one or two
 * messages.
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
 * Checks for absence of defined duration or taskduration for node.
 *  
 */
public class DurationAbsentRule implements IValidationRule<IDurationElement> {

    public List<ValidationMessage> validateRule(IDurationElement target) {
        List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
        if ( isNotBlank(target.getDuration()) ) {
            ValidationMessageCode code = ValidationMessageCode.NODE_DURATION_DEFINED;
            ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code);
            validationMessages.add(message);
        }
        // This check is independent of the duration check rather than an else branch, so a node
        // with both fields set yields two separate messages.
        if ( isNotBlank(target.getTaskDuration()) ) {
            ValidationMessageCode code = ValidationMessageCode.NODE_TASKDURATION_DEFINED;
            ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code);
            validationMessages.add(message);
        }
        return validationMessages;
    }
    
    private boolean isNotBlank(String value) {
        boolean notBlank = true;
        // Null and whitespace-only values count as blank, so a duration of "  " raises no message.
        if (value == null || value.trim().length() <= 0) {
            notBlank = false;
        }
        return notBlank;
    }

}
