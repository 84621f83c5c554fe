package com.sysavio.watchpoint.studio.ui.sync.resource;

import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;

/**
 * Replaces a super state node definition by its imported version.
 */
public class UpdateSuperStateCommand extends UpdateNodeCommand {

	public UpdateSuperStateCommand(String name, IDiff diff, ISynchronizationContext context) {
		super(name, diff, context);
	}
}

