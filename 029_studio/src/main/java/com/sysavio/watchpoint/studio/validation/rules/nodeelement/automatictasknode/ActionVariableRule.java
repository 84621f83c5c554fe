package com.sysavio.watchpoint.studio.validation.rules.nodeelement.automatictasknode;

import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.Action;

/**
 * This class verifies that the variables of the action
 * have a name.
 */
public class ActionVariableRule implements IValidationRule<AutomaticTaskNode> {

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ValidationMessage> validateRule(AutomaticTaskNode target) {
        List<ValidationMessage> result = new ArrayList<ValidationMessage>();
        
        Action action = target.getAction();
        // With no action, or no generic elements, nothing is checked and the result is empty.
        GenericElement[] variables = ((action != null) ? action.getGenericElements() : null);
        if (variables != null) {
            boolean blankNames = false;
            Set<String> names = new HashSet<String>();
            Set<String> duplicateNames = new HashSet<String>();
            for (GenericElement variable : variables) {
                String name = variable.getName();
                // Names are trimmed first, so whitespace-only names count as blank and " x"
                // duplicates "x".
                if (name != null) name = name.trim();
                if (name == null || name.length() == 0) {
                    // Blank names are only flagged, not counted: any number of them yields a
                    // single message.
                    blankNames = true;
                } else {
                    // Verify duplicates.
                    if (!names.contains(name)) {
                        names.add(name);
                    } else {
                        // A name repeated three times is added once, so it is reported once.
                        duplicateNames.add(name);
                    }
                }
            }
            // The blank-name message, if any, always precedes the duplicate messages.
            validateBlankNames(target, blankNames, result);
            validateDuplicateNames(target, duplicateNames, result);
        }

        return result;
    }

    /**
     * Validates the blank action variable names.
     * @param target The node.
     * @param blankNames Whether or not variable names are blank.
     * @param result The validation result.
     */
    private void validateBlankNames(AutomaticTaskNode target, boolean blankNames, List<ValidationMessage> result) {
        if (blankNames) {
            ValidationMessageCode messageCode = ValidationMessageCode.NODE_ACTION_VARIABLES_BLANK_NAMES;
            result.add(new ValidationMessage(target, ValidationMessageType.Error, messageCode));
        }
    }

    /**
     * Validates the duplicate action variable names.
     * @param target The node.
     * @param duplicateNames The duplicated variable names.
     * @param result The validation result.
     */
    private void validateDuplicateNames(AutomaticTaskNode target, Set<String> duplicateNames, List<ValidationMessage> result) {
        for (String duplicateName : duplicateNames) {
            ValidationMessageCode messageCode = ValidationMessageCode.NODE_ACTION_VARIABLES_DUPLICATE_NAMES;
            List<String> parameters = new ArrayList<String>();
            parameters.add(duplicateName);
            result.add(new ValidationMessage(target, ValidationMessageType.Error, messageCode, parameters));
        }
    }

}
