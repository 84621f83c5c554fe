package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.List;

/**
 * This class wraps up the validation context of a node containing a duration expression.
 *
 * The validation context of a DurationExpression contains:
 * 
 *  1) - The container containing the expression
 *  2) - The variables in scope within the container
 *  3) - The IDurationElement element itself.
 *
 */
public class DurationExpression extends ContainerValidationContext
{
    /**
     * The element that supplies the duration expression; it is not checked for null.
     */
    protected IDurationElement node;

    /**
     * Constructor
     *
     * @param template - the container (workflow)
     * @param variables - the variables in scope.
     * @param node - the IDurationElement we are wrapping up the context for.
     */
    public DurationExpression(WorkflowTemplate template, List<ContainerVariable> variables, IDurationElement node)
    {
        // Passing the template as the container makes isTemplateContainer() return true for this
        // context.
        super(template, variables);
        this.node = node;
    }

    /**
     * Constructor
     *
     * @param nodeDefinition - the container (supernode definition)
     * @param variables - the variables in scope.
     * @param node - the IDurationElement we are wrapping up the context for.
     */
    public DurationExpression(NodeDefinition nodeDefinition, List<ContainerVariable> variables, IDurationElement node)
    {
        // Passing the node definition as the container makes isNodeDefinitionContainer() return
        // true for this context.
        super(nodeDefinition, variables);
        this.node = node;
    }

    public IDurationElement getDurationElement()
    {
        return node;
    }
}
