/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class Condition extends AbstractSemanticElement {

	private String expression;
	public String getExpression() {
		return expression;
	}
	public void setExpression(String expression) {
		String old = this.expression;
		this.expression = expression;
		firePropertyChange("expression", old, expression);
	}

	private String script;
	public String getScript() {
		return script;
	}
	public void setScript(String script) {
		String old = this.script;
		this.script = script;
		firePropertyChange("script", old, script);
	}
}

