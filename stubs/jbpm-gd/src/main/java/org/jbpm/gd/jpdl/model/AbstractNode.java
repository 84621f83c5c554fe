/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public abstract class AbstractNode extends AbstractDescribedElement implements NodeElement {

	private final java.util.List<Transition> transitions = new java.util.ArrayList<Transition>();
	public Transition[] getTransitions() {
		return transitions.toArray(new Transition[transitions.size()]);
	}
	public void removeTransition(Transition transition) {
		transitions.remove(transition);
		firePropertyChange("transitionRemove", transition, null);
	}

	public boolean isPossibleChildOf(NodeElementContainer container) {
		return true;
	}
	public boolean isNameMandatory() {
		return true;
	}
	private NodeElementContainer parent;
	public NodeElementContainer getParent() {
		return parent;
	}
	public void setParent(NodeElementContainer parent) {
		this.parent = parent;
	}
	/** the prefix of generated names: the registered one, else the label */
	public String getNamePrefix() {
		String prefix = getElementId() == null ? null : SemanticElementFactory.getNamePrefix(getElementId());
		return prefix != null ? prefix : getLabel();
	}

	public void addTransition(Transition transition) {
		transitions.add(transition);
		transition.setSource(this);
		firePropertyChange("transitionAdd", null, transition);
	}
}

