package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.Task;

/**
 * A task node that assigns values to template variables: the variables are those of its first task's controller.
 */
public class AssignNode extends AbstractTaskNode {

	/**
	 * Makes sure the node has the task and controller that hold its variables; called once the node is read.
	 */
	public void initialize() {
		if (getTasks().length == 0) {
			Task task = (Task) getFactory().createById(SemanticElementConstants.TASK_SEID);
			task.setName(getName());
			addTask(task);
		}
		Task task = getTasks()[0];
		if (task.getController() == null) {
			task.setController((Controller) getFactory().createById(SemanticElementConstants.CONTROLLER_SEID));
		}
	}
}
