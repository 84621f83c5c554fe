/*
 * Pairs a node definition with an enclosing node definition, which the superclass stores as its
 * container.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

public class SuperStateNodeDefinitionInstance extends NodeDefinitionInstance
{
    public SuperStateNodeDefinitionInstance(NodeDefinition node, NodeDefinition nodeDefinition)
    {
        super(node, nodeDefinition);
    }
}
