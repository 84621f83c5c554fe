/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.policy;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;
import org.jbpm.gd.common.command.AbstractNodeDeleteCommand;
import org.jbpm.gd.common.notation.Node;

/** deletes a node through the delete command that the subclass gives */
public abstract class ComponentEditPolicy extends org.eclipse.gef.editpolicies.ComponentEditPolicy {

	protected Command createDeleteCommand(GroupRequest request) {
		AbstractNodeDeleteCommand command = createDeleteCommand();
		Node node = (Node) getHost().getModel();
		command.setNode(node);
		command.setParent(node.getContainer());
		return command;
	}

	protected abstract AbstractNodeDeleteCommand createDeleteCommand();
}

