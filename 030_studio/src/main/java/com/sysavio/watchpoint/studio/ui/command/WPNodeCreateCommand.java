/*
 * Before the base create command adds a dropped node, gives an unnamed node the first free name in
 * its container, made of the node's name prefix plus a counter. The node is registered only after
 * the add.
 */
package com.sysavio.watchpoint.studio.ui.command;

import org.jbpm.gd.common.command.AbstractNodeCreateCommand;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Adds a node dropped on a diagram: it gets a name not yet used in its container.
 */
public class WPNodeCreateCommand extends AbstractNodeCreateCommand {

	public void execute() {
		SemanticElement element = node.getSemanticElement();
		SemanticElement container = parent.getSemanticElement();
		if (element instanceof NodeElement && container instanceof NodeElementContainer
				&& ((NodeElement) element).getName() == null) {
			NodeElement nodeElement = (NodeElement) element;
			String prefix = nodeElement.getNamePrefix();
			int runner = 1;
			// Counts up from 1 until no node in the container has that name. With prefix node and
			// node1 and node2 taken, the node becomes node3.
			while (((NodeElementContainer) container).getNodeElementByName(prefix + runner) != null) {
				runner++;
			}
			nodeElement.setName(prefix + runner);
		}
		super.execute();
		node.register();
	}
}

