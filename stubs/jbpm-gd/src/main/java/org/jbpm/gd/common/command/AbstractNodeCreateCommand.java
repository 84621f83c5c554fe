/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.command;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NodeContainer;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Adds a new node to a container of the diagram: the notation node with the given bounds and its semantic element
 * to the container's semantic element.
 */
public abstract class AbstractNodeCreateCommand extends Command {

	protected NodeContainer parent;
	protected Node node;
	protected Rectangle constraint;

	public void setParent(NodeContainer parent) {
		this.parent = parent;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public void setConstraint(Rectangle constraint) {
		this.constraint = constraint;
	}

	public Node getNode() {
		return node;
	}

	/** the container's semantic element decides which nodes it takes */
	public boolean canExecute() {
		if (parent == null || node == null || node.getSemanticElement() == null) {
			return false;
		}
		SemanticElement container = parent.getSemanticElement();
		return !(container instanceof NodeElementContainer) || !(node.getSemanticElement() instanceof NodeElement)
				|| ((NodeElementContainer) container).canAdd((NodeElement) node.getSemanticElement());
	}

	public void execute() {
		if (constraint != null) {
			node.setConstraint(constraint);
		}
		doAdd();
	}

	protected void doAdd() {
		SemanticElement container = parent.getSemanticElement();
		if (container instanceof NodeElementContainer && node.getSemanticElement() instanceof NodeElement) {
			((NodeElementContainer) container).addNodeElement((NodeElement) node.getSemanticElement());
		}
		parent.addNode(node);
	}

	public void undo() {
		SemanticElement container = parent.getSemanticElement();
		if (container instanceof NodeElementContainer && node.getSemanticElement() instanceof NodeElement) {
			((NodeElementContainer) container).removeNodeElement((NodeElement) node.getSemanticElement());
		}
		parent.removeNode(node);
	}
}

