/*
 * Flags conditions placed on transitions that leave a node which is not a decision. validateRule
 * walks the node's outgoing transitions and hands each one to validateCondition, which adds one
 * error per offending transition to the shared result list.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * The class that validates the conditions of the transitions.
 */
public class TransitionsConditionRule implements IValidationRule<NodeElement> {

    /**
     * {@inheritDoc}
     */
    public List<ValidationMessage> validateRule(NodeElement target) {
        List<ValidationMessage> result = new ArrayList<ValidationMessage>();

        Transition[] transitions = target.getTransitions();
        // A node with a null transitions array produces no messages.
        if(transitions != null) {
            for (Transition transition : transitions) {
                validateCondition(target, transition, result);
            }
        }

        return result;
    }

    /**
     * Validates a condition.
     * @param target The node.
     * @param transition The current transition.
     * @param result The validation result.
     */
    private void validateCondition(NodeElement target, Transition transition, List<ValidationMessage> result) {

        // Null entries in the array are tolerated and treated as having no condition.
        Condition condition = (transition != null) ? transition.getCondition() : null;

        // Any condition object counts, even one with an empty expression; on a decision,
        // conditions are not checked here.
        if(!(target instanceof Decision) && condition != null) {

            ValidationMessageCode messageCode = ValidationMessageCode.TRANSITION_CONDITION_NOT_FROM_DECISION;
            List<String> parameters = new ArrayList<String>();
            parameters.add( target.getName() );
            // The message is attached to the transition rather than the node, and carries the
            // source node's name as its only parameter.
            result.add(new ValidationMessage(transition, ValidationMessageType.Error, messageCode, parameters));
        }
    }

}
