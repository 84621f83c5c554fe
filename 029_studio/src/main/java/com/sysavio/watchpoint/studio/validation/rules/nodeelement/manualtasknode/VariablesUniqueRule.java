/*
 * Uniqueness rule for the variables of a manual task node. It turns the unique-name check off for
 * every node and supplies the node's variables as a new list.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement.manualtasknode;

import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.NodeVariablesUniqueRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Variable;

public class VariablesUniqueRule extends NodeVariablesUniqueRule<ManualTaskNode> {

	@Override
	protected boolean isValidatingUniqueName(ManualTaskNode target) {
		return false;
	}

	@Override
	protected List<Variable> getVariables(ManualTaskNode target) {
		List<Variable> variableList = new ArrayList<Variable>();
		List<WPVariable> variables = target.getVariables();
		// A null list from the node counts as no variables, so the result is empty rather than
		// null.
		if (variables != null)
			variableList.addAll(variables);
		return variableList;
	}	
}
