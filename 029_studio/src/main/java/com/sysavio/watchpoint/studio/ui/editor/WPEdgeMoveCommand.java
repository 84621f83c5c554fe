package com.sysavio.watchpoint.studio.ui.editor;

import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.jpdl.command.EdgeMoveCommand;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Move the source or target of an edge to another node.
 */
public class WPEdgeMoveCommand extends EdgeMoveCommand
{

    /** 
     * @see org.jbpm.gd.jpdl.command.EdgeMoveCommand#doMoveSource(org.jbpm.gd.common.notation.Node, org.jbpm.gd.common.notation.Node)
     */
    protected void doMoveSource(Node oldSource, Node newSource)
    {
        // Naming runs after the move so it sees the new source.
        super.doMoveSource(oldSource, newSource);
        setTransitionAttributes();
    }
    
    /**
     * @see org.jbpm.gd.jpdl.command.EdgeMoveCommand#doMoveTarget(org.jbpm.gd.common.notation.Node)
     */
    protected void doMoveTarget(Node target)
    {
        // A transition that already has a name keeps it after retargeting, even if that name came
        // from the previous target.
        super.doMoveTarget(target);
        setTransitionAttributes();
    }
    
    /**
     * Sets the name of the transition if the source is a decision or fork node
     * and the transition has no name yet.
     */
    private void setTransitionAttributes()
    {
        NodeElement transitionSource = (NodeElement)getEdge().getSource().getSemanticElement();
        Transition transition = (Transition) getEdge().getSemanticElement();
        // Same rule as on creation: only blank names on transitions leaving a decision or fork are
        // filled in.
        if ((transitionSource instanceof Decision || transitionSource instanceof Fork) && isNullOrBlank(transition.getName()))
        {
            transition.setName("to " + transition.getTo());
            getEdge().getLabel().setText(transition.getName());
        }
    }
    
    private boolean isNullOrBlank(String str)
    {
        if (str == null || str.trim().length() == 0)
            return true;
        return false;
    }
}
