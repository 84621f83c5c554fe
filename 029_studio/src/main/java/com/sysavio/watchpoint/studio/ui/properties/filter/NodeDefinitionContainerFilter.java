/*
 * Selects the container's own node definition. The container must be a node definition, and the
 * element must be a node definition with the same name; anything else is rejected.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

public class NodeDefinitionContainerFilter extends WPPropertyFilter {

	@Override
	protected boolean selectModelElement(SemanticElement modelElement) {

		if (container == null)
			return false;
		
		// only node definition containers are handled here
		if (!(container instanceof NodeDefinition))
			return false;

		NodeDefinition root = (NodeDefinition) container;

		if (modelElement instanceof NodeDefinition && root.getName().equals(((NodeDefinition) modelElement).getName()))
			return true;

		return false;
	}
}
