/*
 * Selects any node definition element, whatever its container or node type.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

public class NodeDefinitionFilter extends WPPropertyFilter {

	@Override
	protected boolean selectModelElement(SemanticElement modelElement) {
		return modelElement instanceof NodeDefinition;
	}

}
