package com.sysavio.watchpoint.studio.ui.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.SaveAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.actions.ActionFactory;
import org.jbpm.gd.common.editor.Editor;

/**
 * The actions of a node definition editor's diagram: undo, redo, delete (of the selected diagram elements) and
 * save, on the editor's command stack (undo, redo and delete are the editor's own).
 */
public class NodeDefinitionActionRegistry extends ActionRegistry
{
    /**
     * @param editor  the node definition editor
     */
    public NodeDefinitionActionRegistry(Editor editor)
    {
        for (String id : new String[] { ActionFactory.UNDO.getId(), ActionFactory.REDO.getId(), ActionFactory.DELETE.getId() })
        {
            registerAction(editor.getAction(id));
        }
        registerAction(new SaveAction(editor));
    }

    /** the actions by id (GEF 3.2's own map checks with JFace's Assert, which today's JFace no longer has) */
    private final Map<String, IAction> actions = new HashMap<String, IAction>();

    public void registerAction(IAction action)
    {
        actions.put(action.getId(), action);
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
