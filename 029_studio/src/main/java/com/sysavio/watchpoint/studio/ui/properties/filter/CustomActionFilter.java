package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

public class CustomActionFilter extends WPPropertyFilter {

	/**
	 * Selects automatic task nodes, except inside a node definition of type SingleNode.
	 */
	@Override
	protected boolean selectModelElement(SemanticElement modelElement) {
		if (container == null)
			return false;

		NodeDefinitionType nodeType = (container instanceof NodeDefinition)
				? ((NodeDefinition) container).getNodeType() : null;

		// element needs to be instance of automatic task node
		if (!(modelElement instanceof AutomaticTaskNode))
			return false;

		// if container is node definition (node or super state)
		if (container instanceof NodeDefinition && nodeType == NodeDefinitionType.SingleNode)
			return false;

		return true;
	}

}
