/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.policy;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.jpdl.command.EdgeCreateCommand;
import org.jbpm.gd.jpdl.command.EdgeMoveCommand;

/** draws transitions: from a source node to a target node, and moves their ends */
public class GraphicalNodeEditPolicy extends org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy {

	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		if (!(request.getNewObject() instanceof Edge)) {
			return null;
		}
		EdgeCreateCommand command = createEdgeCreateCommand();
		command.setSource((Node) getHost().getModel());
		command.setEdge((Edge) request.getNewObject());
		request.setStartCommand(command);
		return command;
	}

	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		if (!(request.getStartCommand() instanceof EdgeCreateCommand)) {
			return null;
		}
		EdgeCreateCommand command = (EdgeCreateCommand) request.getStartCommand();
		command.setTarget((Node) getHost().getModel());
		return command;
	}

	protected EdgeCreateCommand createEdgeCreateCommand() {
		return new EdgeCreateCommand();
	}

	protected EdgeMoveCommand createEdgeMoveCommand() {
		return new EdgeMoveCommand();
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		EdgeMoveCommand command = createEdgeMoveCommand();
		command.setEdge((Edge) request.getConnectionEditPart().getModel());
		command.setSource((Node) getHost().getModel());
		return command;
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		EdgeMoveCommand command = createEdgeMoveCommand();
		command.setEdge((Edge) request.getConnectionEditPart().getModel());
		command.setTarget((Node) getHost().getModel());
		return command;
	}
}

