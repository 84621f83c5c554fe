/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class StartState extends com.sysavio.watchpoint.studio.ui.model.WPAbstractNode {

	private Task task;
	public Task getTask() {
		return task;
	}
	public void setTask(Task task) {
		Task old = this.task;
		this.task = task;
		firePropertyChange("task", old, task);
	}
}

