/*
 * Removes a super-state node exactly as RemoveNodeCommand removes any node, adding no behavior of
 * its own.
 */
package com.sysavio.watchpoint.studio.ui.sync.resource;

import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;

public class RemoveSuperStateCommand extends RemoveNodeCommand {

	public RemoveSuperStateCommand(String name, IDiff diff,
			ISynchronizationContext context) {
		super(name, diff, context);
	}

}
