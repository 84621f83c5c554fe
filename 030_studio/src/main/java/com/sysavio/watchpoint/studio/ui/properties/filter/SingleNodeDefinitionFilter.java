package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

/**
 *
 * Filtre qui permet de sélectionner seulement les NodeDefinition de type SingleNode
 */
public class SingleNodeDefinitionFilter extends WPPropertyFilter
{
	/**
	 * 
	 * Sélectionne seulement les NodeDefinition de type MessageNode.
	 * 
	 */
	protected boolean selectModelElement(SemanticElement modelElement)
	{
        // The container is not consulted here. Only the element's own type decides.
        if(!(modelElement instanceof NodeDefinition))
        {
            return false;
        }

        // Only the MessageNode type passes. Every other node type is rejected.
        if (((NodeDefinition)modelElement).getNodeType() == NodeDefinitionType.MessageNode )
        {
            return true;
        }
        else
        {
            return false;
        }
	}
}
