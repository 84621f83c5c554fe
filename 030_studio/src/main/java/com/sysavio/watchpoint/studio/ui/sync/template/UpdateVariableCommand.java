/*
 * setNode must be called before execute, because the node's id selects the template nodes to
 * change, and the container must be a WorkflowTemplate. For each such node, findVariable locates
 * the variable by mapped name in the NodeDefinition's own variables, and that variable takes the
 * imported type, access and value.
 */
package com.sysavio.watchpoint.studio.ui.sync.template;

import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * Gives the variable of the same mapped name, in each use of the node definition in the template, the type,
 * access and value of the imported variable.
 */
public class UpdateVariableCommand extends AbstractVariableCommand {

	protected NodeDefinition node;

	public UpdateVariableCommand(String name, IDiff diff, ISynchronizationContext context) {
		super(name, diff, context);
	}

	public NodeDefinition getNode() {
		return node;
	}

	public void setNode(NodeDefinition node) {
		this.node = node;
	}

	public void execute() {
		WorkflowTemplate template = (WorkflowTemplate) this.container;
		for (NodeElement element : template.findNodes(this.node.getId())) {
			NodeDefinition node = (NodeDefinition) element;
			WPVariable current = findVariable(node);
			// A node without a matching variable is skipped, and no variable is added.
			if (current != null) {
				current.setType(variable.getType());
				current.setAccess(variable.getAccess());
				current.setValue(variable.getValue());
			}
		}
	}

	private WPVariable findVariable(NodeDefinition node) {
		for (WPVariable candidate : node.getVariables()) {
			// The first match wins, and an imported variable with a null mapped name matches
			// nothing.
			if (variable.getMappedName() != null && variable.getMappedName().equals(candidate.getMappedName())) {
				return candidate;
			}
		}
		return null;
	}
}

