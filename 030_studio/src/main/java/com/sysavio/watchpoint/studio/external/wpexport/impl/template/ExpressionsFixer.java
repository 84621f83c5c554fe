package com.sysavio.watchpoint.studio.external.wpexport.impl.template;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.ui.model.LoopNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.util.ConvertExprUtility;

import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * @description: Converts the expressions of due dates, decisions, loops and 
 * transition conditions using <b>ConvertExprUtility</b>.
 */
public class ExpressionsFixer {

	/**
	 * <p>
	 * Iterates through the nodes of a container and converts their expressions.  
	 * Loop nodes and super state definitions are recursed into.<br>
	 * <br>
	 * Does nothing if the container has no node elements.
	 * </p>
	 * 
	 * @param container - The container to be fixed with new expressions and 
	 *        searched for additional containers.
	 */
	public static void fixExpressions( NodeElementContainer container ) {
		
		NodeElement[] childNodes = container.getNodeElements();
		// A container with no child array is left unchanged rather than failing in the loop below.
		if ( childNodes == null ) {
			return;
		}

		for( NodeElement node : childNodes ) {
			fixNodeExpressions( node, container );
		}		
	}
	
	private static void fixNodeExpressions(NodeElement nodeElement, NodeElementContainer container) {
		// Process current node
		fixTimeoutExpression(nodeElement);

		// Recurse into current node if necessary
		if (nodeElement instanceof Decision)
			fixDecisionExpression((Decision)nodeElement);
		else if (nodeElement instanceof LoopNode)
			fixLoopNodeExpression((LoopNode)nodeElement);
		else if (nodeElement instanceof NodeDefinition) {
			NodeDefinition nodeDefinition = (NodeDefinition)nodeElement;
			// Only super state definitions are searched further; other NodeDefinition types keep
			// their inner expressions as they are.
			if (nodeDefinition.getNodeType() == NodeDefinitionType.SuperState)
				fixExpressions(nodeDefinition);
		}
			
		// process transitions
		fixTransitionConditionExpression(nodeElement);
	}

	private static void fixTimeoutExpression(NodeElement nodeElement) {
		// Automatic task nodes keep their due date unconverted, even when they also carry one.
		if (nodeElement instanceof AutomaticTaskNode)
			return;
		
		if (!(nodeElement instanceof IDueDateElement))
			return;

		IDueDateElement timeoutElement = (IDueDateElement)nodeElement;
		String timeoutExpression = timeoutElement.getDueDate(); 
		if (timeoutExpression == null)
			return;

		// The trimmed text is what gets converted and stored, so leading and trailing spaces are
		// dropped from the saved due date.
		timeoutExpression = timeoutExpression.trim();
		if (timeoutExpression.length() <= 0)
			return;

		String newTimeoutExpression = 
				ConvertExprUtility.convertTimerExpression(timeoutExpression);
		timeoutElement.setDueDate(newTimeoutExpression);
	}

	private static void fixDecisionExpression(Decision decision) {
		String decisionExpression = decision.getExpression();
		if (decisionExpression == null)
			return;
		
		// An expression made only of whitespace is left as it is and is not replaced by a trimmed
		// or converted value.
		if (decisionExpression.trim().length() <= 0)
			return;
		
		String newDecisionExpression = 
				ConvertExprUtility.convertDecisionExpression(decisionExpression);
		decision.setExpression(newDecisionExpression);
	}

	private static void fixLoopNodeExpression(LoopNode loopNode) {
		// Fix loop expression
		String loopExpression = loopNode.getExpression();
		if (loopExpression != null) {
			if (loopExpression.trim().length() > 0) {
				String newLoopExpression = 
						ConvertExprUtility.convertDecisionExpression(loopExpression);
				loopNode.setExpression(newLoopExpression);
			}
		}
		
		// recurse into loop 
		fixExpressions(loopNode);
	}

	private static void fixTransitionConditionExpression(NodeElement nodeElement) {
		// process all condition transitions
		for (Transition transition : nodeElement.getTransitions()) {
			Condition condition = transition.getCondition();
			// A transition without a condition is skipped, the same as one whose condition has no
			// expression.
			String conditionExpress = condition != null ? 
					condition.getExpression() : null;  
			if (conditionExpress == null)
				continue;
			
			if (conditionExpress.trim().length() <= 0)
				continue;
			
			String newConditionExpress = 
					ConvertExprUtility.convertDecisionExpression(conditionExpress);
			condition.setExpression(newConditionExpress);
		}
	}
}
