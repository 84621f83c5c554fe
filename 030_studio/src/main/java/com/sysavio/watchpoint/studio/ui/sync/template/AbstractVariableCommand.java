package com.sysavio.watchpoint.studio.ui.sync.template;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.command.AbstractDiffCommand;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;

import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * 
 * Abstract WPVariable Command in order to share general functionality among WPVariable Commands
 *
 */
public abstract class AbstractVariableCommand extends AbstractDiffCommand {

	/**
	 * The variable comes from the diff element. The model and container are not set by the
	 * constructor and must be set before execute or toString is called.
	 */
	protected WPVariable variable;
	protected WorkflowTemplateDTO model;
	protected NodeElementContainer container;
	
	public AbstractVariableCommand(String name, IDiff diff,
			ISynchronizationContext context) {
		super(name, diff, context);
		// Fails with a ClassCastException when the diff element is not a WPVariable.
		this.variable = WPVariable.class.cast(diff.getElement());
	}

	/**
	 * @return the model
	 */
	public WorkflowTemplateDTO getModel() {
		return model;
	}

	/**
	 * @param model the model to set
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
	 * @param container the container to set
	 */
	public void setNodeElementContainer(NodeElementContainer container) {
		this.container = container;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Throws NullPointerException if setModel was never called.
		return new StringBuilder("Template ").append(model.getName()).append(", variable ").append(variable.getMappedName()).append(" ").append(diff.getKind()).toString();
	}

	
}
