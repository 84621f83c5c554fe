/*
 * Simulates nodes that write variables by evaluating BeanShell scripts held in the node's
 * simulation data. simulate runs executeScript for each writable variable that has a non-blank
 * script and gathers the results. It writes all values to the execution context only after every
 * script has run. Subclasses decide which variable accesses apply through getVariables. fail
 * combines a caught exception with the configured fail flag.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.nodesimulation;

import bsh.EvalError;
import bsh.Interpreter;

import com.sysavio.watchpoint.studio.debugger.model.ParameterizableSimulationData;
import com.sysavio.watchpoint.studio.debugger.runtime.exception.NodeSimulationException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jbpm.context.def.VariableAccess;

public abstract class AbstractMessageNodeSimulator extends NodeSimulator {

	@Override
	public void simulate() throws Exception {
		// A null variable list, such as a message node with no matching task, means there is
		// nothing to write.
		if (getVariables() == null) {
			return;
		}
		Map<String, Object> variableValues = new HashMap<String, Object>();
		for (VariableAccess var : getVariables()) {
			// Read-only variable accesses are skipped even if a script is configured for them.
			if (var.getAccess().isWritable()) {
				String script = (String) getSimulationData().getVariable(var.getVariableName());
				if (script != null && !script.trim().isEmpty()) {
					Object result = executeScript(var, script);
					
					// When the script yields nothing and no variable under the mapped name is set,
					// the configured script text itself becomes the value.
					if(result == null) {
						result = getSimulationData().getVariable(var.getVariableName());
					}
					
					if(result != null) {
						variableValues.put(var.getVariableName(), result);
					}
				}
			}
		}

		// Writes are deferred to here, so every script sees the variable values from before this
		// simulation.
		for (String varName : variableValues.keySet()) {
			executionContext.setVariable(varName, variableValues.get(varName));
		}

	}

	protected Object executeScript(VariableAccess simulatingVar, String script) throws Exception {
		Object result = null;
		// A fresh interpreter per script keeps bindings from one variable's script out of the
		// next.
		Interpreter interpreter = new Interpreter();

		// Add variables from the configured template
		Map<?, ?> templateVariables = executionContext.getContextInstance().getVariables(
				executionContext.getToken());
		// Variables visible from the current token are bound under their own names.
		for (Object varName : templateVariables.keySet()) {
			interpreter.set(varName.toString(), templateVariables.get(varName));
		}

		// add current node(to simulate) variables to the scope
		Collection<VariableAccess> nodeVariables = getVariables();
		// Node variables are bound after the template ones under their mapped names, so they win
		// where names clash.
		for (VariableAccess nodeVar : nodeVariables) {
			interpreter.set(nodeVar.getMappedName(), executionContext.getVariable(nodeVar
					.getVariableName()));
		}

		try {
			result = interpreter.eval(script.toString());
			
			// A script made only of statements returns null, so the result falls back to whatever
			// it assigned to the mapped name.
			if(result==null) {
				result = interpreter.get(simulatingVar.getMappedName());
			}
			return result;
		}
		catch(EvalError error) {
			// The message lists each node variable's current value to help locate the faulty
			// expression.
			String message = " Error evaluating the expression configured for the variable: " + simulatingVar.getMappedName() + ". Expression: " + script + ". Implicit objects: ";		
			for (VariableAccess var : getVariables()) {
				message = message + var.getMappedName()+ "=" + executionContext.getVariable(var.getVariableName()) + " ";
			}

			throw new NodeSimulationException(message, node, this, error);
		}
	}

	/**
	 * The normalized data is written back to the config, so later calls reuse the same instance;
	 * null data stays null.
	 */
	public ParameterizableSimulationData getSimulationData() {
		ParameterizableSimulationData result = null;

		// Make sure the simulation data config is compatible with this class
		if (simulationConfig.getSimulationData() instanceof ParameterizableSimulationData) {
			result = (ParameterizableSimulationData) simulationConfig.getSimulationData();
		} else if (simulationConfig.getSimulationData() != null) {
			result = new ParameterizableSimulationData(simulationConfig.getSimulationData());
		}

		simulationConfig.setSimulationData(result);

		return result;
	}

	/**
	 * Returns true if some script failed or if the node is configured to fail.
	 */
	@Override
	public boolean fail() {
		boolean configuredToFail = false;

		if (getSimulationData() != null) {
			configuredToFail = getSimulationData().isFail();
		}

		// True when a script failed, when the data is flagged to fail, or both.
		if (!super.fail() && !configuredToFail) {
			return false;
		}

		return true;
	}
}
