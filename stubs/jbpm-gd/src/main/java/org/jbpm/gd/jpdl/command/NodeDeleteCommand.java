/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.command;

import java.util.ArrayList;
import java.util.List;
import org.jbpm.gd.common.command.AbstractNodeDeleteCommand;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NodeContainer;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * removes a jPDL node: its transitions, the transitions that arrive, and the node itself; for a container (a node
 * group) also the transitions that leave or arrive at the nodes inside it
 */
public class NodeDeleteCommand extends AbstractNodeDeleteCommand {

	private final List<Edge> removedEdges = new ArrayList<Edge>();

	protected void doRemove() {
		removedEdges.clear();
		addEdges(node);
		for (Edge edge : removedEdges) {
			edge.getSource().removeLeavingEdge(edge);
			if (edge.getTarget() != null) {
				edge.getTarget().removeArrivingEdge(edge);
			}
			if (edge.getSource().getSemanticElement() instanceof NodeElement) {
				((NodeElement) edge.getSource().getSemanticElement()).removeTransition((Transition) edge.getSemanticElement());
			}
		}
		SemanticElement container = parent.getSemanticElement();
		if (container instanceof NodeElementContainer) {
			((NodeElementContainer) container).removeNodeElement((NodeElement) node.getSemanticElement());
		}
		parent.removeNode(node);
	}

	private void addEdges(Node current) {
		List<Edge> edges = new ArrayList<Edge>(current.getLeavingEdges());
		edges.addAll(current.getArrivingEdges());
		for (Edge edge : edges) {
			if (!removedEdges.contains(edge)) {
				removedEdges.add(edge);
			}
		}
		if (current instanceof NodeContainer) {
			for (Node inner : ((NodeContainer) current).getNodes()) {
				addEdges(inner);
			}
		}
	}

	protected void doAdd() {
		SemanticElement container = parent.getSemanticElement();
		if (container instanceof NodeElementContainer) {
			((NodeElementContainer) container).addNodeElement((NodeElement) node.getSemanticElement());
		}
		parent.addNode(node);
		for (Edge edge : removedEdges) {
			edge.getSource().addLeavingEdge(edge);
			if (edge.getTarget() != null) {
				edge.getTarget().addArrivingEdge(edge);
			}
			if (edge.getSource().getSemanticElement() instanceof NodeElement) {
				((NodeElement) edge.getSource().getSemanticElement()).addTransition((Transition) edge.getSemanticElement());
			}
		}
	}
}

