package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

public class DueDateSectionFilter extends WPPropertyFilter {

	/**
	 * Only the node definition being edited itself passes, not the definitions nested inside it,
	 * and automatic task nodes never pass.
	 */
	@Override
	protected boolean selectModelElement(SemanticElement modelElement) {
		// if object does not have IDueDateElement interface
		if (!(modelElement instanceof IDueDateElement))
			return false;

		// if there is no container
		if (container == null)
			return false;

		// this is needed to avoid dueDate showing up on derived definitions
		if (modelElement instanceof NodeDefinition && container instanceof NodeDefinition) {
			NodeDefinition root = (NodeDefinition) container;
			NodeDefinition node = (NodeDefinition) modelElement;
			if (!node.getName().equals(root.getName()))
				return false;
		}

		return !(modelElement instanceof AutomaticTaskNode);
	}

}
