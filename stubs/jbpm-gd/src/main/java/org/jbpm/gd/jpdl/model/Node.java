/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class Node extends AbstractAsyncableTimerNode {

	private Action action;
	public Action getAction() {
		return action;
	}
	public void setAction(Action action) {
		Action old = this.action;
		this.action = action;
		firePropertyChange("action", old, action);
	}
}

