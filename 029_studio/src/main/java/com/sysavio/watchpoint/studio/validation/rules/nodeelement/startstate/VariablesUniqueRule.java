/*
 * Uniqueness rule for a start state. It keeps the inherited checks and only supplies the variables
 * reached through the start state's task and its controller.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement.startstate;

import com.sysavio.watchpoint.studio.validation.rules.nodeelement.NodeVariablesUniqueRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Task;
import org.jbpm.gd.jpdl.model.Variable;

public class VariablesUniqueRule extends NodeVariablesUniqueRule<StartState> {

	@Override
	protected List<Variable> getVariables(StartState target) {
		List<Variable> variableList = new ArrayList<Variable>();
		Task task = target.getTask();
		// A missing task, controller or variable array gives an empty list.
		Controller controller = task != null? task.getController() : null;
		Variable[] variables = controller != null? controller.getVariables() : null;
		if (variables == null)
			return variableList;
		for (Variable variable : variables)
			variableList.add(variable);
		return variableList;
	}
}
