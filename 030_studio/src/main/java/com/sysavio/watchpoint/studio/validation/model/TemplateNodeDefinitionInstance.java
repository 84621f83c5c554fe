/*
 * Pairs a node definition with the workflow template it is placed in, which the superclass stores
 * as its container.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

public class TemplateNodeDefinitionInstance extends NodeDefinitionInstance
{
    public TemplateNodeDefinitionInstance(NodeDefinition node, WorkflowTemplate template)
    {
        super(node, template);
    }
}
