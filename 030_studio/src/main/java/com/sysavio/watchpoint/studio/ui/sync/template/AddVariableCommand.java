/*
 * Adds a variable taken from a diff to every copy of one node in a workflow template. Before
 * execute runs, the node and the container must be set through setters, because execute casts the
 * container to WorkflowTemplate and looks up nodes by the node's id. Each matching node gets
 * either a composite key or its own clone of the variable.
 */
package com.sysavio.watchpoint.studio.ui.sync.template;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;

import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * 
 * Command that handles adding a variable to a node in a template.
 *
 */
public class AddVariableCommand extends AbstractVariableCommand {

	protected NodeDefinition node;
	
	public AddVariableCommand(String name, IDiff diff,
			ISynchronizationContext context) {
		super(name, diff, context);
	}

	/**
	 * @return the node
	 */
	public NodeDefinition getNode() {
		return node;
	}

	/**
	 * @param node the node to set
	 */
	public void setNode(NodeDefinition node) {
		this.node = node;
	}

	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.command.ICommand#execute()
	 */
	public void execute() {
		WorkflowTemplate template = (WorkflowTemplate)this.container;
		for(NodeElement element : template.findNodes(this.node.getId())){
			NodeDefinition node = (NodeDefinition)element;
			if(variable.isCompositeKey()){
				addCompositeKey(node);
			}else{
				// Each matching node gets a separate clone, so several nodes never share one
				// variable instance.
				addVariable(node, variable.cloneVariable());
			}
		}
	}

	
	protected void addVariable(NodeDefinition node, WPVariable variable){
		// Message nodes keep their variables on the wrapped IMessageContainer, not on the
		// NodeDefinition itself.
		if(node.getNodeType() == NodeDefinitionType.MessageNode){
			((IMessageContainer)node.getNode()).addVariable(variable);
		}else{
			node.addVariable(variable);	
		}
	}
	
	protected void addCompositeKey(NodeDefinition node){
		// Composite keys apply only to message nodes. For any other node type nothing is added.
		// The mapped name is passed as both arguments.
		if(node.getNodeType() == NodeDefinitionType.MessageNode){
			node.setCompositeKey(variable.getMappedName(), variable.getMappedName());
		}
	}
}
