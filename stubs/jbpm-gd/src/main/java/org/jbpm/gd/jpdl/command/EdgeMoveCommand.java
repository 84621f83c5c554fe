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

/** moves the source or the target of a transition to another node */
public class EdgeMoveCommand extends Command {

	private Edge edge;
	private Node source;
	private Node target;
	private Node oldSource;
	private Node oldTarget;

	public void setEdge(Edge edge) {
		this.edge = edge;
	}

	public Edge getEdge() {
		return edge;
	}

	public void setSource(Node source) {
		this.source = source;
	}

	public void setTarget(Node target) {
		this.target = target;
	}

	public void execute() {
		oldSource = edge.getSource();
		oldTarget = edge.getTarget();
		if (source != null && source != oldSource) {
			doMoveSource(oldSource, source);
		}
		if (target != null && target != oldTarget) {
			doMoveTarget(target);
		}
	}

	protected void doMoveSource(Node oldSource, Node newSource) {
		Transition transition = (Transition) edge.getSemanticElement();
		((NodeElement) oldSource.getSemanticElement()).removeTransition(transition);
		oldSource.removeLeavingEdge(edge);
		((NodeElement) newSource.getSemanticElement()).addTransition(transition);
		newSource.addLeavingEdge(edge);
		transition.setTo(EdgeCreateCommand.getPath(newSource, edge.getTarget()));
	}

	protected void doMoveTarget(Node target) {
		Transition transition = (Transition) edge.getSemanticElement();
		if (edge.getTarget() != null) {
			edge.getTarget().removeArrivingEdge(edge);
		}
		transition.setTo(EdgeCreateCommand.getPath(edge.getSource(), target));
		target.addArrivingEdge(edge);
	}

	public void undo() {
		if (source != null && source != oldSource) {
			doMoveSource(source, oldSource);
		}
		if (target != null && target != oldTarget) {
			doMoveTarget(oldTarget);
		}
	}
}

