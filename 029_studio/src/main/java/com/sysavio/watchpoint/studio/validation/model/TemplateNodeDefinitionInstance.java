package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

/**
 * This class wraps up the context of an instance of a node definition
 * that participates within a workflow (WorkflowTemplate).
 *
 * The validation context of a NodeDefinitionInstance contains:
 *
 *  1) - The template containing the node instance
 *  2) - The NodeElement instance
 *
 */
public class TemplateNodeDefinitionInstance extends NodeDefinitionInstance<WorkflowTemplate>
{
    /**
     * The node instance comes first, then the template that contains it.
     */
    public TemplateNodeDefinitionInstance(NodeDefinition node, WorkflowTemplate template)
    {
        super(node, template);
    }
}
