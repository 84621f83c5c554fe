package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.util.SemanticElementCloneUtil;

import org.jbpm.gd.common.model.AbstractSemanticElement;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.CreateTimer;
import org.jbpm.gd.jpdl.model.Event;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.SuperState;

/**
 * A node group is a superstate that may carry a due date and a resource group; the due date lives
 * in a CreateTimer on its superstate-enter event.
 */
public class NodeGroup extends SuperState implements IDueDateElement, IResourceGroupElement {
	private static final String SUPERSTATE_ENTER_EVENT = "superstate-enter";
	private static final String SUPERSTATE_LEAVE_EVENT = "superstate-leave";
	ResourceGroup resourceGroup = null;

	@Override
	public ResourceGroup getResourceGroup() {
		return resourceGroup;
	}

	@Override
	public void setResourceGroup(ResourceGroup group) {
		resourceGroup = group;
		// The old value is always passed as null, so listeners see every call as a change, even
		// when the same group is set again.
		firePropertyChange("resourceGroupAdd", null, resourceGroup);
	}

	@Override
	public String getDueDate() {
		CreateTimer timerCreateAction = null;
		// Read-only lookup: unlike setDueDate it never creates events or timers, so it returns
		// null when no enter timer exists.
		for (Event event : getEvents()) {
			if (event.getType().equals(SUPERSTATE_ENTER_EVENT)) {
				for (ActionElement actionElement : event.getActionElements()) {
					// If several CreateTimers exist, the last one found wins, as in
					// getNodeEnterCreateTimer.
					if (actionElement instanceof CreateTimer) {
						timerCreateAction = (CreateTimer) actionElement;
					}
				}
			}
		}

		if (timerCreateAction == null) {
			return null;
		}

		return timerCreateAction.getDueDate();
	}

	@Override
	public void setDueDate(String newDueDate) {
		// This call always creates the enter timer and leave action if they are missing, so
		// setting a due date builds the timer structure.
		CreateTimer timerCreateAction = getNodeEnterCreateTimer();
		if (timerCreateAction == null) {
			return;
		}
		timerCreateAction.setDueDate(newDueDate);
	}

	private CreateTimer getNodeEnterCreateTimer() {
		// Ensures the enter event has a CreateTimer whose action is named "timer-fire", and the
		// leave event has an action named "timer-delete".
		Event nodeEnterEvent = addTimerActionToEvent(SUPERSTATE_ENTER_EVENT, "timer-fire");
		addTimerActionToEvent(SUPERSTATE_LEAVE_EVENT, "timer-delete");

		CreateTimer timerCreateAction = null;
		for (ActionElement actionElement : nodeEnterEvent.getActionElements()) {
			if (actionElement instanceof CreateTimer) {
				timerCreateAction = (CreateTimer)actionElement;
			}

		}
		return timerCreateAction;
	}

	/**
	 * Finds or creates the event of the given type and makes sure it holds the matching timer
	 * action, renaming that action to timerAction; the event is returned.
	 */
	private Event addTimerActionToEvent(String eventName, String timerAction) {
		boolean newEvent = false;
		Event nodeEvent = null;
		for (Event event : getEvents()) {
			if (event.getType().equals(eventName)) {
				nodeEvent = event;
			}
		}

		if (nodeEvent == null) {
			// The event is added before its type is set, so listeners on addEvent see an event
			// without a type.
			nodeEvent = (Event) getFactory().createById(SemanticElementConstants.EVENT_SEID);
			addEvent(nodeEvent);
			nodeEvent.setType(eventName);
			newEvent = true;
		}

		Action action = null;

		if (eventName.equals(SUPERSTATE_ENTER_EVENT)) {
			CreateTimer timerCreateAction = null;
			// A newly created event has no action elements, so the search is skipped.
			if (!newEvent) {
				for (ActionElement actionElement : nodeEvent.getActionElements()) {
					if (actionElement instanceof CreateTimer) {
						timerCreateAction = (CreateTimer) actionElement;
					}
				}				
			}

			if (timerCreateAction == null) {
				timerCreateAction = (CreateTimer)getFactory().createById(SemanticElementConstants.CREATE_TIMER_SEID); 
				nodeEvent.addActionElement(timerCreateAction);
			}

			action = timerCreateAction.getAction();

			if (action == null) {
				action = (Action) getFactory().createById(SemanticElementConstants.ACTION_SEID);
				timerCreateAction.setAction(action);
			}
		} else if (eventName.equals(SUPERSTATE_LEAVE_EVENT)) {
			for (ActionElement actionElement : nodeEvent.getActionElements()) {
				// Matching by ref name means that calling this again reuses the existing
				// "timer-delete" action instead of adding a duplicate.
				if ((actionElement instanceof Action) && ((Action) actionElement).getRefName() != null && ((Action) actionElement).getRefName().equals(timerAction)) {
					action = (Action) actionElement;
				}
			}

			if (action == null) {
				action = (Action) getFactory().createById(SemanticElementConstants.ACTION_SEID);
				nodeEvent.addActionElement(action);
			}
		}

		// For an event name other than the two superstate events, action is still null here
		// and this call throws a NullPointerException.
		action.setRefName(timerAction);

		return nodeEvent;
	}

	/**
	 * This method creates a clone of this NodeGroup.
	 * 
	 * @return NodeGroup NodeGroup instance
	 */
	public NodeGroup cloneNodeGroup() {
		return SemanticElementCloneUtil.cloneNodeGroup(this);
	}

	/**
	 * Sets the parent and adds this node element to the collection.
	 *
	 * @param nodeElement
	 *            This is the node element. (i.e. parallel state, state, node, task etc)
	 */
	@Override
	public void addNodeElement(NodeElement nodeElement) {
		((WPNodeElement) nodeElement).setParent(this);
		// The cast throws ClassCastException for a node element that is not a WPNodeElement; the
		// parent is set before it is added.
		super.addNodeElement(nodeElement);
	}

	/**
	 * Removes the parent and node element from the collection
	 *
	 * @param nodeElement
	 *            This is the node element. (i.e. parallel state, state, node, task etc)
	 */
	@Override
	public void removeNodeElement(NodeElement nodeElement) {
		if (nodeElement != null) {
			((WPNodeElement) nodeElement).setParent(null);
		}
		super.removeNodeElement(nodeElement);
	}

	/**
	 * Passes the visitor to all the NodeElements, then lets it visit this NodeGroup.
	 *
	 * @param visitor SemanticElementVisitor
	 */
	public void accept(SemanticElementVisitor visitor) {
		// Children are visited before the group itself, so a visitor sees the contents before the
		// container.
		for (NodeElement nodeElement : getNodeElements()) {
			((AbstractSemanticElement) nodeElement).accept(visitor);
		}
		visitor.visit(this);
	}
}
