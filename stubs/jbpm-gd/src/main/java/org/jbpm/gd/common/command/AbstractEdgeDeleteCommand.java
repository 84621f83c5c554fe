/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.command;

import org.eclipse.gef.commands.Command;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;

/** removes an edge from the diagram */
public abstract class AbstractEdgeDeleteCommand extends Command {

	protected Edge edge;
	protected Node source;
	protected Node target;

	public void setEdge(Edge edge) {
		this.edge = edge;
		this.source = edge.getSource();
		this.target = edge.getTarget();
	}

	public void execute() {
		source.removeLeavingEdge(edge);
		if (target != null) {
			target.removeArrivingEdge(edge);
		}
		doRemove();
	}

	protected abstract void doRemove();

	protected abstract void doAdd();

	public void undo() {
		source.addLeavingEdge(edge);
		if (target != null) {
			target.addArrivingEdge(edge);
		}
		doAdd();
	}
}

