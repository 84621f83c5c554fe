/*
 * Validation rule that reports blank and duplicate names among a node's outgoing transitions.
 * validateRule walks the transitions once and builds a blank flag and a set of repeated names. It
 * then passes these to two helpers that append to the shared message list. The blank helper adds
 * at most one message for all blanks, and the duplicate helper adds one message per distinct
 * duplicated name. A null transition array yields no messages.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Checks for blank and duplicate transition names for a node.
 * 
 */
public class NodeTransitionNamesRule implements IValidationRule<NodeElement> {

    public List<ValidationMessage> validateRule(NodeElement nodeElement) {
        List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
        Transition[] transitions = nodeElement.getTransitions();
        if ( transitions != null ) {
            Set<String> uniqueNames = new HashSet<String>();
            Set<String> duplicateNames = new HashSet<String>();
            boolean hasBlanks = false;
            for (Transition transition : transitions) {
                String name = transition.getName();
                boolean blank = name == null || name.trim().length() == 0;
                // Blanks are only flagged, not counted, so three unnamed transitions still produce
                // a single NODE_TRANSITIONS_NO_LABEL message.
                hasBlanks |= blank;
                if ( !blank ) {
                    // Names are compared after trimming, so "next" and " next " count as
                    // duplicates.
                    name = name.trim();
                    if ( uniqueNames.contains(name) ) {
                        // Because this is a set, a name that appears three times is reported once,
                        // not twice.
                        duplicateNames.add(name);
                    }
                    else {
                        uniqueNames.add(name);
                    }
                }
            }
            validateBlankNames(nodeElement, hasBlanks, validationMessages);
            validateDuplicateNames(nodeElement, duplicateNames, validationMessages);
        }
        return validationMessages;
    }
    
    private void validateBlankNames(NodeElement nodeElement, boolean hasBlanks, List<ValidationMessage> validationMessages) {
        if ( hasBlanks ) {
            ValidationMessageCode code = ValidationMessageCode.NODE_TRANSITIONS_NO_LABEL;
            ValidationMessage message = new ValidationMessage(nodeElement, ValidationMessageType.Error, code);
            validationMessages.add(message);
        }
    }
    
    private void validateDuplicateNames(NodeElement nodeElement, Set<String> duplicateNames, List<ValidationMessage> validationMessages) {
        // HashSet iteration order is unspecified, so the order of duplicate-name messages may vary
        // between runs.
        for (String duplicateName : duplicateNames) {
            ValidationMessageCode code = ValidationMessageCode.NODE_TRANSITIONS_DUPLICATE_LABEL;
            List<String> parameters = new ArrayList<String>();
            parameters.add(duplicateName);
            ValidationMessage message = new ValidationMessage(nodeElement, ValidationMessageType.Error, code, parameters);
            validationMessages.add(message);
        }
    }
    
}
