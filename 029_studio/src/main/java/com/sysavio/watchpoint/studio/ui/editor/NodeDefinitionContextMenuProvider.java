package com.sysavio.watchpoint.studio.ui.editor;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Custom ContextMenuProvider for Node Definition.
 */
public class NodeDefinitionContextMenuProvider extends ContextMenuProvider
{

    /** The custom ActionRegistry for node definition. */
    private NodeDefinitionActionRegistry actionRegistry;
    
    
    /**
     * Constructor.
     * 
     * @param viewer  the viewer of the editor
     * @param registry  the node definition action registry that matches the viewer.
     */
    public NodeDefinitionContextMenuProvider(EditPartViewer viewer, NodeDefinitionActionRegistry registry)
    {
        super(viewer);
        actionRegistry = registry;
    }

    /**
     * @see ContextMenuProvider#buildContextMenu(IMenuManager menu)
     */
    public void buildContextMenu(IMenuManager menu)
    {
        // The standard groups must exist first, because appendToGroup fails on a group id the menu
        // does not have.
        GEFActionConstants.addStandardActionGroups(menu);

        // Undo, redo and save are appended whatever their enabled state; delete appears only when
        // present and enabled.
        IAction action = actionRegistry.getAction(ActionFactory.UNDO.getId());
        menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

        // Redo goes into the undo group, after undo.
        action = actionRegistry.getAction(ActionFactory.REDO.getId());
        menu.appendToGroup(GEFActionConstants.GROUP_UNDO, action);

        action = actionRegistry.getAction(ActionFactory.DELETE.getId());
        if (action != null && action.isEnabled())
            menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
        
        action = actionRegistry.getAction(ActionFactory.SAVE.getId());
        menu.appendToGroup(GEFActionConstants.GROUP_SAVE, action);
    }

}
