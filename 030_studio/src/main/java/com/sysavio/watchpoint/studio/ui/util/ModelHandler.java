package com.sysavio.watchpoint.studio.ui.util;

import com.sysavio.watchpoint.studio.ui.model.SemanticElementConstants;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import java.util.ArrayList;
import java.util.List;
import org.jbpm.gd.jpdl.model.ProcessState;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Reads and changes the variables of start states and process states.
 */
public class ModelHandler {

	/** the variables of a start state's task, in order; empty when it has none */
	public static List<WPVariable> getStartStateVariables(StartState startState) {
		List<WPVariable> variables = new ArrayList<WPVariable>();
		if (startState != null && startState.getTask() != null && startState.getTask().getController() != null) {
			for (Variable variable : startState.getTask().getController().getVariables()) {
				variables.add((WPVariable) variable);
			}
		}
		return variables;
	}

	/** the start state's variables that have a name */
	public static List<WPVariable> getStartStateValidVariables(StartState startState) {
		List<WPVariable> variables = new ArrayList<WPVariable>();
		for (WPVariable variable : getStartStateVariables(startState)) {
			if (variable.getName() != null && variable.getName().trim().length() > 0) {
				variables.add(variable);
			}
		}
		return variables;
	}

	/** the start state's variable of the given name, or null */
	public static WPVariable getStartStateVariable(StartState startState, String name) {
		for (WPVariable variable : getStartStateVariables(startState)) {
			if (name != null && name.equals(variable.getName())) {
				return variable;
			}
		}
		return null;
	}

	/** adds a variable of the given name, mapped to the same name, to a process state */
	public static WPVariable addEmptyVariableToProcessState(ProcessState processState, String name) {
		WPVariable variable = (WPVariable) processState.getFactory().createById(SemanticElementConstants.VARIABLE_SEID);
		variable.setName(name);
		variable.setMappedName(name);
		processState.addVariable(variable);
		return variable;
	}
}

