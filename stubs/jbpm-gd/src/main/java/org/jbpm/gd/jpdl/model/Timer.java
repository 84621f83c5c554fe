/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class Timer extends AbstractNamedElement {

	private String dueDate;
	public String getDueDate() {
		return dueDate;
	}
	public void setDueDate(String dueDate) {
		String old = this.dueDate;
		this.dueDate = dueDate;
		firePropertyChange("dueDate", old, dueDate);
	}

	private String repeat;
	public String getRepeat() {
		return repeat;
	}
	public void setRepeat(String repeat) {
		String old = this.repeat;
		this.repeat = repeat;
		firePropertyChange("repeat", old, repeat);
	}

	private String transition;
	public String getTransition() {
		return transition;
	}
	public void setTransition(String transition) {
		String old = this.transition;
		this.transition = transition;
		firePropertyChange("transition", old, transition);
	}

	private Action action;
	public Action getAction() {
		return action;
	}
	public void setAction(Action action) {
		Action old = this.action;
		this.action = action;
		firePropertyChange("action", old, action);
	}

	private Script script;
	public Script getScript() {
		return script;
	}
	public void setScript(Script script) {
		Script old = this.script;
		this.script = script;
		firePropertyChange("script", old, script);
	}
}

