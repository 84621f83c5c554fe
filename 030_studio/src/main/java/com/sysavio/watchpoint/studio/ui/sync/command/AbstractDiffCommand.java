package com.sysavio.watchpoint.studio.ui.sync.command;

import com.sysavio.watchpoint.studio.ui.command.AbstractCommand;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;

/**
 * A command that applies one difference found by the synchronization to the workspace.
 */
public abstract class AbstractDiffCommand extends AbstractCommand {

	protected IDiff diff;
	protected ISynchronizationContext context;

	protected AbstractDiffCommand(String name, IDiff diff, ISynchronizationContext context) {
		super(name, diff != null ? String.valueOf(diff.getKind()) : null);
		this.diff = diff;
		this.context = context;
	}

	/** Used when the command is run directly, outside a synchronization. */
	protected AbstractDiffCommand() {
		super(null, null);
	}

	public IDiff getDiff() {
		return diff;
	}
}

