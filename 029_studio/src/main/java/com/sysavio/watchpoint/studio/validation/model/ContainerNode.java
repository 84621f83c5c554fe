package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.List;

import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * This class wraps up the context of a node contained within a container (i.e. could be something like a node within
 * a workflow or within a supernode definition).
 *
 * The validation context of an ContainerNode contains:
 * 
 *  1) - The container containing the node
 *  2) - The variables in scope within the container
 *  3) - The node element itself.
 *
 */
public class ContainerNode extends ContainerValidationContext
{
    /**
     * The node being validated; it is stored without a check, so it may be null if the caller
     * passes null.
     */
    protected NodeElement node;

    /**
     * Constructor
     *
     * @param template - the container (workflow)
     * @param variables - the variables in scope.
     * @param node - the node element we are wrapping up the context for.
     */
    public ContainerNode(WorkflowTemplate template, List<ContainerVariable> variables, NodeElement node)
    {
        // The workflow template becomes the container, so isTemplateContainer() returns true for
        // this context.
        super(template, variables);
        this.node = node;
    }

    /**
     * Constructor
     *
     * @param nodeDefinition - the container (supernode definition)
     * @param variables - the variables in scope.
     * @param node - the node element we are wrapping up the context for.
     */
    public ContainerNode(NodeDefinition nodeDefinition, List<ContainerVariable> variables, NodeElement node)
    {
        // The supernode definition becomes the container, so isNodeDefinitionContainer() returns
        // true for this context.
        super(nodeDefinition, variables);
        this.node = node;
    }

    public NodeElement getNode()
    {
        return node;
    }
}
