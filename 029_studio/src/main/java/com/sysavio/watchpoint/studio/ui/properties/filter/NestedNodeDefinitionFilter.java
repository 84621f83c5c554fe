/*
 * Selects nested node definitions. The container must be a node definition, and the element must
 * be another node definition whose name differs from the container's; all other elements are
 * rejected.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

public class NestedNodeDefinitionFilter extends WPPropertyFilter {

	@Override
	protected boolean selectModelElement(SemanticElement modelElement) {

		// if there is no container
		if (container == null)
			return false;

		// if container is not node definition
		if (!(container instanceof NodeDefinition))
			return false;

		NodeDefinition root = (NodeDefinition) container;

		if (modelElement instanceof NodeDefinition)
			if (root.getName().equals(((NodeDefinition) modelElement).getName()))
				return false;
			else
				return true;

		return false;
	}
}
