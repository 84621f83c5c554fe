/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.policy;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/** a label takes no connections */
public class LabelGraphicalNodeEditPolicy extends org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy {

	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		return null;
	}

	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		return null;
	}

	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		return null;
	}

	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		return null;
	}
}

