/*
 * Checks that a decision is configured in exactly one place: an expression on the node itself, or
 * conditions on its outgoing transitions. validateRule scans both places into two flags.
 * validateConfiguration then reports configuration that is duplicated or missing. Only when the
 * transitions alone carry configuration does validateTransitionConfiguration require a non-blank
 * condition on every transition.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement.decision;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Decision Configuration Rule
 *
 */
public class DecisionConfigurationRule extends ValidationRule<Decision>
{	
	
	@Override
	public List<ValidationMessage> validateRule(Decision node)
	{
		List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
		boolean configuredAtNode = false;
		boolean configuredAtTransition = false;
		
		String decisionExpression = node.getExpression();
		// Any non-null node expression counts as configuration here, even a blank one.
		configuredAtNode = (decisionExpression != null);
		
		Transition[] decisionTransitions = node.getTransitions();
		if (decisionTransitions != null)
		{
			for (Transition transition : decisionTransitions)
			{				
				Condition decisionCondition = transition.getCondition();
				decisionExpression = (decisionCondition != null) ? decisionCondition.getExpression() : null;
				// A single transition with a non-null condition expression is enough to set the
				// flag. A blank expression counts as configured here but as missing in
				// validateTransitionConfiguration.
				configuredAtTransition = configuredAtTransition || (decisionExpression != null);
			}
		}
		
		validateConfiguration(node, configuredAtNode, configuredAtTransition, validationMessages);

		// For example, a decision with no node expression and three transitions, two of them with
		// conditions, gets one NODE_TRANSITION_CONDITION_MISSING message for the third transition.
		if (configuredAtTransition && (!configuredAtNode))
		{			
			validateTransitionConfiguration(node, validationMessages);
		}
		
		return validationMessages;
	}


	private void validateConfiguration(Decision node, boolean configuredAtNode, boolean configuredAtTransition, List<ValidationMessage> msgs)
	{
		// Equal flags mean either both places are set, which gives DUPLICATED, or neither is,
		// which gives MISSING. A node expression plus one transition condition is reported as
		// duplicated.
		if (configuredAtNode == configuredAtTransition)
		{
			ValidationMessageCode notConfiguredCode = (configuredAtNode) ?
					ValidationMessageCode.NODE_DECISION_CONFIGURATION_DUPLICATED : ValidationMessageCode.NODE_DECISION_CONFIGURATION_MISSING;
			ValidationMessageAdder.getInstance().addValidationMessage(msgs, node, notConfiguredCode);
		}
	}
	
	private void validateTransitionConfiguration(Decision node, List<ValidationMessage> msgs)
	{
		// getTransitions is non-null here, because configuredAtTransition can only be true if the
		// scan loop in validateRule ran.
		for (Transition transition : node.getTransitions())
		{		
			Condition condition = transition.getCondition();
			String expression = (condition != null) ? condition.getExpression() : null;
			if (expression == null || expression.trim().length() == 0)
			{	
				ValidationMessageCode errorCode = ValidationMessageCode.NODE_TRANSITION_CONDITION_MISSING;
				List<String> params = new ArrayList<String>();
				params.add(node.getName());
				// The message is attached to the transition, but its parameter is the name of the
				// owning decision.
				ValidationMessageAdder.getInstance().addValidationMessage(msgs, transition, errorCode, params);
			}
		}
	}

}
