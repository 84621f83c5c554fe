package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import org.jbpm.gd.common.model.SemanticElement;

/**
 *
 * Filtre qui permet de sélectionner seulement les conteneurs de gestionnaires d'exceptions
 * autorisés : les WorkflowTemplate et les NodeDefinition
 */
public class ExceptionHandlerFilter extends WPPropertyFilter
{
	/**
	 * 
	 * Sélectionne WorkflowTemplate et NodeDefinition mais seulement si NodeDefinition.getNode() != null;
	 * 
	 */
	protected boolean selectModelElement(SemanticElement modelElement)
	{
        // With no container, nothing is selected, not even a workflow template.
        if (this.container == null)
        {
            return false;
        }

        // A node definition qualifies only when it wraps a node, because the section edits that
        // node as the exception handler container.
        if (modelElement instanceof NodeDefinition)
        {
        	final NodeDefinition NodeDefinition = NodeDefinition.class.cast(modelElement);

            if (NodeDefinition.getNode() == null)
            {
                return false;
            }

            return true;
        }
        else if(modelElement instanceof WorkflowTemplate)
        {
        	return true;
        }
        else
        {
            return false;
        }
            
	}
}
