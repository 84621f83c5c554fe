/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

public class Transition extends AbstractDescribedElement {

	private String to;
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		String old = this.to;
		this.to = to;
		firePropertyChange("to", old, to);
	}

	private NodeElement source;
	public NodeElement getSource() {
		return source;
	}
	public void setSource(NodeElement source) {
		NodeElement old = this.source;
		this.source = source;
		firePropertyChange("source", old, source);
	}

	private Condition condition;
	public Condition getCondition() {
		return condition;
	}
	public void setCondition(Condition condition) {
		Condition old = this.condition;
		this.condition = condition;
		firePropertyChange("condition", old, condition);
	}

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
}

