/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class SuperState extends AbstractAsyncableTimerNode implements NodeElementContainer {

	private final java.util.List<NodeElement> nodeElements = new java.util.ArrayList<NodeElement>();
	public NodeElement[] getNodeElements() {
		return nodeElements.toArray(new NodeElement[nodeElements.size()]);
	}
	public void removeNodeElement(NodeElement nodeElement) {
		nodeElements.remove(nodeElement);
		firePropertyChange("nodeElementRemove", nodeElement, null);
	}

	public void addNodeElement(NodeElement nodeElement) {
		nodeElements.add(nodeElement);
		if (nodeElement instanceof AbstractNode) {
			((AbstractNode) nodeElement).setParent(this);
		}
		firePropertyChange("nodeElementAdd", null, nodeElement);
	}
	public void accept(SemanticElementVisitor visitor) {
		for (NodeElement element : getNodeElements()) {
			((AbstractSemanticElement) element).accept(visitor);
		}
		visitor.visit(this);
	}
	public NodeElement getNodeElementByName(String name) {
		for (NodeElement element : nodeElements) {
			if (name != null && name.equals(element.getName())) {
				return element;
			}
		}
		return null;
	}
	public boolean canAdd(NodeElement nodeElement) {
		return nodeElement.isPossibleChildOf(this);
	}
}

