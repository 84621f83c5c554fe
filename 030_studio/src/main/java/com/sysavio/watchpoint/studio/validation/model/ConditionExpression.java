/*
 * Carries what a transition condition check needs: the container and its variables, which go to
 * ContainerValidationContext, plus a node and the transition whose condition is checked.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import java.util.List;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * The condition of a transition, with the container (template or node definition) whose variables it may use.
 */
public class ConditionExpression extends ContainerValidationContext
{
    /**
     * The fields are protected and set without checks, so subclasses can read them directly and
     * null values pass through unchanged.
     */
    protected NodeElement node;

    protected Transition transition;

    /**
     * There is one constructor per kind of container, a template or a node definition. Both store
     * node and transition the same way and differ only in what the superclass receives.
     */
    public ConditionExpression(WorkflowTemplate template, List<WPVariable> variables, NodeElement node, Transition transition)
    {
        super(template, variables);
        this.node = node;
        this.transition = transition;
    }

    public ConditionExpression(NodeDefinition nodeDefinition, List<WPVariable> variables, NodeElement node, Transition transition)
    {
        super(nodeDefinition, variables);
        this.node = node;
        this.transition = transition;
    }

    public NodeElement getNode()
    {
        return node;
    }

    public Transition getTransition()
    {
        return transition;
    }
}

