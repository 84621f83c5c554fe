package com.sysavio.watchpoint.studio.ui.editor;

import org.jbpm.gd.jpdl.command.EdgeCreateCommand;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Create an edge between two nodes.
 */
public class WPEdgeCreateCommand extends EdgeCreateCommand
{
    
    /**
     * @see org.eclipse.gef.commands.Command#execute()
     */
    public void execute()
    {
        // The superclass runs first so that the edge and its transition exist before they are
        // named.
        super.execute();
        setTransitionAttributes();
    }
    
    /**
     * Sets the name of the transition if the source is a decision or fork node
     * and the transition has no name yet.
     */
    private void setTransitionAttributes()
    {
        NodeElement transitionSource = (NodeElement) source.getSemanticElement();
        Transition transition = (Transition) edge.getSemanticElement();
        // Only blank transitions leaving a decision or fork are named after their target; existing
        // names are kept, and the label is updated to match.
        if ((transitionSource instanceof Decision || transitionSource instanceof Fork) && isNullOrBlank(transition.getName()))
        {
            transition.setName("to " + transition.getTo());
            edge.getLabel().setText(transition.getName());
        }
    }
    
    private boolean isNullOrBlank(String str)
    {
        if (str == null || str.trim().length() == 0)
            return true;
        return false;
    }

}
