/*
 * Validation rule that reports one Error message with code NODE_NAME_BLANK when a node's name is
 * null, empty or only whitespace; any other name passes.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * Checks the value of a node name.
 * 
 */
public class NodeNameRule implements IValidationRule<NodeElement> {

    public List<ValidationMessage> validateRule(NodeElement target) {
        List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
        String nodeName = target.getName();
        // The name is trimmed only for this test, so a name like " a " passes here and its content
        // is not checked further.
        if ( nodeName == null || nodeName.trim().length() == 0 ) {
            ValidationMessageCode code = ValidationMessageCode.NODE_NAME_BLANK;
            ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code);
            validationMessages.add(message);
        }
        return validationMessages;
    }

}
