package com.sysavio.watchpoint.studio.ui.editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.SaveAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

/**
 * The actions of a node definition editor's diagram: undo, redo, delete (of the selected diagram elements) and
 * save, on the editor's command stack.
 */
public class NodeDefinitionActionRegistry extends ActionRegistry
{
    /**
     * @param editor  the node definition editor
     * @param viewer  the editor's diagram viewer, whose selection the delete action takes
     */
    public NodeDefinitionActionRegistry(IEditorPart editor, EditPartViewer viewer)
    {
        registerAction(new UndoAction(editor));
        registerAction(new RedoAction(editor));
        DeleteAction delete = new DeleteAction(editor);
        delete.setSelectionProvider(viewer);
        registerAction(delete);
        registerAction(new SaveAction(editor));
    }

    /** the actions by id (GEF 3.2's own map checks with JFace's Assert, which today's JFace no longer has) */
    private final Map<String, IAction> actions = new HashMap<String, IAction>();

    public void registerAction(IAction action)
    {
        actions.put(action.getId(), action);
    }

    public Iterator getActions()
    {
        return actions.values().iterator();
    }

    /**
     * Returns the action with its enablement taken from the current command stack and selection.
     */
    public IAction getAction(Object key)
    {
        IAction action = actions.get(key);
        if (action instanceof UpdateAction)
        {
            ((UpdateAction) action).update();
        }
        return action;
    }
}
