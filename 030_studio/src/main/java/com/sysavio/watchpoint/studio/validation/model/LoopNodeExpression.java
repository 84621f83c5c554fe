/*
 * Carries what a loop expression check needs: the container and its variables, which go to
 * ContainerValidationContext, and the loop node whose expression is checked.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.LoopNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import java.util.List;

/**
 * The expression of a loop node, with the container (template or node definition) whose variables it may use.
 */
public class LoopNodeExpression extends ContainerValidationContext
{
    protected LoopNode loopNode;

    /**
     * There is one constructor per kind of container, a template or a node definition. The loop
     * node is stored without a null check.
     */
    public LoopNodeExpression(WorkflowTemplate template, List<WPVariable> variables, LoopNode loopNode)
    {
        super(template, variables);
        this.loopNode = loopNode;
    }

    public LoopNodeExpression(NodeDefinition nodeDefinition, List<WPVariable> variables, LoopNode loopNode)
    {
        super(nodeDefinition, variables);
        this.loopNode = loopNode;
    }

    public LoopNode getLoopNode()
    {
        return loopNode;
    }
}

