/*
 * Variable rule for a start state. It turns off the blank-name and blank-mapped-name checks and
 * reads the variables from the controller of the start state's task.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement.startstate;

import com.sysavio.watchpoint.studio.validation.rules.nodeelement.NodeVariablesRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Task;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Validate additional variables for the start state
 *
 */
public class VariablesRule extends NodeVariablesRule<StartState> {

	@Override
	protected boolean isValidatingNameBlank(StartState target) {
		return false;
	}

	@Override
	protected boolean isValidatingMappedNameBlank(StartState target) {
		return false;
	}

	@Override
	protected List<Variable> getVariables(StartState target) {
		List<Variable> variableList = new ArrayList<Variable>();
		Task task = target.getTask();
		// The task, the controller or the variable array may each be null. Any missing link
		// returns an empty list, not null.
		Controller controller = task != null? task.getController() : null;
		Variable[] variables = controller != null? controller.getVariables() : null;
		if (variables == null)
			return variableList;
		for (Variable variable : variables)
			variableList.add(variable);
		return variableList;
	}
}
