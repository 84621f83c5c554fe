package com.sysavio.watchpoint.studio.ui.editor;

import org.eclipse.ui.IEditorInput;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.common.part.NodeGraphicalEditPart;

/**
 * Custom {@link NodeGraphicalEditPart} for WP.
 */
public abstract class WPNodeGraphicalEditPart extends NodeGraphicalEditPart
{
    
    private static final String DIRECT_EDIT_POLICY = "DirectEditPolicy"; //$NON-NLS-1$
    
    public WPNodeGraphicalEditPart(NotationElement notationElement)
    {
        super(notationElement);
    }

    /**
     * An edit part of a node in the editor of the given input.
     */
    public WPNodeGraphicalEditPart(NotationElement notationElement, IEditorInput editorInput)
    {
        super(notationElement);
        this.editorInput = editorInput;
    }

    private IEditorInput editorInput;
    
    @Override
    protected void createEditPolicies()
    {
        // This runs first so that the policy installed below replaces any policy the superclass
        // put under the same role.
        super.createEditPolicies();
        
        /** Install custom {@link WPDirectEditPolicy}. */
        installEditPolicy(DIRECT_EDIT_POLICY, new WPDirectEditPolicy());
    }
    
}
