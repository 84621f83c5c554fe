/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class TaskNode extends AbstractAsyncableTimerNode {

	private String signal;
	public String getSignal() {
		return signal;
	}
	public void setSignal(String signal) {
		String old = this.signal;
		this.signal = signal;
		firePropertyChange("signal", old, signal);
	}

	private String createTasks;
	public String getCreateTasks() {
		return createTasks;
	}
	public void setCreateTasks(String createTasks) {
		String old = this.createTasks;
		this.createTasks = createTasks;
		firePropertyChange("createTasks", old, createTasks);
	}

	private String endTasks;
	public String getEndTasks() {
		return endTasks;
	}
	public void setEndTasks(String endTasks) {
		String old = this.endTasks;
		this.endTasks = endTasks;
		firePropertyChange("endTasks", old, endTasks);
	}

	private final java.util.List<Task> tasks = new java.util.ArrayList<Task>();
	public Task[] getTasks() {
		return tasks.toArray(new Task[tasks.size()]);
	}
	public void addTask(Task task) {
		tasks.add(task);
		firePropertyChange("taskAdd", null, task);
	}
	public void removeTask(Task task) {
		tasks.remove(task);
		firePropertyChange("taskRemove", task, null);
	}
}

