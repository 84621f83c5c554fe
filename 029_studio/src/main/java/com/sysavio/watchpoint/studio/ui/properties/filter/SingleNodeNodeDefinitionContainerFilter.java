/*
 * Selects elements placed inside a single-node definition. The container must be a NodeDefinition
 * of type SingleNode, and the element must be present and not itself a node definition. Elements
 * inside a super-state definition, or inside any container that is not a node definition, are
 * rejected.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

public class SingleNodeNodeDefinitionContainerFilter extends WPPropertyFilter {

	@Override
	protected boolean selectModelElement(SemanticElement modelElement) {
		if (this.container == null)
			return false;

		NodeElementContainer container = this.container;

		// missing elements and node definitions themselves are not selected
		if (modelElement == null || modelElement instanceof NodeDefinition)
			return false;

		if (!(container instanceof NodeDefinition))
			return false;
		else {
			NodeDefinition root = (NodeDefinition) container;
			if (root.getNodeType() == NodeDefinitionType.SingleNode)
				return true;
			else
				return false;
		}
	}

}
