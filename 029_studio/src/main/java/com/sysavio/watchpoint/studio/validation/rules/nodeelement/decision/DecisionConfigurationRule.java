/*
 * Checks that a decision gets its routing from exactly one place: an expression on the node
 * itself, or conditions on its outgoing transitions. validateRule first records which of the two
 * are present, and validateConfiguration then reports when both or neither are. Only when the
 * transitions alone carry conditions does validateTransitionConfiguration require every transition
 * to have one.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement.decision;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * The class that validates the configuration of the decision.
 */
public class DecisionConfigurationRule implements IValidationRule<Decision> {

    /**
     * {@inheritDoc}
     */
    public List<ValidationMessage> validateRule(Decision target) {
        List<ValidationMessage> result = new ArrayList<ValidationMessage>();
        
        boolean nodeCondition = false;
        boolean transitionCondition = false;
        
        String expression = target.getExpression();
        // Only null means absent, so an empty expression on the node still counts as a node
        // condition.
        nodeCondition = (expression != null);
        
        Transition[] transitions = target.getTransitions();
        if(transitions != null) {
            for (Transition transition : transitions) {
                Condition condition = transition.getCondition();
                expression = ((condition != null) ? condition.getExpression() : null);
                // One transition with a non-null expression is enough to set the flag; the loop
                // runs to the end, but later transitions cannot clear it.
                if (expression != null) {
                    transitionCondition = true;
                }
            }
        }

        validateConfiguration(target, nodeCondition, transitionCondition, result);
        // Example: a node with no expression and three transitions, two of which have expressions,
        // gives flags false and true, so there is no configuration error and the check below
        // reports the third transition.
        if (transitionCondition && !nodeCondition) {
            validateTransitionConfiguration(target, result);
        }

        return result;
    }

    /**
     * Validates the decision configuration.
     * @param target The node.
     * @param nodeCondition Condition defined in the node.
     * @param transitionCondition Condition defined in the transitions.
     * @param result The validation result.
     */
    private void validateConfiguration(Decision target, boolean nodeCondition, boolean transitionCondition, List<ValidationMessage> result) {
        
        // Equal flags mean an error: both true gives the duplicated code, and both false gives the
        // missing code.
        boolean validationFailed = (nodeCondition == transitionCondition);
        
        if (validationFailed) {
            ValidationMessageCode messageCode = (nodeCondition) ? 
                    ValidationMessageCode.NODE_DECISION_CONFIGURATION_DUPLICATED :
                    ValidationMessageCode.NODE_DECISION_CONFIGURATION_MISSING;

            result.add(new ValidationMessage(target, ValidationMessageType.Error, messageCode));
        }

    }

    /**
     * Verifies that the conditions are defined in the transitions.
     */
    private void validateTransitionConfiguration(Decision target, List<ValidationMessage> result) {
        
        // This is reached only after the earlier loop found a condition, so getTransitions
        // returned a non-null array at that point.
        for (Transition transition : target.getTransitions()) {
            // Verifies that the condition was defined in the transition.
            Condition condition = transition.getCondition();
            String expression = (condition != null) ? condition.getExpression() : null;
            // Unlike the flag test, this check trims, so a transition whose expression is "" or
            // whitespace sets the flag but is still reported as missing.
            if (expression == null || expression.trim().length() == 0) {
                ValidationMessageCode messageCode = ValidationMessageCode.NODE_TRANSITION_CONDITION_MISSING;
                List<String> parameters = new ArrayList<String>();
                parameters.add( target.getName() );
                // Each message is attached to the offending transition and names the decision node
                // as its parameter.
                result.add(new ValidationMessage(transition, ValidationMessageType.Error, messageCode, parameters));
            }
        }

    }

}
