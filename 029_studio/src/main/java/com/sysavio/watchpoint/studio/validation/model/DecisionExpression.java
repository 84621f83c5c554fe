package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.List;

import org.jbpm.gd.jpdl.model.Decision;

/**
 * This class wraps up the validation context of a Decision expression.
 *
 * The validation context of a DecisionExpression contains:
 * 
 *  1) - The container containing the expression
 *  2) - The variables in scope within the container
 *  3) - The Decision expression itself.
 *
 */
public class DecisionExpression extends ContainerValidationContext
{
    /**
     * The decision whose expression is checked against the variables in scope.
     */
    protected Decision decision;

    /**
     * Constructor
     *
     * @param template - the container (workflow)
     * @param variables - the variables in scope.
     * @param decision - the decision we are wrapping up the context for.
     */
    public DecisionExpression(WorkflowTemplate template, List<WPVariable> variables, Decision decision)
    {
        // Passing the template as the container makes isTemplateContainer() return true.
        super(template, variables);
        this.decision = decision;
    }

    /**
     * Constructor
     *
     * @param nodeDefinition - the container (supernode definition)
     * @param variables - the variables in scope.
     * @param decision - the decision we are wrapping up the context for.
     */
    public DecisionExpression(NodeDefinition nodeDefinition, List<WPVariable> variables, Decision decision)
    {
        // Passing the node definition as the container makes isNodeDefinitionContainer() return
        // true.
        super(nodeDefinition, variables);
        this.decision = decision;
    }

    public Decision getDecision()
    {
        return decision;
    }
}
