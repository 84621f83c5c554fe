/*
 * Super state that also carries a duration, a task duration, a resource group and a due date. The
 * due date is not a field: it lives on a CreateTimer inside the group's "superstate-enter" event.
 * Reading the due date only searches for that timer. Setting it first builds the timer set-up,
 * reusing whatever already exists: an enter event with a CreateTimer whose action is "timer-fire",
 * and a leave event with a "timer-delete" action.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.CreateTimer;
import org.jbpm.gd.jpdl.model.Event;
import org.jbpm.gd.jpdl.model.SuperState;

public class NodeGroup extends SuperState implements IDurationElement,
		IDueDateElement, IResourceGroupElement
{
	private static final String SUPERSTATE_ENTER_EVENT = "superstate-enter";
	private static final String SUPERSTATE_LEAVE_EVENT = "superstate-leave";

	ResourceGroup resourceGroup = null;
	String duration;
	String taskDuration;

	public ResourceGroup getResourceGroup()
	{
		return resourceGroup;
	}

	public void setResourceGroup(ResourceGroup group)
	{
		resourceGroup = group;
		// Fires "resourceGroupAdd" with null as the old value, even when a group is replaced or
		// cleared.
		super.firePropertyChange("resourceGroupAdd", null, resourceGroup);
	}

	public String getDuration()
	{
		return this.duration;
	}

	public void setDuration(String newDuration)
	{
		String oldDuration = duration;
		duration = newDuration;
		super.firePropertyChange("duration", oldDuration, newDuration);
	}
	
	public String getTaskDuration()
	{
		return this.taskDuration;
	}

	public void setTaskDuration(String newTaskDuration)
	{
		String oldTaskDuration = taskDuration;
		taskDuration = newTaskDuration;
		super.firePropertyChange("taskDuration", oldTaskDuration, newTaskDuration);
	}


	public String getDueDate()
	{
		CreateTimer createTimer = null;

		// When several enter events or timers exist, the last CreateTimer found wins. Nothing is
		// created here, so a group without one returns null.
		for (Event event : this.getEvents())
		{
			if (event.getType().equals(SUPERSTATE_ENTER_EVENT))
			{
				for (ActionElement action : event.getActionElements())
				{
					if (action instanceof CreateTimer)
					{
						createTimer = (CreateTimer) action;
					}
				}
			}
		}
		if (createTimer == null)
		{
			return null;
		}

		return createTimer.getDueDate();
	}

	public void setDueDate(String dueDate)
	{
		// This call creates the enter and leave events and their actions when they are missing, so
		// setting a due date changes the event structure.
		CreateTimer createTimer = getNodeEnterCreateTimer();
		if (createTimer == null)
		{
			return;
		}

		createTimer.setDueDate(dueDate);
	}

	private CreateTimer getNodeEnterCreateTimer()
	{
		Event nodeEnterEvent = addTimerActionToEvent(SUPERSTATE_ENTER_EVENT, TemplateActionRefNames.TIMER_FIRE_ACTION);
		//Add timer-delete action to node leave event, creating the event if needed.
		addTimerActionToEvent(SUPERSTATE_LEAVE_EVENT, TemplateActionRefNames.TIMER_DELETE_ACTION);

		CreateTimer createTimer = null;
		for (ActionElement action : nodeEnterEvent.getActionElements())
		{
			if (action instanceof CreateTimer)
			{
				createTimer = (CreateTimer) action;
			}
		}
		return createTimer;
	}

	/**
	 * Finds the last event of the given type, or creates and adds one, then makes sure it holds
	 * the action for timerAction and sets that action's ref name. On the enter event the action
	 * hangs off a CreateTimer; on the leave event it is a plain action element matched by ref
	 * name.
	 */
	private Event addTimerActionToEvent(String eventName, String timerAction)
	{
		boolean newEvent = false;
		Event nodeEvent = null;
		for (Event event : this.getEvents())
		{
			if (event.getType().equals(eventName))
			{
				nodeEvent = event;
			}
		}

		if (nodeEvent == null)
		{
			nodeEvent = (Event) getFactory().createById(
					SemanticElementConstants.EVENT_SEID);
			addEvent(nodeEvent);
			nodeEvent.setType(eventName);
			newEvent = true;
		}

		Action action = null;
		if (eventName.equals(SUPERSTATE_ENTER_EVENT))
		{
			CreateTimer createTimer = null;
			// A just-created event has no elements, so the search is skipped.
			if (!newEvent)
			{
				for (ActionElement actionElement : nodeEvent.getActionElements())
				{
					if (actionElement instanceof CreateTimer)
					{
						createTimer = (CreateTimer) actionElement;
					}
				}
			}

			if (createTimer == null)
			{
				createTimer = (CreateTimer) getFactory().createById(
						SemanticElementConstants.CREATE_TIMER_SEID);
				nodeEvent.addActionElement(createTimer);
			}

			action = createTimer.getAction();
			if (action == null)
			{
				action = (Action) getFactory().createById(
						SemanticElementConstants.ACTION_SEID);
				createTimer.setAction(action);
			}
		}
		else if (eventName.equals(SUPERSTATE_LEAVE_EVENT))
		{
			for (ActionElement actionElement : nodeEvent.getActionElements())
			{
				if (actionElement instanceof Action)
				{
					// Only an action that already carries this ref name is reused; other actions
					// on the leave event stay untouched, and a new one is added beside them.
					if (((Action) actionElement).getRefName() != null && ((Action) actionElement).getRefName().equals(timerAction))
					{
						action = (Action) actionElement;
					}
				}
			}

			if (action == null)
			{
				action = (Action) getFactory().createById(
						SemanticElementConstants.ACTION_SEID);
				nodeEvent.addActionElement(action);
			}
		}
		
		// Set on reused actions as well, so the enter timer's action is given its ref name on
		// every call.
		action.setRefName(timerAction);
		return nodeEvent;
	}

}
