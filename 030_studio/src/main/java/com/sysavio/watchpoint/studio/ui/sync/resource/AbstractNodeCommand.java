package com.sysavio.watchpoint.studio.ui.sync.resource;

import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.ui.sync.command.AbstractDiffCommand;

/**
 * The base of the commands that store an imported node definition: the node definition is the difference's model;
 * before it is stored, its relationships (to messages, to the resource type) are brought in line.
 */
public abstract class AbstractNodeCommand extends AbstractDiffCommand {

	protected NodeDefinitionDTO model;

	protected AbstractNodeCommand(String name, IDiff diff, ISynchronizationContext context) {
		super(name, diff, context);
		this.model = (NodeDefinitionDTO) diff.getModel();
	}

	public void execute() {
		updateRelationships();
	}

	protected abstract void updateRelationships();
}

