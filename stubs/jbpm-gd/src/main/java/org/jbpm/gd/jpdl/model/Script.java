/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class Script extends AbstractNamedElement implements ActionElement {

	private String script;
	public String getScript() {
		return script;
	}
	public void setScript(String script) {
		String old = this.script;
		this.script = script;
		firePropertyChange("script", old, script);
	}

	private String expression;
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		String old = this.expression;
		this.expression = expression;
		firePropertyChange("expression", old, expression);
	}

	private String acceptPropagatedEvents;
	public String getAcceptPropagatedEvents() {
		return acceptPropagatedEvents;
	}
	public void setAcceptPropagatedEvents(String acceptPropagatedEvents) {
		String old = this.acceptPropagatedEvents;
		this.acceptPropagatedEvents = acceptPropagatedEvents;
		firePropertyChange("acceptPropagatedEvents", old, acceptPropagatedEvents);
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

