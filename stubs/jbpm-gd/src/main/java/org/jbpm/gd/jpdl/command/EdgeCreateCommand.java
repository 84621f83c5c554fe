/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.command;

import org.eclipse.gef.commands.Command;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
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
		transition.setTo(((NodeElement) target.getSemanticElement()).getName());
		((NodeElement) source.getSemanticElement()).addTransition(transition);
		source.addLeavingEdge(edge);
		target.addArrivingEdge(edge);
	}

	public void undo() {
		((NodeElement) source.getSemanticElement()).removeTransition((Transition) edge.getSemanticElement());
		source.removeLeavingEdge(edge);
		target.removeArrivingEdge(edge);
	}
}

