/*
 * Supplies a table with a node definition's variables, taking the outgoing or the incoming list
 * according to the flag fixed at construction. inputChanged stores the viewer's new input as the
 * model, and getElements ignores its argument and reads that stored model.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class MessageNodeVariablesInSuperStateContentProvider implements IStructuredContentProvider
{
    private NodeDefinition model;
    private boolean fetchOutVariables;

    public MessageNodeVariablesInSuperStateContentProvider(boolean fetchOutVariables)
    {
        this.fetchOutVariables = fetchOutVariables;
    }

    public void dispose()
    {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        // A non-NodeDefinition input makes this cast throw; a null input makes getElements return
        // an empty array.
        model = (NodeDefinition) newInput;
    }

    public Object[] getElements(Object inputElement)
    {
        if (model != null)
        {
            if (fetchOutVariables)
            {
                return model.getOutgoingVariables().toArray();
            }
            else
            {
                return model.getIncomingVariables().toArray();
            }
        }
        else
        {
            return (new Object[0]);
        }

    }
}
