/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class ExceptionHandler extends AbstractSemanticElement {

	private String exceptionClass;
	public String getExceptionClass() {
		return exceptionClass;
	}
	public void setExceptionClass(String exceptionClass) {
		String old = this.exceptionClass;
		this.exceptionClass = exceptionClass;
		firePropertyChange("exceptionClass", old, exceptionClass);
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

	public void addAction(Action action) {
		addActionElement(action);
	}
}

