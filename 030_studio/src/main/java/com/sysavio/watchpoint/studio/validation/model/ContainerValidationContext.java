/*
 * Base validation context that holds a jPDL node container and its own variable list, and tells
 * whether that container is a workflow template or a node definition; subclasses supply both
 * values through the protected constructor.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.NodeElementContainer;

public abstract class ContainerValidationContext
{
    protected NodeElementContainer container;
    
    protected List<WPVariable> variables;
    
    protected ContainerValidationContext(NodeElementContainer container, List<WPVariable> variables)
    {
        // The list is always created, so getContainerVariables never returns null; a null argument
        // leaves it empty, and later changes to the caller's list are not seen here.
        this.variables = new ArrayList<WPVariable>();
        
        this.container = container;
        
        if (variables != null) this.variables.addAll(variables);
    }
    
    public NodeElementContainer getContainer()
    {
        return container;
    }
    
    public List<WPVariable> getContainerVariables()
    {
        return variables;
    }
    
    public boolean isTemplateContainer()
    {
        return container instanceof WorkflowTemplate;
    }
    
    public boolean isNodeDefinitionContainer()
    {
        return container instanceof NodeDefinition;
    }
}
