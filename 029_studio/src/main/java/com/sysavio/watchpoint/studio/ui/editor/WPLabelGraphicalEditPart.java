/*
 * Label edit part that installs only these two policies, because super.createEditPolicies is not
 * called. Renaming a label therefore gets WPDirectEditPolicy's blank-name and duplicate-name
 * checks.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.part.LabelGraphicalEditPart;
import org.jbpm.gd.common.policy.LabelGraphicalNodeEditPolicy;

/**
 * {@link LabelGraphicalEditPart} connected to {@link NotationElement}
 */
public class WPLabelGraphicalEditPart extends LabelGraphicalEditPart
{
    
    public WPLabelGraphicalEditPart(NotationElement notationElement)
    {
        super(notationElement);
    }
    
    protected void createEditPolicies()
    {
        /** Install custom {@link WPDirectEditPolicy}. */
        installEditPolicy("DirectEditPolicy", new WPDirectEditPolicy());
        // The role key is used exactly as spelled; a later policy installed under the same key
        // would replace this one.
        installEditPolicy("GraphicalNodeEditPolciy", new LabelGraphicalNodeEditPolicy());
    }
    
}
