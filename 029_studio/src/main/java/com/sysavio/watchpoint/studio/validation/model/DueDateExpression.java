package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.List;

/**
 * This class wraps up the validation context of a node containing a due date expression.
 *
 * The validation context of a DueDateExpression contains:
 * 
 *  1) - The container containing the expression
 *  2) - The variables in scope within the container
 *  3) - The IDueDateElement element itself.
 *
 */
public class DueDateExpression extends ContainerValidationContext
{
    /**
     * The element that supplies the due date expression; it is not checked for null.
     */
    protected IDueDateElement node;

    /**
     * Constructor
     *
     * @param template - the container (workflow)
     * @param variables - the variables in scope.
     * @param node - the IDueDateElement we are wrapping up the context for.
     */
    public DueDateExpression(WorkflowTemplate template, List<WPVariable> variables, IDueDateElement node)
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
     * @param node - the IDueDateElement we are wrapping up the context for.
     */
    public DueDateExpression(NodeDefinition nodeDefinition, List<WPVariable> variables, IDueDateElement node)
    {
        // Passing the node definition as the container makes isNodeDefinitionContainer() return
        // true for this context.
        super(nodeDefinition, variables);
        this.node = node;
    }

    public IDueDateElement getDueDateElement()
    {
        return node;
    }
}
