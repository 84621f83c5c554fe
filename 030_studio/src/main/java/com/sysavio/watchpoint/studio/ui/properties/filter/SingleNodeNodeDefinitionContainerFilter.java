/*
 * Selects elements by the type of the edited container rather than by the element. Any non-null
 * element that is not a NodeDefinition passes, but only while the container is a NodeDefinition of
 * type MessageNode.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

public class SingleNodeNodeDefinitionContainerFilter extends WPPropertyFilter
{
	protected boolean selectModelElement(final SemanticElement aModelElement)
	{
		if ( null == container )
		{
			return false;
		}
		
		final NodeElementContainer lNodeElementContainer = container;
		
		// A null element or a NodeDefinition element is rejected before the container's type is
		// even checked.
		if ((aModelElement == null) || (aModelElement instanceof NodeDefinition)) 
		{
			return false;
		}
		
		if(!(lNodeElementContainer instanceof NodeDefinition))
		{
			return false;
		}
		
		NodeDefinition lNode = (NodeDefinition)lNodeElementContainer;
		
		if(lNode.getNodeType() == NodeDefinitionType.MessageNode)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
