/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

public class Task extends AbstractDescribedElement {

	private Controller controller;
	public Controller getController() {
		return controller;
	}
	public void setController(Controller controller) {
		Controller old = this.controller;
		this.controller = controller;
		firePropertyChange("controller", old, controller);
	}

	private String swimlane;
	public String getSwimlane() {
		return swimlane;
	}
	public void setSwimlane(String swimlane) {
		String old = this.swimlane;
		this.swimlane = swimlane;
		firePropertyChange("swimlane", old, swimlane);
	}

	private String dueDate;
	public String getDueDate() {
		return dueDate;
	}
	public void setDueDate(String dueDate) {
		String old = this.dueDate;
		this.dueDate = dueDate;
		firePropertyChange("dueDate", old, dueDate);
	}

	private String blocking;
	public String getBlocking() {
		return blocking;
	}
	public void setBlocking(String blocking) {
		String old = this.blocking;
		this.blocking = blocking;
		firePropertyChange("blocking", old, blocking);
	}

	private String signalling;
	public String getSignalling() {
		return signalling;
	}
	public void setSignalling(String signalling) {
		String old = this.signalling;
		this.signalling = signalling;
		firePropertyChange("signalling", old, signalling);
	}

	private String priority;
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		String old = this.priority;
		this.priority = priority;
		firePropertyChange("priority", old, priority);
	}

	private Assignment assignment;
	public Assignment getAssignment() {
		return assignment;
	}
	public void setAssignment(Assignment assignment) {
		Assignment old = this.assignment;
		this.assignment = assignment;
		firePropertyChange("assignment", old, assignment);
	}

	private String notify;
	public String getNotify() {
		return notify;
	}
	public void setNotify(String notify) {
		String old = this.notify;
		this.notify = notify;
		firePropertyChange("notify", old, notify);
	}

	private String reminder;
	public String getReminder() {
		return reminder;
	}
	public void setReminder(String reminder) {
		String old = this.reminder;
		this.reminder = reminder;
		firePropertyChange("reminder", old, reminder);
	}

	private final java.util.List<Timer> timers = new java.util.ArrayList<Timer>();
	public Timer[] getTimers() {
		return timers.toArray(new Timer[timers.size()]);
	}
	public void addTimer(Timer timer) {
		timers.add(timer);
		firePropertyChange("timerAdd", null, timer);
	}
	public void removeTimer(Timer timer) {
		timers.remove(timer);
		firePropertyChange("timerRemove", timer, null);
	}

	private final java.util.Map<String, String> properties = new java.util.LinkedHashMap<String, String>();
	public java.util.Map<String, String> getProperties() {
		return properties;
	}
	public void setProperty(String name, String value) {
		String old = properties.put(name, value);
		firePropertyChange(name, old, value);
	}
}

