/*
 * An update command whose diff must also be an IUpdateElement. Before execution, the local
 * resource type is read from that diff and its id is copied onto the imported model. The
 * synchronization context then stores the model.
 */
package com.sysavio.watchpoint.studio.ui.sync.resource;

import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.sync.IUpdateElement;
import com.sysavio.watchpoint.studio.ui.sync.command.AbstractDiffCommand;

/**
 * Replaces a resource type by its imported version, which keeps the local id.
 */
public class ResourceTypeUpdateCommand extends AbstractDiffCommand {

	protected ResourceType model;

	public ResourceTypeUpdateCommand(String name, IDiff diff, ISynchronizationContext context) {
		super(name, diff, context);
		this.model = (ResourceType) diff.getModel();
	}

	public void execute() {
		// The local model supplies only the id, and every other property comes from the imported
		// version.
		ResourceType local = (ResourceType) ((IUpdateElement) diff).getLocalModel();
		model.setId(local.getId());
		// The id is set first so that the context receives a model carrying the local type's
		// identity.
		context.updateResourceType(model);
	}

	@Override
	public String toString() {
		return new StringBuilder("Resource type ").append(model.getName()).append(" ").append(diff.getKind()).toString();
	}
}

