package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * This abstract class wraps up the context of a container, and underlies the various container validation
 * context depending on the validation target (model type of the context we're operating on).
 *
 * The validation context of a ContainerValidationContext contains:
 *
 *  1) - The NodeElementContainer containing the expression
 *  2) - The variables in scope within the container
 *
 */
public abstract class ContainerValidationContext
{
    protected NodeElementContainer container;
    /**
     * Initialised here so that it is never null, even when the constructor receives a null list.
     */
    protected List<ContainerVariable> variables = new ArrayList<ContainerVariable>();

    protected ContainerValidationContext(NodeElementContainer container, List<ContainerVariable> variables)
    {
        this.container = container;
        // A null variables argument yields an empty list instead of a failure.
        if (variables != null)
        {
            // Copies the references into a new list, so later adds or removes on the caller's list
            // do not show up here; the variables themselves are still shared.
            this.variables.addAll(variables);
        }
    }

    public NodeElementContainer getContainer()
    {
        return container;
    }

    public List<ContainerVariable> getContainerVariables()
    {
        // Returns the internal list, so changes made by a caller alter this context's scope.
        return variables;
    }


    /**
     * Used for determining if the container is an instance of WorkflowTemplate.
     */
    public boolean isTemplateContainer()
    {
        // False when the container is null, and also false for a NodeDefinition.
        return container instanceof WorkflowTemplate;
    }

    /**
     * Used for determining if the container is an instance of NodeDefinition.
     */
    public boolean isNodeDefinitionContainer()
    {
        // Both checks return false when the container is null.
        return container instanceof NodeDefinition;
    }

}
