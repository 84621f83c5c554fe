package com.sysavio.watchpoint.studio.ui.sync.resource;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.IUpdateElement;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;

/**
 * 
 * Command that handles updating an existing node in a resource type.
 *
 */
public class UpdateNodeCommand extends AbstractNodeCommand {

	protected NodeDefinitionDTO localModel;
	
	public UpdateNodeCommand(String name, IDiff diff,
			ISynchronizationContext context) {
		
		super(name, diff, context);
		// The cast fails with a ClassCastException if the diff is not an IUpdateElement.
		IUpdateElement updateElement = IUpdateElement.class.cast(diff);
		this.localModel = (NodeDefinitionDTO)updateElement.getLocalModel();
	}

	/**
	 * The order matters. The merge must happen before the base execute, which relies on the merged
	 * local node, and the remote GPD and XML are copied onto it only after that, just before the
	 * database update.
	 */
	@Override
	public void execute() {
		// sync local node, but don't change ID yet
		this.localModel = context.mergeNode(localModel);

		// sync any relationships by setting the new node's ID to the local one
		super.execute();

		// update local xml from remote
		this.localModel.setGpd(model.getGpd());
		this.localModel.setXml(model.getXml());

		// update the node in the database
		context.updateNode(localModel);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.sync.resource.AbstractNodeCommand#updateRelationships()
	 */
	@Override
	protected void updateRelationships() {
		// no relationships to update for an existing node
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder("Node ").append(model.getName()).append(" ").append(diff.getKind()).toString();
	}
}
