/*
 * Validation rule for the variables of a manual task node. All four name-check hooks return false
 * for every node. The node's variables are passed to the inherited checks as a new list.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement.manualtasknode;

import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.NodeVariablesRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Variable;

public class VariablesRule extends NodeVariablesRule<ManualTaskNode> {

	@Override
	protected boolean isValidatingNameValue(ManualTaskNode target) {
		return false;
	}

	@Override
	protected boolean isValidatingNameBlank(ManualTaskNode target) {
		return false;
	}

	@Override
	protected boolean isValidatingMappedNameBlank(ManualTaskNode target) {
		return false;
	}

	@Override
	protected boolean isValidatingBlankNames(ManualTaskNode target) {
		return false;
	}

	@Override
	protected List<Variable> getVariables(ManualTaskNode target) {
		// The copy turns List<WPVariable> into the List<Variable> the base class expects. A null
		// list from the node gives an empty list, never null.
		List<Variable> variableList = new ArrayList<Variable>();
		List<WPVariable> variables = target.getVariables();
		if (variables != null)
			variableList.addAll(variables);
		return variableList;
	}	
}
