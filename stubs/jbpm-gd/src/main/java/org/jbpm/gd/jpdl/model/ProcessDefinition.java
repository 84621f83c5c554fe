/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class ProcessDefinition extends AbstractDescribedElement implements NodeElementContainer {

	private final java.util.List<NodeElement> nodeElements = new java.util.ArrayList<NodeElement>();
	public NodeElement[] getNodeElements() {
		return nodeElements.toArray(new NodeElement[nodeElements.size()]);
	}
	public void removeNodeElement(NodeElement nodeElement) {
		nodeElements.remove(nodeElement);
		firePropertyChange("nodeElementRemove", nodeElement, null);
	}

	private final java.util.List<Swimlane> swimlanes = new java.util.ArrayList<Swimlane>();
	public Swimlane[] getSwimlanes() {
		return swimlanes.toArray(new Swimlane[swimlanes.size()]);
	}
	public void addSwimlane(Swimlane swimlane) {
		swimlanes.add(swimlane);
		firePropertyChange("swimlaneAdd", null, swimlane);
	}
	public void removeSwimlane(Swimlane swimlane) {
		swimlanes.remove(swimlane);
		firePropertyChange("swimlaneRemove", swimlane, null);
	}

	private final java.util.List<Action> actions = new java.util.ArrayList<Action>();
	public Action[] getActions() {
		return actions.toArray(new Action[actions.size()]);
	}
	public void addAction(Action action) {
		actions.add(action);
		firePropertyChange("actionAdd", null, action);
	}
	public void removeAction(Action action) {
		actions.remove(action);
		firePropertyChange("actionRemove", action, null);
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

	/** the start state among the node elements, or null */
	public StartState getStartState() {
		for (NodeElement element : nodeElements) {
			if (element instanceof StartState) {
				return (StartState) element;
			}
		}
		return null;
	}
}

