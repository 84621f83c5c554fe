package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.CancelTimer;
import org.jbpm.gd.jpdl.model.CreateTimer;
import org.jbpm.gd.jpdl.model.Event;
import org.jbpm.gd.jpdl.model.Script;
import org.jbpm.gd.jpdl.model.TaskNode;

/**
 * Describes abstract tasknode.
 *
 */
public class AbstractTaskNode extends TaskNode implements IResourceGroupElement, IDueDateElement {
    /** Node enter event constant. */
    private static final String NODE_ENTER_EVENT = "node-enter";
    /** Node leave event constant. */
    private static final String NODE_LEAVE_EVENT = "node-leave";
    /** The current resource group. */
    ResourceGroup resourceGroup;
    /** The current action element that can be either a Script or an Action or a timer action. */
    ActionElement actionElement;
    
    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.ui.model.IResourceGroupElement#setResourceGroup(com.sysavio.watchpoint.studio.ui.model.ResourceGroup)
     */
    public void setResourceGroup(ResourceGroup newResourceGroup) {
        // The single action element slot is shared by script, action and timer setters, so a later
        // call replaces an earlier one; this slot holds no resource group, which has its own
        // field.
        ResourceGroup oldResourceGroup = resourceGroup;
        resourceGroup = newResourceGroup;
        firePropertyChange("resourceGroupAdd", oldResourceGroup, newResourceGroup);  //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.ui.model.IResourceGroupElement#getResourceGroup()
     */
    public ResourceGroup getResourceGroup() {
        return resourceGroup;
    }

    /**
     * Sets Script.
     * 
     * @param newScript
     *            the script
     */
    public void setScript(Script newScript) {
        // Script, Action, CreateTimer and CancelTimer all share this one slot, so setting a script
        // discards any action or timer set before, and the matching getter for those then returns
        // null.
        ActionElement oldActionElement = actionElement;
        actionElement = newScript;
        firePropertyChange("script", oldActionElement, newScript);  //$NON-NLS-1$
    }

    /**
     * Gets Script.
     * 
     * @return script the script
     */
    public Script getScript() {
        if (actionElement instanceof Script) {
            return (Script) actionElement;
        } else {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.ui.model.IDueDateElement#getDueDate()
     */
    public String getDueDate() {
        CreateTimer createTimer = null;
        // When several node-enter events or timers exist, the last CreateTimer found wins, whereas
        // the setter path edits the first CreateTimer of the last node-enter event.
        for (Event event : getEvents()) {
            if (event.getType().equals(NODE_ENTER_EVENT)) {
                for (ActionElement action : event.getActionElements()) {
                    if (action instanceof CreateTimer) {
                        createTimer = (CreateTimer) action;
                    }
                }
            }
        }
        if (createTimer == null) {
            return null;
        }
        return createTimer.getDueDate();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.ui.model.IDueDateElement#setDueDate(java.lang.String)
     */
    public void setDueDate(String newDueDate) {
        // A null due date removes the timer wiring from both the node-enter and node-leave events
        // instead of storing null on the timer.
        if (newDueDate == null) {
            removeTimerEvents();
            return;
        }
        
        // This call also creates the node-enter timer and the node-leave timer-delete action if
        // they are absent, so setting any non-null due date builds the full timer wiring first.
        CreateTimer createTimer = getNodeEnterCreateTimer();
        if (createTimer == null) {
            return;
        }

        createTimer.setDueDate(newDueDate);
    }

    /**
     * Sets Action element.
     * 
     * @param newAction
     *            the actionElement to set
     */
    public void setAction(Action newAction) {
        ActionElement oldActionElement = actionElement;
        actionElement = newAction;
        firePropertyChange("action", oldActionElement, newAction);  //$NON-NLS-1$
    }

    /**
     * Gets Action element.
     * 
     * @return the action the actionElement
     */
    public Action getAction() {
        if (actionElement instanceof Action) {
            return (Action) actionElement;
        } else {
            return null;
        }
    }

    /**
     * Sets createTimer element.
     * 
     * @param newCreateTimer
     *            the createTimerElement to set
     */
    public void setCreateTimer(CreateTimer newCreateTimer) {
        ActionElement oldActionElement = actionElement;
        actionElement = newCreateTimer;
        firePropertyChange("createTimer", oldActionElement, newCreateTimer);  //$NON-NLS-1$
    }

    /**
     * Gets CreateTimer element.
     * 
     * @return the action the actionElement
     */
    public CreateTimer getCreateTimer() {
        if (actionElement instanceof CreateTimer) {
            return (CreateTimer) actionElement;
        } else {
            return null;
        }
    }
    
    /**
     * Sets cancelTimer  element.
     * 
     * @param newCancelTimer
     *            the cancelTimer  element
     */
    public void setCancelTimer(CancelTimer newCancelTimer) {
        ActionElement oldActionElement = actionElement;
        actionElement = newCancelTimer;
        firePropertyChange("cancelTimer", oldActionElement, newCancelTimer);  //$NON-NLS-1$
    }

    /**
     * Gets cancelTimer  element.
     * 
     * @return the cancelTimer  element
     */
    public CancelTimer getCancelTimer() {
        if (actionElement instanceof CancelTimer) {
            return (CancelTimer) actionElement;
        } else {
            return null;
        }
    }
    
    /**
     * Remove timer events.
     */
    private void removeTimerEvents() {
        // Elements are removed from the event while its action list is being iterated, and events
        // are removed from the node while the event list is being iterated; this holds only if
        // both getters return arrays, so the loops never see the removal.
        for (Event event : getEvents()) {
            if (event.getType().equals(NODE_ENTER_EVENT)) {
                // remove CreateTimer actions from the node-enter events
                for (ActionElement action : event.getActionElements()) {
                    if (action instanceof CreateTimer) {
                        event.removeActionElement(action);
                    }
                }
                // delete empty node-enter events
                if (event.getActionElements().length == 0) {
                    removeEvent(event);
                }
            }
            if (event.getType().equals(NODE_LEAVE_EVENT)) {
                // remove all timer-delete actions from node-leave event
                for (ActionElement action : event.getActionElements()) {
                    // Only actions whose ref name is timer-delete are removed; other node-leave
                    // actions and the event itself are kept.
                    if (action instanceof Action
                            && ((Action) action).getRefName() != null
                            && ((Action) action).getRefName().equals("timer-delete")) {
                        event.removeActionElement(action);
                    }
                }
                // delete empty node-leave events
                if (event.getActionElements().length == 0) {
                    removeEvent(event);
                }
            }
        }
    }

    /**
     * Gets createTimer element of the node-enter event.
     *
     * @return the node-enter createTimer object
     */
    private CreateTimer getNodeEnterCreateTimer() {
        // add timer-fire action to node-enter event
        Event nodeEnterEvent = addTimerActionToEvent(NODE_ENTER_EVENT, "timer-fire");
        // add timer-delete action to node-leave event
        addTimerActionToEvent(NODE_LEAVE_EVENT, "timer-delete");

        // find the CreateTimer object of the node-enter event
        CreateTimer createTimer = null;
        // The first CreateTimer in the node-enter event is returned; the timer-fire ref name was
        // just set on its action.
        for (ActionElement action : nodeEnterEvent.getActionElements()) {
            if (action instanceof CreateTimer) {
                createTimer = (CreateTimer) action;
                return createTimer;
            }
        }
        return null;
    }

    /**
     * Adds the timer action to the event.
     *
     * @param eventName
     *            the event name to add the timer action to
     * @param timerAction
     *            the timer action should be added to the node
     *
     */
    private Event addTimerActionToEvent(String eventName, String timerAction) {
        boolean newEvent = false;
        Event nodeEvent = null;
        // find the existing event of the given type
        for (Event event : getEvents()) {
            if (event.getType().equals(eventName)) {
                nodeEvent = event;
            }
        }
        if (nodeEvent == null) {
            // The event is added before its type is set; the type must be set before this method
            // returns, since later lookups match on type.
            nodeEvent = (Event) getFactory().createById("org.jbpm.gd.jpdl.event");
            addEvent(nodeEvent);
            nodeEvent.setType(eventName);
            newEvent = true;
        }
        Action action = null;
        if (eventName.equals(NODE_ENTER_EVENT)) {
            CreateTimer createTimer = null;
            // A freshly created event has no actions, so the search is skipped.
            if (!newEvent) {
                for (ActionElement actionElement : nodeEvent.getActionElements()) {
                    if (actionElement instanceof CreateTimer) {
                        createTimer = (CreateTimer) actionElement;
                    }
                }
            }
            if (createTimer == null) {
                createTimer = (CreateTimer) getFactory().createById("org.jbpm.gd.jpdl.createTimer");
                nodeEvent.addActionElement(createTimer);
            }
            // The timer's inner action carries the ref name, so one is created when the timer has
            // none.
            action = createTimer.getAction();
            if (action == null) {
                action = (Action) getFactory().createById("org.jbpm.gd.jpdl.action");
                createTimer.setAction(action);
            }
        } else if (eventName.equals(NODE_LEAVE_EVENT)) {
            for (ActionElement actionElement : nodeEvent.getActionElements()) {
                if (actionElement instanceof Action
                        && ((Action) actionElement).getRefName() != null
                        && ((Action) actionElement).getRefName().equals(timerAction)) {
                    action = (Action) actionElement;
                }
            }
            if (action == null) {
                action = (Action) getFactory().createById("org.jbpm.gd.jpdl.action");
                nodeEvent.addActionElement(action);
            }
        }
        // For node-enter this sets the ref name on the CreateTimer's inner action; for node-leave
        // on the matched or new action. Any other event name leaves action null and throws here.
        action.setRefName(timerAction);
        return nodeEvent;
    }

    /**
     * The variables of this node: those of its tasks' controllers.
     */
    public java.util.List<WPVariable> getVariables() {
        java.util.List<WPVariable> variables = new java.util.ArrayList<WPVariable>();
        for (org.jbpm.gd.jpdl.model.Task task : getTasks()) {
            if (task.getController() != null) {
                for (org.jbpm.gd.jpdl.model.Variable variable : task.getController().getVariables()) {
                    variables.add((WPVariable) variable);
                }
            }
        }
        return variables;
    }
}
