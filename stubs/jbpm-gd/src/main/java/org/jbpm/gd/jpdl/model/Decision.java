/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class Decision extends AbstractAsyncableTimerNode {

	private String expression;
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		String old = this.expression;
		this.expression = expression;
		firePropertyChange("expression", old, expression);
	}

	private Handler handler;
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		Handler old = this.handler;
		this.handler = handler;
		firePropertyChange("handler", old, handler);
	}
}

