/*
 * Rebuilds a template super-state from a node definition's stored XML. The XML is parsed into a
 * fresh NodeDefinition, whose child elements replace all of the super-state's children, and whose
 * variables are then reconciled against the super-state's own. One constructor takes the node from
 * an update diff and leaves the target super-state unset; the other takes the super-state and the
 * node directly. execute works on templateNode, so it must be set before execute runs.
 */
package com.sysavio.watchpoint.studio.ui.sync.template;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.IUpdateElement;
import com.sysavio.watchpoint.studio.ui.sync.command.AbstractDiffCommand;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * Replaces a super-state with one based on a node in the BPMS.
 */
public class UpdateTemplateSuperStateCommand extends AbstractDiffCommand {

	/** The node containing the changes */
	protected NodeDefinitionDTO node;
	
	/** The vacant node into which we're copying the changes */
	protected NodeDefinition templateNode;
	
	/**
	 * Template that owns the super-state; in this class it is read only by toString and is set
	 * through setModel.
	 */
	protected WorkflowTemplateDTO model;
	
	@Override
	public String toString() {
		return "Template " + model.getName() + ", node " + node.getName() + 
			" " + diff.getKind();
	}
	
	public UpdateTemplateSuperStateCommand(String name, IDiff diff, 
		ISynchronizationContext context) {
		
		super(name, diff, context);
		
		// The cast throws ClassCastException when the diff is not an update, and the update's
		// model must be a NodeDefinitionDTO for the next cast to succeed.
		IUpdateElement update = IUpdateElement.class.cast(diff);
		
		node = (NodeDefinitionDTO) update.getModel();
	}
	
	public UpdateTemplateSuperStateCommand(NodeDefinition templateNode, 
		NodeDefinitionDTO node) {
		
		this.templateNode = templateNode;
		this.node = node;
	}
	
	public WorkflowTemplateDTO getModel() {
	
		return model;
	}

	public void setModel(WorkflowTemplateDTO model) {
	
		this.model = model;
	}

	@Override
	public void execute() {
	
		replaceSuperStateChildren( templateNode);
	}

	protected void replaceSuperStateChildren(NodeDefinition superstate) {
		
		// Parsing runs before anything is removed, so XML that fails to parse throws
		// IllegalStateException while the super-state is still intact.
		NodeDefinition clone = createSemanticElement();
		
		for (NodeElement child : superstate.getNodeElements()) {
			superstate.removeNodeElement(child);
		}
		
		// Renames only when the super-state already has a definition name; an unnamed super-state
		// stays unnamed.
		if (superstate.getDefinitionName() != null) {
			
			superstate.setDefinitionName( node.getName());
		}
		
		for (NodeElement e : clone.getNodeElements()) {
		
			superstate.addNodeElement( e);
		}

		// Removals are collected first so the super-state's variable collection is not changed
		// while it is being iterated.
		List<WPVariable> toRemoveVars = new ArrayList<WPVariable>();
		
		for (WPVariable templateVariable : superstate.getVariables()) {
	
			if (!clone.hasVariable(templateVariable.getMappedName())) {
	
				// Mark this as a deletion
				toRemoveVars.add(templateVariable);
			}
		}
		
		for (WPVariable toRemove : toRemoveVars) {
		
			superstate.removeVariable(toRemove.getMappedName());
		}
		
		// Example: super-state variables a:String and b:Integer against clone variables b:String
		// and c:Date leave b with type String and add c, while a was removed above. An existing
		// variable keeps its object, and only its type is updated.
		for (WPVariable newVariable : clone.getVariables()) {
		
			WPVariable variable = superstate.getVariable(newVariable.getMappedName());
			
			if (variable == null) {
			
				superstate.addVariable( newVariable);
			}
			else {
				
				if (!variable.getType().equals(newVariable.getType())) {
				
					variable.setType(newVariable.getType());
				}
			}
		}
		
	}
	
	/**
	 * Builds a semantic model element based on previously set contents (xml).
	 */
	protected NodeDefinition createSemanticElement() {

		// Throws IllegalStateException, carrying the original cause, if parsing or copying fails.
		NodeDefinition element = null;
		
		try {
		
			element = SemanticElementUtil.createNodeDefinition(node.getXml());
			element.setId(node.getId());
			element.setResourceType(node.getResourceType().getId());
		}
		catch (Exception e) {
			throw new IllegalStateException("Unable to build node definition from xml", e);
		}

		return element;
	}

}
