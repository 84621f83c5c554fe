/*
 * Pairs a loop node with the container it is placed in, as NodeDefinitionInstance does for node
 * definitions; both values are stored as given and returned unchanged by the getters.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.LoopNode;

import org.jbpm.gd.jpdl.model.NodeElementContainer;

public class TemplateLoopNodeInstance
{
    protected NodeElementContainer container;
    protected LoopNode nodeInstance;
    
    public TemplateLoopNodeInstance(LoopNode nodeInstance, NodeElementContainer parent)
    {
        this.container = parent;
        this.nodeInstance = nodeInstance;
    }
    
    public NodeElementContainer getContainer()
    {
        return container;
    }
    
    public LoopNode getNodeInstance()
    {
        return nodeInstance;
    }
}
