/*
 * Decides whether a model element is offered as a nested node definition, based on the type and
 * name of the current container.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.model.LoopNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.common.model.SemanticElement;

/**
 *
 * Filtre qui permet de sélectionner seulement les noeuds NodeDefinition.
 */
public class NestedNodeDefinitionFilter extends WPPropertyFilter
{
	/**
	 *
	 * Envoie vrai seulement si l'élément est un NodeDefinition
	 *
	 */
	protected boolean selectModelElement(SemanticElement modelElement)
	{
		// Nothing can be selected unless the container is a NodeDefinition or a LoopNode.
		if ((null == this.container) ||
			!((this.container instanceof NodeDefinition) ||
			(this.container instanceof LoopNode)))
		{
			return false;
		}

		if(this.container instanceof NodeDefinition)
		{
			final NodeDefinition rootNode = NodeDefinition.class.cast(this.container);

			// Any NodeDefinition qualifies except one with the container's own name: inside a
			// container named "A", an element named "A" is rejected.
			return ((modelElement instanceof NodeDefinition) &&
					!rootNode.getName().equals(NodeDefinition.class.cast(modelElement).getName()));
		}
		else if(this.container instanceof LoopNode)
		{
			// Inside a loop node, every NodeDefinition qualifies, whatever its name.
			return (modelElement instanceof NodeDefinition);
		}
		else
		{
			return false;
		}
	}
}
