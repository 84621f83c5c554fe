package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

/**
 * This class wraps up the context of an instance of a node definition
 * and the container the node is in.
 *
 * The validation context of a NodeDefinitionInstance contains:
 *
 *  1) - The super state containing the node instance
 *  2) - The NodeElement instance
 *
 */
public class SuperStateNodeDefinitionInstance extends NodeDefinitionInstance<NodeDefinition>
{
    /**
     * The first argument is the node instance and the second is the super state containing it.
     */
    public SuperStateNodeDefinitionInstance(NodeDefinition node, NodeDefinition nodeDefinition)
    {
        super(node, nodeDefinition);
    }
}
