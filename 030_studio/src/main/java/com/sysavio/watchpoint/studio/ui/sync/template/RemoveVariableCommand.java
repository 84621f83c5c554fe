/*
 * setNode must be called before execute, because execute reads the node's id. The inherited
 * container is cast to WorkflowTemplate, whose findNodes returns each template node built from
 * that definition.
 */
package com.sysavio.watchpoint.studio.ui.sync.template;

import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * Removes the variable of the same mapped name from each use of the node definition in the template.
 */
public class RemoveVariableCommand extends AbstractVariableCommand {

	protected NodeDefinitionDTO node;

	public RemoveVariableCommand(String name, IDiff diff, ISynchronizationContext context) {
		super(name, diff, context);
	}

	public NodeDefinitionDTO getNode() {
		return node;
	}

	public void setNode(NodeDefinitionDTO node) {
		this.node = node;
	}

	public void execute() {
		WorkflowTemplate template = (WorkflowTemplate) this.container;
		for (NodeElement element : template.findNodes(this.node.getId())) {
			NodeDefinition node = (NodeDefinition) element;
			// A message node keeps its variables in its inner message container, while other node
			// types keep them on the NodeDefinition itself, so the removal goes to the matching
			// holder.
			if (node.getNodeType() == NodeDefinitionType.MessageNode) {
				((IMessageContainer) node.getNode()).removeVariable(variable.getMappedName());
			} else {
				node.removeVariable(variable.getMappedName());
			}
		}
	}
}

