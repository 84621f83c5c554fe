/*
 * Applies one diff that adds an event message: the constructor casts the diff's model to a
 * Message, and execute passes that message to the synchronization context's addMessage.
 */
package com.sysavio.watchpoint.studio.ui.sync.resource;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.command.AbstractDiffCommand;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;

/**
 * 
 * Command that handles adding an event message to a resource type definition.
 *
 */
public class AddMessageCommand extends AbstractDiffCommand {

	private Message model;
	private ISynchronizationContext context;
	
	public AddMessageCommand(String name, IDiff diff,
			ISynchronizationContext context) {
		super(name, diff, context);
		// The cast throws ClassCastException if the diff's model is not a Message.
		this.model = (Message)diff.getModel();
		this.context = context;
	}

	public void execute() {
		this.context.addMessage(model);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints the message followed by the diff's kind.
		return model + " " + diff.getKind();
	}

}
