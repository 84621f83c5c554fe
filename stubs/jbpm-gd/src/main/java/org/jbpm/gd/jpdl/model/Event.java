/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class Event extends AbstractSemanticElement {

	private String type;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		String old = this.type;
		this.type = type;
		firePropertyChange("type", old, type);
	}

	private final java.util.List<ActionElement> actionElements = new java.util.ArrayList<ActionElement>();
	public ActionElement[] getActionElements() {
		return actionElements.toArray(new ActionElement[actionElements.size()]);
	}
	public void addActionElement(ActionElement actionElement) {
		actionElements.add(actionElement);
		firePropertyChange("actionElementAdd", null, actionElement);
	}
	public void removeActionElement(ActionElement actionElement) {
		actionElements.remove(actionElement);
		firePropertyChange("actionElementRemove", actionElement, null);
	}

	/** the jBPM event types; node-enter is at 5, superstate-enter at 7 */
	public static final String[] PREDEFINED_EVENT_TYPES = { "process-start", "process-end", "before-signal",
			"after-signal", "transition", "node-enter", "node-leave", "superstate-enter", "superstate-leave",
			"subprocess-created", "subprocess-end", "task-create", "task-assign", "task-start", "task-end", "timer" };
}

