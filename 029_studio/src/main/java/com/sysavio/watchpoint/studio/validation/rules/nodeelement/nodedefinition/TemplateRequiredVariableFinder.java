/*
 * Collects the variable names a node definition's template depends on into one HashSet, so
 * duplicates collapse and order is lost. A message node adds the mapped names of its outgoing
 * variables and the keys of its composite-key map. A super state is scanned child by child: nested
 * node definitions add plain variable names and the composite-key map values, and decisions add
 * the operands parsed from their expression and from each transition condition. Any other node
 * type yields an empty set.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement.nodedefinition;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.util.DecisionExprValidationUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * RequiredVariableFinder that finds for the node element template
 *
 *
 */
public class TemplateRequiredVariableFinder implements IRequiredVariableFinder {

	@Override
	public Set<String> getRequiredVariableNames(NodeDefinition target) {
		Set<String> variables = new HashSet<String>();
		if (target.getNodeType() == NodeDefinitionType.MessageNode) {
			getRequiredVariableNames(target, variables, false);
		} 
		else if (target.getNodeType() == NodeDefinitionType.SuperState) {
			// The cast assumes a super-state definition wraps a NodeElementContainer. A missing
			// node or child array returns the empty set.
			NodeElementContainer superState = (NodeElementContainer)target.getNode();
			if (superState == null)
				return variables;
			NodeElement[] nodeElements = superState.getNodeElements();
			if (nodeElements == null)
				return variables;
			for (NodeElement nodeElement : nodeElements) {
				// Children that are neither node definitions nor decisions add nothing.
				if (nodeElement instanceof NodeDefinition) {
					NodeDefinition nodeDef = (NodeDefinition) nodeElement;
					getRequiredVariableNames(nodeDef, variables, true);
				} else if (nodeElement instanceof Decision) {
					Decision decision = (Decision) nodeElement;
					getRequiredVariableNames(decision, variables);
				};
			}			
		}
		return variables;
	}
			
	/**
	 * Adds to the caller's set instead of returning one. The flag picks which side of each mapping
	 * counts: inside a super state, getName and the composite-key map values; otherwise,
	 * getMappedName and the map keys.
	 */
	private void getRequiredVariableNames(NodeDefinition target, Set<String> variables, boolean isVarUsedInsideSuperstate) {
		IMessageContainer incomingMsgContainer = (IMessageContainer)target.getNode();
		if (incomingMsgContainer == null)
			return;
		List<WPVariable> outgoingVariables = incomingMsgContainer.getOutgoingVariables();
		if (outgoingVariables != null) {
			for (WPVariable v : outgoingVariables) {
				String name;
				
				if (isVarUsedInsideSuperstate) {
					name = v.getName();
				}
				else {
					name = v.getMappedName();
				}
				
				// Null and whitespace-only names are skipped; for example, "  " trims to length 0
				// and is not added.
				if (name != null && name.trim().length() > 0)
					variables.add(name);
			}
		}
		Map<String, String> associatedKeys = incomingMsgContainer.getCompositeKeys();
		if (associatedKeys != null) {
			Collection<String> keys;
			if (isVarUsedInsideSuperstate) {
				keys = associatedKeys.values();
			}
			else {
				keys = associatedKeys.keySet();
			}
			for (String key : keys) {
				if (key != null && key.trim().length() > 0)
					variables.add(key);
			}	
		}
	}
	
	/**
	 * Reads the decision's own expression first, then each transition's condition. A transition
	 * with no condition passes null, which the string overload ignores.
	 */
	private void getRequiredVariableNames(Decision target, Set<String> variables) {
		String exprString = null;
		exprString = target.getExpression();
		getRequiredVariableNames(exprString, variables);
		Transition[] transitions = target.getTransitions();
		if (transitions == null)
			return;
		for (Transition transition : transitions) {
			Condition condition = transition.getCondition();
			exprString = condition != null ? condition.getExpression() : null;
			getRequiredVariableNames(exprString, variables);
		}
	}
	
	private void getRequiredVariableNames(String exprString, Set<String> variables) {
		if (exprString == null)
			return;
		if (exprString.trim().length() <= 0)
			return;
		// Only the operand strings are kept; the Integer keys of the returned map are dropped.
		Map<Integer, String> operands = DecisionExprValidationUtil.getOperands(exprString);
		if (operands == null)
			return;
		variables.addAll(operands.values());			
	}
	
	
}
