/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.policy;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;
import org.jbpm.gd.common.command.AbstractEdgeDeleteCommand;
import org.jbpm.gd.common.notation.Edge;

/** deletes an edge through the delete command that the subclass gives */
public abstract class ConnectionEditPolicy extends org.eclipse.gef.editpolicies.ConnectionEditPolicy {

	protected Command getDeleteCommand(GroupRequest request) {
		ConnectionEditPart host = (ConnectionEditPart) getHost();
		if (request.getEditParts().contains(host.getSource()) || request.getEditParts().contains(host.getTarget())) {
			// a node deleted by the same request takes its edges with it (and gives them back on undo)
			return null;
		}
		AbstractEdgeDeleteCommand command = createDeleteCommand();
		command.setEdge((Edge) getHost().getModel());
		return command;
	}

	protected abstract AbstractEdgeDeleteCommand createDeleteCommand();
}

