package com.sysavio.watchpoint.studio.ui.sync.resource;

import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;

/**
 * Stores an imported super state node definition; its messages are those of the resource type, as for a message
 * node.
 */
public class AddSuperStateCommand extends AddNodeCommand {

	public AddSuperStateCommand(String name, IDiff diff, ISynchronizationContext context) {
		super(name, diff, context);
	}
}

