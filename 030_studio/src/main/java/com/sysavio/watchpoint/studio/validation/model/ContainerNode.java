/*
 * Extends the container validation context with one jPDL node element, so a rule can check that
 * node together with its enclosing container and the context's variable list.
 */
package com.sysavio.watchpoint.studio.validation.model;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import java.util.List;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

public class ContainerNode extends ContainerValidationContext
{
    protected NodeElement node;
    
    public ContainerNode(NodeElementContainer container, List<WPVariable> variables, NodeElement node)
    {
        super(container, variables);
        this.node = node;
    }
    
    public NodeElement getNode()
    {
        return node;
    }
}
