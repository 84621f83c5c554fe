/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.command;

import org.eclipse.gef.commands.Command;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NodeContainer;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/** adds a transition from a source node to a target node */
public class EdgeCreateCommand extends Command {

	protected Node source;
	protected Node target;
	protected Edge edge;

	public void setSource(Node source) {
		this.source = source;
	}

	public void setTarget(Node target) {
		this.target = target;
	}

	public void setEdge(Edge edge) {
		this.edge = edge;
	}

	public Edge getEdge() {
		return edge;
	}

	public boolean canExecute() {
		return source != null && target != null && edge != null
				&& source.getSemanticElement() instanceof NodeElement && target.getSemanticElement() instanceof NodeElement;
	}

	public void execute() {
		Transition transition = (Transition) edge.getSemanticElement();
		transition.setTo(getPath(source, target));
		((NodeElement) source.getSemanticElement()).addTransition(transition);
		source.addLeavingEdge(edge);
		target.addArrivingEdge(edge);
	}

	/** the target as jPDL names it from the source's container: "Node1", "group1/Node1", "../end" */
	public static String getPath(Node source, Node target) {
		String up = "";
		for (NodeContainer common = source.getContainer(); common != null; common = ((Node) common).getContainer()) {
			String down = ((NodeElement) target.getSemanticElement()).getName();
			for (Node outer = (Node) target.getContainer(); outer != null; outer = (Node) outer.getContainer()) {
				if (outer == common) {
					return up + down;
				}
				down = ((NamedElement) outer.getSemanticElement()).getName() + "/" + down;
			}
			up += "../";
		}
		return ((NodeElement) target.getSemanticElement()).getName();
	}

	/** names again, from their sources, the transitions that arrive at a node or at the nodes inside it (after a rename) */
	public static void setPaths(Node target) {
		for (Edge edge : target.getArrivingEdges()) {
			((Transition) edge.getSemanticElement()).setTo(getPath(edge.getSource(), target));
		}
		if (target instanceof NodeContainer) {
			for (Node node : ((NodeContainer) target).getNodes()) {
				setPaths(node);
			}
		}
	}

	public void undo() {
		((NodeElement) source.getSemanticElement()).removeTransition((Transition) edge.getSemanticElement());
		source.removeLeavingEdge(edge);
		target.removeArrivingEdge(edge);
	}
}

