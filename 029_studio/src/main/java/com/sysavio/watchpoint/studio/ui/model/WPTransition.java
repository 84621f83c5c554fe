/*
 * Transition that keeps at most one action per ref name. Adding an Action whose ref name is
 * already present is ignored, while other action elements are always added. Lookups by ref name
 * return the first matching action.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.Transition;

public class WPTransition extends Transition
{

    @Override
    public void addActionElement(ActionElement actionElement)
    {
        if (actionElement instanceof Action)
        {
            // An action with a null ref name never matches, because hasAction skips null names, so
            // such actions are always added.
            if (this.hasAction(((Action) actionElement).getRefName()))
            {
                return;
            }
        }
        super.addActionElement(actionElement);
    }

    /**
     * Removes only the first action with this ref name; a name that is not present leaves the
     * transition unchanged.
     */
    public void removeAction(String refName)
    {
        ActionElement actionElement = getAction(refName);
        if (actionElement != null)
        {
            super.removeActionElement(actionElement);
        }
    }

    public boolean hasAction(String refName)
    {
        boolean hasAction = false;
        for (ActionElement action : this.getActionElements())
        {
            if (action instanceof Action)
            {
                String currentRefName = ((Action) action).getRefName();
                if (currentRefName != null && currentRefName.equals(refName))
                {
                    hasAction = true;
                    break;
                }
            }
        }
        return hasAction;
    }

    public ActionElement getAction(String refName)
    {
        for (ActionElement action : this.getActionElements())
        {
            if (action instanceof Action)
            {
                String currentRefName = ((Action) action).getRefName();
                if (currentRefName != null && currentRefName.equals(refName))
                {
                    return action;
                }
            }
        }
        return null;
    }

}
