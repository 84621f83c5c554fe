/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.policy;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.jbpm.gd.common.command.AbstractNodeCreateCommand;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NodeContainer;

/** moves and resizes nodes, and creates new ones where the palette's tool drops them */
public class XYLayoutEditPolicy extends org.eclipse.gef.editpolicies.XYLayoutEditPolicy {

	protected Command createChangeConstraintCommand(final EditPart child, final Object constraint) {
		if (!(child.getModel() instanceof Node) || !(constraint instanceof Rectangle)) {
			return null;
		}
		final Node node = (Node) child.getModel();
		return new Command() {
			private Rectangle old;

			public void execute() {
				old = node.getConstraint();
				node.setConstraint((Rectangle) constraint);
			}

			public void undo() {
				node.setConstraint(old);
			}
		};
	}

	protected Command getCreateCommand(CreateRequest request) {
		Object newObject = request.getNewObject();
		if (!(newObject instanceof Node) || !(getHost().getModel() instanceof NodeContainer)) {
			return null;
		}
		AbstractNodeCreateCommand command = createNodeCreateCommand();
		if (command == null) {
			return null;
		}
		command.setParent((NodeContainer) getHost().getModel());
		command.setNode((Node) newObject);
		command.setConstraint((Rectangle) getConstraintFor(request));
		return command;
	}

	protected AbstractNodeCreateCommand createNodeCreateCommand() {
		return null;
	}

	protected Command getDeleteDependantCommand(Request request) {
		return null;
	}
}

