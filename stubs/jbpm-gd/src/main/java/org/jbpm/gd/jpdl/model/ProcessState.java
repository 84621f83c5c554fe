/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class ProcessState extends AbstractAsyncableTimerNode {

	private SubProcess subProcess;
	public SubProcess getSubProcess() {
		return subProcess;
	}
	public void setSubProcess(SubProcess subProcess) {
		SubProcess old = this.subProcess;
		this.subProcess = subProcess;
		firePropertyChange("subProcess", old, subProcess);
	}

	private String binding;
	public String getBinding() {
		return binding;
	}
	public void setBinding(String binding) {
		String old = this.binding;
		this.binding = binding;
		firePropertyChange("binding", old, binding);
	}

	private final java.util.List<Variable> variables = new java.util.ArrayList<Variable>();
	public Variable[] getVariables() {
		return variables.toArray(new Variable[variables.size()]);
	}
	public void addVariable(Variable variable) {
		variables.add(variable);
		firePropertyChange("variableAdd", null, variable);
	}
	public void removeVariable(Variable variable) {
		variables.remove(variable);
		firePropertyChange("variableRemove", variable, null);
	}
}

