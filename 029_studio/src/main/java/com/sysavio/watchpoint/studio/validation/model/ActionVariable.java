package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.actionconfig.ActionVariableConfiguration;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;

import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * This class wraps up the validation context of an ActionVariable.
 *
 * The validation context of an ActionVariable contains:
 *
 *  1) - The AutomaticTaskNode in which the ActionVariable resides.
 *  2) - The GenericElement that holds the name and value of this variable
 *  3) - The ActionVariableConfiguration that describes this type of variable
 *
 */
public class ActionVariable {

	// Holding onto the node containing the ActionVariable
	NodeElement node;

	// Holding onto the GenericElement that holds the name and value of this variable
	GenericElement element;

	/**
	 * Holding onto the configuration definition for the ActionVariable, which holds
	 * information such as the label (for the UI) and whether a value is required.
	 * NOTE: This will be null when in the BaseNode type of ActionVariable. This exists
	 * only in the New Workflow - AutomaticTaskNode context.
	 */
	ActionVariableConfiguration configuration;

	/**
	 * Constructor. This minimal configuration is used in the BaseWorkflowNode context.
	 * Since it is being called from the BaseNode context, there will not be an owning
	 * NodeElement nor an ActionVariableConfiguration. This exists only in the New
	 * Workflow - AutomaticTaskNode context.
	 * 
	 * @param element - the element modeling this action task data.
	 */
	public ActionVariable(GenericElement element) {
		// Delegates with a null node and a null configuration, so callers of getNode and
		// getConfiguration must handle null for objects built this way.
		this(null, element, null);
	}

	/**
	 * Constructor
	 * 
	 * @param node - the AutomaticTaskNode owning this data.
	 * @param element - the element modeling this action task data.
	 * @param variableConfiguration - the ActionVariableConfiguration we will use for textual lookups
	 */
	public ActionVariable(AutomaticTaskNode node, GenericElement element, ActionVariableConfiguration variableConfiguration) {
		// The node may be null; a rule that reports against getNode() would then attach its
		// message to no element.
		this.node = node;
		this.element = element;
		// A null configuration is read by ActionVariableValueRule as "value not required", so a
		// required check is skipped.
		this.configuration = variableConfiguration;
	}

	/**
	 * Declared as NodeElement although only an AutomaticTaskNode or null is ever stored.
	 */
	public NodeElement getNode() {
		return node;
	}

	public GenericElement getElement() {
		return element;
	}

	/**
	 * Null when built with the single-argument constructor.
	 */
	public ActionVariableConfiguration getConfiguration() {
		return configuration;
	}

}
