/*
 * Selects node definitions whose node type is SingleNode. Other node types and non-definition
 * elements are rejected, and the container is never consulted.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

public class SingleNodeDefinitionFilter extends WPPropertyFilter {

	@Override
	protected boolean selectModelElement(SemanticElement modelElement) {

		if (!(modelElement instanceof NodeDefinition))
			return false;

		if (((NodeDefinition) modelElement).getNodeType() == NodeDefinitionType.SingleNode)
			return true;

		return false;
	}

}
