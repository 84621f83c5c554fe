/*
 * Validation rule that reports parallel transitions, meaning several transitions from one node
 * that lead to the same destination. validateRule counts transitions per getTo() value in a map.
 * validateParallelTransitions then emits one Error for each destination reached more than once,
 * passing the destination and the count as parameters.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Checks for parallel transitions for a node.
 * 
 */
public class NodeTransitionsParallelRule implements IValidationRule<NodeElement> {

    public List<ValidationMessage> validateRule(NodeElement nodeElement) {
        List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
        Map<String, Integer> destinations = new HashMap<String, Integer>();
        Transition[] transitions = nodeElement.getTransitions();
        if ( transitions != null ) {
            for (Transition transition : transitions) {
                String to = transition.getTo();
                Integer count = destinations.get(to);
                // The first occurrence stores 1 and later ones increment it; for example, targets
                // A, B, A give A=2 and B=1. A null destination is a valid HashMap key, so
                // transitions without a target are counted together as well.
                count = (count != null ? count+1 : 1 );
                destinations.put(to, count);
            }
        }
        // This runs even when transitions is null; the map is then empty and no message results.
        validateParallelTransitions(nodeElement, destinations, validationMessages);
        return validationMessages;
    }

    private void validateParallelTransitions(NodeElement nodeElement, Map<String, Integer> destinations, List<ValidationMessage> validationMessages) {
        ValidationMessageCode code = ValidationMessageCode.NODE_TRANSITIONS_PARALLEL;
        for (final String destination : destinations.keySet()) {
            Integer count = destinations.get(destination);
            if ( count.intValue() > 1 ) {
                List<String> parameters = new ArrayList<String>();
                parameters.add(destination);
                parameters.add(count.toString());
                ValidationMessage message = new ValidationMessage(nodeElement, ValidationMessageType.Error, code, parameters);
                validationMessages.add(message);
            }
        }
    }

}
