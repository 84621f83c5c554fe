/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.command;

import org.eclipse.gef.commands.Command;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NodeContainer;

/** removes a node, with its edges, from its container */
public abstract class AbstractNodeDeleteCommand extends Command {

	protected Node node;
	protected NodeContainer parent;

	public void setNode(Node node) {
		this.node = node;
	}

	public void setParent(NodeContainer parent) {
		this.parent = parent;
	}

	public void execute() {
		if (parent == null) {
			parent = node.getContainer();
		}
		doRemove();
	}

	protected abstract void doRemove();

	protected abstract void doAdd();

	public void undo() {
		doAdd();
	}
}

