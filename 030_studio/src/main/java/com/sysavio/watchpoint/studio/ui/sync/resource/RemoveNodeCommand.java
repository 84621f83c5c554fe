/*
 * Applies one diff that removes a node. The constructor casts the diff's model to a
 * NodeDefinitionDTO, and execute hands it to the synchronization context's deleteNode. Unlike
 * message removal, the node is not detached from its resource type first.
 */
package com.sysavio.watchpoint.studio.ui.sync.resource;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.command.AbstractDiffCommand;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;

/**
 * 
 * Command that handles removing a node from a resource type definition.
 *
 */
public class RemoveNodeCommand extends AbstractDiffCommand {

	private NodeDefinitionDTO model;
	
	public RemoveNodeCommand(String name, IDiff diff,
			ISynchronizationContext context) {
		super(name, diff, context);
		this.model = (NodeDefinitionDTO)diff.getModel();
	}

	public void execute() {
		context.deleteNode(model);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder("Node ").append(model.getName()).append(" ").append(diff.getKind()).toString();
	}

}
