/*
 * Validation rule that reports one Error message with code NODE_DUEDATE_UNDEFINED when the
 * element's due date is missing, and returns an empty list otherwise.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks for existence of dueDate value on node.
 * 
 */
public class DueDateRequiredRule implements IValidationRule<IDueDateElement> {

    public List<ValidationMessage> validateRule(IDueDateElement target) {
        List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
        String value = target.getDueDate();
        // Null, empty and whitespace-only values all count as missing, so "  " trims to length 0
        // and fails just as null does; the message is attached to the target element itself.
        if (value == null || value.trim().length() == 0) {
            ValidationMessageCode code = ValidationMessageCode.NODE_DUEDATE_UNDEFINED;
            ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code);
            validationMessages.add(message);
        }
        return validationMessages;
    }

}
