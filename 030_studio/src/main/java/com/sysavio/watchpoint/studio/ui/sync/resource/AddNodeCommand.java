/*
 * Creates a node through the synchronization context, but only after the execute step of the base
 * node command has run. The model, diff and context fields come from AbstractNodeCommand.
 */
package com.sysavio.watchpoint.studio.ui.sync.resource;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;

public class AddNodeCommand extends AbstractNodeCommand {

	public AddNodeCommand(String name, IDiff diff, ISynchronizationContext context) {
		super(name, diff, context);
	}

	public void execute() {
		super.execute();
		context.createNode(model);
	}

	@Override
	protected void updateRelationships() {
		// For each message of the node whose uid matches a message in the node's resource type,
		// copies that message's id so both refer to the same record. Messages with no match keep
		// their own id.
		ResourceType type = model.getResourceType();
		for(Message message : model.getMessages()) {
			String uid = message.getUid();
			if(type.getMessage(uid) != null) {
				message.setId(type.getMessage(uid).getId());
			}
		}		
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder("Node ").append(model.getName()).append(" ").append(diff.getKind()).toString();
	}

}
