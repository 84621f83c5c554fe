/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class Action extends Delegation implements ActionElement {

	private String expression;
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		String old = this.expression;
		this.expression = expression;
		firePropertyChange("expression", old, expression);
	}

	private String refName;
	public String getRefName() {
		return refName;
	}
	public void setRefName(String refName) {
		String old = this.refName;
		this.refName = refName;
		firePropertyChange("refName", old, refName);
	}

	private String async;
	public String getAsync() {
		return async;
	}
	public void setAsync(String async) {
		String old = this.async;
		this.async = async;
		firePropertyChange("async", old, async);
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
}

