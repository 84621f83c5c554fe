/*
 * Checks that a task node's action names a class, returning one error with the blank action class
 * code when it does not, and an empty list otherwise.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.AbstractTaskNode;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Action;

/**
 * This class validates that the action was specified.
 */
public class TaskNodeActionRequiredRule implements IValidationRule<AbstractTaskNode> {

    /**
     * {@inheritDoc}
     */
    public List<ValidationMessage> validateRule(AbstractTaskNode target) {
        List<ValidationMessage> result = new ArrayList<ValidationMessage>();

        Action action = target.getAction();
        // A null action becomes a null class name, so a node with no action and one whose class is
        // blank or whitespace, such as " ", produce the same error.
        String actionClass = (action != null) ? action.getClassName() : null;
        if(actionClass == null || actionClass.trim().length() == 0) {
            ValidationMessageCode messageCode = ValidationMessageCode.NODE_ACTION_CLASS_BLANK;
            result.add(new ValidationMessage(target, ValidationMessageType.Error, messageCode));
        }

        return result;
    }

}
