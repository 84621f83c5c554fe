/*
 * Applies one diff that removes an event message. The constructor casts the diff's model to a
 * Message. execute first detaches the message from its resource type and then deletes it through
 * the synchronization context.
 */
package com.sysavio.watchpoint.studio.ui.sync.resource;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.command.AbstractDiffCommand;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;

/**
 * 
 * Command that handles removing an event message from a resource type definition.
 *
 */
public class RemoveMessageCommand extends AbstractDiffCommand {
	
	private Message model;
	
	public RemoveMessageCommand(String name, IDiff diff,
			ISynchronizationContext context) {
		super(name, diff, context);
		this.model = (Message)diff.getModel();
	}

	public void execute() {
		// getResourceType must not return null here, or execute throws before the context delete
		// runs.
		this.model.getResourceType().removeMessage(model);
		this.context.deleteMessage(model);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return model + " " + diff.getKind();
	}

	
}
