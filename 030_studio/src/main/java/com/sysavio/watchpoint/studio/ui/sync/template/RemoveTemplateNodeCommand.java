package com.sysavio.watchpoint.studio.ui.sync.template;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.command.AbstractDiffCommand;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * 
 * Command that handles removing a <code>NodeDefinition</code> from a template.
 *
 */
public class RemoveTemplateNodeCommand extends AbstractDiffCommand {

	protected NodeDefinitionDTO node;
	protected WorkflowTemplateDTO model;
	protected NodeElementContainer container;

	public RemoveTemplateNodeCommand(String name, IDiff diff,
			ISynchronizationContext context) {
		super(name, diff, context);
		this.node = (NodeDefinitionDTO) diff.getModel();
	}

	/**
	 * @return the model
	 */
	public WorkflowTemplateDTO getModel() {
		return model;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(WorkflowTemplateDTO model) {
		this.model = model;
	}

	/**
	 * @return the container
	 */
	public NodeElementContainer getNodeElementContainer() {
		return container;
	}

	/**
	 * @param container
	 *            the container to set
	 */
	public void setNodeElementContainer(NodeElementContainer container) {
		this.container = container;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sysavio.watchpoint.studio.ui.command.ICommand#execute()
	 */
	public void execute() {
		// update any existing node templates
		updateTemplateGraph();

		// update the GPD
		updateGPD();
	}

	/**
	 * Removes every template node carrying this node's id. The container must be a
	 * WorkflowTemplate.
	 */
	protected void updateTemplateGraph() {
		WorkflowTemplate template = (WorkflowTemplate) this.container;

		for (NodeElement e : template.findNodes(node.getId())) {
			// just remove the node and all its outgoing transitions
			container.removeNodeElement(e);

			// have to remove all incoming transitions
			removeIncomingTransitions(e);
		}
	}

	protected void updateGPD() {
		// the GPD is left unchanged
	}

	/**
	 * Matches transitions by target name, so a removed node's name also strips transitions to any
	 * other node with the same name.
	 */
	protected void removeIncomingTransitions(NodeElement node) {
		for (NodeElement e : container.getNodeElements()) {
			for (Transition transition : e.getTransitions()) {
				if (node.getName().equals(transition.getTo())) {
					// This removes from e's transitions while iterating them. That is only valid
					// if getTransitions returns a separate collection.
					e.removeTransition(transition);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder("Template ").append(model.getName()).append(", ").append("node ").append(node.getName()).append(" ").append(diff.getKind()).toString();
	}
}
