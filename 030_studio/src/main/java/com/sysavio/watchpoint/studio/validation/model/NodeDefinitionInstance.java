/*
 * Pairs a node definition with the container it is placed in; the getters return both exactly as
 * given to the constructor, and subclasses fix the container to a template or another node
 * definition.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.jbpm.gd.jpdl.model.NodeElementContainer;

public class NodeDefinitionInstance
{
    protected NodeElementContainer container;
    protected NodeDefinition nodeInstance;
    
    public NodeDefinitionInstance(NodeDefinition nodeInstance, NodeElementContainer parent)
    {
        this.container = parent;
        this.nodeInstance = nodeInstance;
    }
    
    public NodeElementContainer getContainer()
    {
        return container;
    }
    
    public NodeDefinition getNodeInstance()
    {
        return nodeInstance;
    }
}
