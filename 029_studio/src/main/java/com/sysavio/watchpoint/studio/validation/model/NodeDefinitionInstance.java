package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Abstract class for wrapping up the context of an instance of a node definition
 * and the container the node is in.  This underlies the various supported container
 * types, such as templates, or super state definitions.
 *
 * The validation context of a NodeDefinitionInstance contains:
 *
 *  1) - The container containing the node instance
 *  2) - The NodeElement instance
 *
 */
public abstract class NodeDefinitionInstance<NEC extends NodeElementContainer>
{
    protected NEC container;
    protected NodeDefinition nodeInstance;

    /**
     * The argument order is instance first, then container; both are NodeDefinition in the super
     * state subclass, so swapping them still compiles.
     */
    public NodeDefinitionInstance(NodeDefinition nodeInstance, NEC parent)
    {
        container = parent;
        this.nodeInstance = nodeInstance;
    }

    /**
     * The return type is fixed by NEC, so subclasses get a typed container without a cast.
     */
    public NEC getContainer()
    {
        return container;
    }

    public NodeDefinition getNodeInstance()
    {
        return nodeInstance;
    }
}
