/*
 * Selects node definitions whose node type is SuperState, and rejects null and every other
 * element. The container is not examined; only the element's own type decides.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

public class SuperStateNodeDefinitionContainerFilter extends WPPropertyFilter {

	@Override
	protected boolean selectModelElement(SemanticElement modelElement) {
		if (modelElement == null)
			return false;

		if (modelElement instanceof NodeDefinition)
			if (((NodeDefinition) modelElement).getNodeType() == NodeDefinitionType.SuperState)
				return true;

		return false;
	}

}
