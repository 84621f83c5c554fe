package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.util.SemanticElementCloneUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.Event;
import org.jbpm.gd.jpdl.model.Task;

/**
 * 
 * TaskNode model for automatic tasks.
 * 
 * Automatic tasks have a unique identifier and a variable list
 * that determines variable mappings. There can be a rollback task
 * alongsude the default task, in which case there can be incoming
 * and outgoing variables in both the default and rollback task.
 * 
 *
 */
@SuppressWarnings("unchecked")
public class AutomaticTaskNode extends AbstractTaskNode 
	implements IMessageContainer, IWPVariableContainer {

	private static final String VALUE_ELEMENT_NAME = "value";

	private static final String KEY_ELEMENT_NAME = "key";

	private static final String KEYS_ELEMENT_NAME = "keys";

	private static final String ENTRY_ELEMENT_NAME = "entry";

	private static final String MAP_ELEMENT_NAME = "map";

	private static final String ROLLBACK_TASK_NAME = "undo";

	private static final String UNDO_EVENT_TYPE = "node-undo";
	
	private Map<String, String> keys = null;
	
	/**
	 * The unique identifier for this task
	 */
	public String getUid() {
		Action action = getAction();
		if(action == null) return null;
		
		GenericElement sendElement = null;
		for(GenericElement element : action.getGenericElements()) {
			// The first "send" or "receive" element holds the uid. No action gives null, while an
			// action without such an element gives "", so callers must handle both.
			if(element.getName().equals("send") || element.getName().equals("receive")) {
				sendElement = element;
				break;
			}
		}
		if(sendElement == null) return "";
		else return sendElement.getValue();
	}
	
	/**
	 * Set the unique identifier for this task
	 */
	public void setUid(String uid) {
	
		if(getAction() == null) {
			setAction(createAction());
		}
		// A uid whose system id part differs from the workflow system id becomes a "send" element,
		// otherwise a "receive" element. The opposite element is dropped so the action never
		// carries both.
		String elementName = isOutgoingMessage(uid) ? "send" : "receive";
		String elementToRemove = isOutgoingMessage(uid) ? "receive" : "send";
		Action action = getAction();
				
		GenericElement sendElement = null;
		for(GenericElement element : action.getGenericElements()) {
			if(element.getName().equals(elementName)) {
				sendElement = element;
			} else if(element.getName().equals(elementToRemove)) {
				// This removes from the action while looping over getGenericElements(). That works
				// only if the returned array is a snapshot of the children.
				action.removeGenericElement(element);
			}
		}
		if(sendElement == null) {
			 sendElement = createWPConfigInfoElement();
			 sendElement.setName(elementName);
			 action.addGenericElement(sendElement);
		}
		sendElement.setValue(uid);
		// The handler is set after the uid is stored, because getHandler reads the uid back
		// through getUid to choose between the outgoing and incoming handler.
		getAction().setClassName(getHandler());
	}
	
	/**
	 * Set rollback node settings, replacing any existing rollback information.
	 * @param rollbackNode the node to rollback to
	 */
	public void setRollbackNode(NodeDefinition rollbackNode) {
	
		String elementName = isOutgoingMessage(rollbackNode.getUid()) ? "send" : "receive";
		String elementToRemove = isOutgoingMessage(rollbackNode.getUid()) ? "receive" : "send";
		
		Event undoEvent = getEvent(UNDO_EVENT_TYPE);
		if(undoEvent != null) {
			removeEvent(undoEvent);
		}
		// The undo event is rebuilt from scratch, so any earlier rollback settings and the
		// rollback task are replaced rather than merged.
		undoEvent = createEvent(UNDO_EVENT_TYPE);
		// The action is freshly created, so this loop only matters if the factory pre-populates
		// generic elements.
		Action action = createAction();
				
		GenericElement sendElement = null;
		for(GenericElement element : action.getGenericElements()) {
			if(element.getName().equals(elementName)) {
				sendElement = element;
			} else if(element.getName().equals(elementToRemove)) {
				action.removeGenericElement(element);
			}
		}
		if(sendElement == null) {
			 sendElement = createWPConfigInfoElement();
			 sendElement.setName(elementName); 
			 action.addGenericElement(sendElement);
		}
		sendElement.setValue(rollbackNode.getUid());
		
		action.setName(rollbackNode.getName());
		// The rollback action's class name is the literal "send" or "receive", unlike the main
		// action, which gets a handler from ApplicationProperties.
		action.setClassName(elementName);
		
		undoEvent.addActionElement(action);
		addEvent(undoEvent);
		
		// This recreates the rollback task named "undo" and copies the rollback node's variables
		// into it.
		setRollbackVariables(rollbackNode.getVariables());
	}
	
	/**
	 * Get the unique identifier for an event to rollback to when this task is cancelled.
	 * @return the message ID. May be null if a rollback isn't required.
	 */
	public String getRollbackUid() {
		String rollbackUID = null;
		Event undoEvent = getEvent(UNDO_EVENT_TYPE);
		if(undoEvent != null) {
			for(ActionElement action : undoEvent.getActionElements()) {
				if(action instanceof Action) {
					GenericElement[] genericElements = ((Action) action).getGenericElements();
					if(genericElements.length != 0) {
						// Only the first generic element of each action is read. When there are
						// several actions, the last one wins, unlike getRollbackDefinitionName,
						// which stops at the first.
						GenericElement element = genericElements[0];
						rollbackUID = element.getValue();
					}
				}
			}
		}
		
		return rollbackUID;
	}
	
	/**
	 * Get the human readable description of the rollback notification.
	 * @return the notification description. May be null if a rollback isn't required.
	 */
	public String getRollbackDefinitionName() {
		String definitionName = null;
		Event undoEvent = getEvent(UNDO_EVENT_TYPE);
		if(undoEvent != null) {
			for(ActionElement action : undoEvent.getActionElements()) {
				if(action instanceof Action) {
					definitionName = action.getName();
					break;
				}
			}
		}
		
		return definitionName;
	}
	
	/**
	 * Remove rollback information for this task.
	 */
	public void removeRollbackNode() {
		Event undoEvent = getEvent(UNDO_EVENT_TYPE);
		if(undoEvent != null) {
			removeEvent(undoEvent);
		}
		Task task = getRollbackTask();
		if(task != null) {
			removeTask(task);
		}
	}
	
	/**
	 * @param eventType
	 *            The type of event to create.
	 * @return the created event of the specified type.
	 */
	private Event createEvent(String eventType) {
		Event event = (Event) getFactory().createById("org.jbpm.gd.jpdl.event");
		event.setType(eventType);
		return event;
	}

	/**
	 * 
	 * @param eventType
	 *            The type of event to retrieve.
	 * @return the first event of the specified type, or null if there is none.
	 */
	private Event getEvent(String eventType) {
		Event undoEvent = null;
		for (Event event : super.getEvents()) {
			if (eventType.equals(event.getType())) {
				undoEvent = event;
				break;
			}
		}
		return undoEvent;
	}
	
	/**
	 * Returns all incoming variables for this task.
	 * @return a list of all incoming variables
	 */
	public List<WPVariable> getIncomingVariables() {
		
		List<WPVariable> incomingVars = new ArrayList<WPVariable>();
		Task task = getDefaultTask();
		if(task == null) return incomingVars;
			
		for(int i=0; i<task.getController().getVariables().length; i++) {
			WPVariable var = (WPVariable) task.getController().getVariables()[i];
			if(var.isWritable()) {
				incomingVars.add(var);
			}
		}
		return incomingVars;
	}
	
	/**
	 * Returns all incoming variables for the rollback task.
	 * @return a list of all incoming variables
	 */
	public List<WPVariable> getRollbackIncomingVariables() {
		List<WPVariable> incomingVars = new ArrayList<WPVariable>();
		Task task = getRollbackTask();
		if(task == null) return incomingVars;
		
		for(int i=0; i<task.getController().getVariables().length; i++) {
			WPVariable var = (WPVariable) task.getController().getVariables()[i];
			if(var.isWritable()) {
				incomingVars.add(var);
			}
		}
		return incomingVars;
	}
	
	/**
	 * Return outgoing variables for the rollback task.
	 * @return a list of all outgoing variables for the rollback task
	 */
	public List<WPVariable> getRollbackOutgoingVariables() {
		List<WPVariable> outgoingVars = new ArrayList<WPVariable>();
		Task task = getRollbackTask();
		if(task == null) return outgoingVars;
		
		for(int i=0; i<task.getController().getVariables().length; i++) {
			WPVariable var = (WPVariable) task.getController().getVariables()[i];
			if(var.isReadable()) {
				outgoingVars.add(var);
			}
		}
		return outgoingVars;
	}
	
	/**
	 * Get all outgoing variables for this task.
	 * @return a list of all outgoing variables of all type 
	 */
	public List<WPVariable> getOutgoingVariables() {
	
		List<WPVariable> outgoingVars = new ArrayList<WPVariable>();
		Task task = getDefaultTask();
		if(task == null) return outgoingVars;
		
		for(int i=0; i<task.getController().getVariables().length; i++) {
			WPVariable var = (WPVariable) task.getController().getVariables()[i];
			if(var.isReadable()) {
				outgoingVars.add(var);
			}
		}
		return outgoingVars;
	}
	
	/**
	 * Return the default task for this node. It is the task with no name.
	 * @return the default JBPM task.
	 */
	private Task getDefaultTask() {
		for(Task task : getTasks()) {
			// The default task is the first one whose name is null or blank. The rollback task is
			// told apart by its name "undo".
			if(task.getName() == null || task.getName().trim().isEmpty()) {
				return task;
			}
		}
		return null;
	}
	
	/**
	 * Get the rollback task for this node.
	 * @return null if there is no rollback task
	 */
	private Task getRollbackTask() {
		for(Task task : getTasks()) {
			if(ROLLBACK_TASK_NAME.equals(task.getName())) {
				return task;
			}
		}
		return null;
	}
	
	/**
	 * Get rollback variables for this node
	 * @return a list of all rollback variables of all type 
	 */
	public List<WPVariable> getRollbackVariables() {

		List<WPVariable> variables = new ArrayList<WPVariable>();
		// Outgoing variables come first, then incoming ones. A variable that is both readable and
		// writable appears twice.
		variables.addAll(getRollbackOutgoingVariables());
		variables.addAll(getRollbackIncomingVariables());
		return variables;
	}
	
	/**
	 * Get all the variables for this node, both incoming and outgoing.
	 * @return a list of all persisted variables of all type 
	 */
	@Override
	public List<WPVariable> getVariables() {
		
		List<WPVariable> variables = new ArrayList<WPVariable>();
		// A variable that is both readable and writable is listed twice, once as outgoing and once
		// as incoming.
		variables.addAll(getOutgoingVariables());
		variables.addAll(getIncomingVariables());
		return variables;
	}
	
	/**
	 * Check if this node contains a variable.
	 * @param name the variable to name to check for
	 * @return true if the node contains a variable with the specified mapped name
	 */
	public boolean hasVariable(String name) {
		
		for(WPVariable variable : getVariables()) {
			// A variable whose mapped name is null throws NullPointerException here.
			if(variable.getMappedName().equals(name)) return true;
		}
		return false;
	}
	
	/**
	 * Adds a variable to this JBPM node.
	 * @param variable
	 */
	public void addVariable(WPVariable variable) {
		
		Task task = getDefaultTask();
		if(task == null) {
			 addTask(createTask());
		}
		// The default task is created before the duplicate check, so a duplicate mapped name can
		// still leave an empty default task behind.
		if(hasVariable(variable.getMappedName())) return;

		// re-read the task in case it was just created
		task = getDefaultTask();
		task.getController().addVariable(variable);
	}
	
	/**
	 * Add variables to the rollback node
	 * @param variables
	 */
	private void setRollbackVariables(Collection<WPVariable> variables) {
		Task task = getRollbackTask();
		if(task != null) {
			removeTask(task);
		}
		addTask(createRollbackTask());

		task = getRollbackTask();
		for(WPVariable var : variables) {
			task.getController().addVariable(var);
		}
	}
	
	/**
	 * Remove a variable from this node.
	 * @param varName the mapped name of the variable to remove
	 * @return the removed variable. Will return null if the variable does not exist.
	 */
	public WPVariable removeVariable(String varName) {
	
		Task task = getDefaultTask();
		if(task == null) return null;
		for(int i=0; i<task.getController().getVariables().length; i++) {
			WPVariable var = (WPVariable) task.getController().getVariables()[i];
			if(var.getMappedName().equals(varName)) {
				task.getController().removeVariable(var);
				// Removing the last variable also removes the default task, so
				// getIncomingVariables and getOutgoingVariables then return empty lists.
				if(task.getController().getVariables().length == 0) {
					removeTask(task);
				}
				return var;
			}
		}
		return null;
	}
	
	/**
	 * Set constant value for this node
	 * @param varName the name of the variable
	 * @param val a string represenation of the value
	 */
	public void setConstantValue(String varName, String val) {
		if(getAction() == null) {
			setAction(createAction());
		}
		setVariableValue(varName, val, MAP_ELEMENT_NAME);
	}
	
	/**
	 * Get the constant value for this node.
	 * @param varName the name of the variable
	 * @return the variable value or null if one doesn't exist
	 */
	public String getConstantValue(String varName) {
	
		if(getAction() == null) {
			return null;
		}
		return getVariableValue(varName, MAP_ELEMENT_NAME);
	}
	
	/**
	 * Get all constant values for this node.
	 * @return a map of all constants values indexed by variable name. Could be empty.
	 */
	public Map<String,String> getConstants() {
		return getVariables(MAP_ELEMENT_NAME);
	}
	
	/**
	 * Get the composite key component name for a variable.
	 * @param varName the name of the variable to lookup
	 * @return the key component name, or "" if this node has no action
	 */
	public String getCompositeKey(String varName) {
		if(getAction() == null) {
			// This returns "" when there is no action, but null when the action has no matching
			// entry. Callers see both.
			return "";
		}
		return getVariableValue(varName, KEYS_ELEMENT_NAME);
	}
	
	/**
	 * Get a map of all composite keys for this node.
	 * @return map keyed by variable name
	 */
	public Map<String,String> getCompositeKeys() {
		// When keys is set it is returned as is. Otherwise the map is rebuilt on every call, so
		// edits to the returned map are not saved.
		if (keys != null) {return keys;} 
		return getVariables(KEYS_ELEMENT_NAME);
	}
	
	/**
	 * Set the name of a composite key component name for a variable
	 * @param varName the name of the variable
	 * @param val a string represenation of the value
	 */
	public void setCompositeKey(String varName, String val) {
		if(getAction() == null) {
			setAction(createAction());
		}
		setVariableValue(varName, val, KEYS_ELEMENT_NAME);
	}
	
	/**
	 * Remove a composite key component from this node.
	 * @param name the mapped name of the variable for which to remove the key for
	 */
	public void removeCompositeKey(String name) {
		Action action = getAction();
		if(action == null) return;
		for(GenericElement element : action.getGenericElements()) {
			if(KEYS_ELEMENT_NAME.equals(element.getName())) {
				for(GenericElement entryElement : element.getGenericElements()) {
					String keyname = getElementProperty(entryElement, VALUE_ELEMENT_NAME);
					// If an entry has no <value> child, keyname is null and this throws
					// NullPointerException.
					if(keyname.equals(name)) {
						element.removeGenericElement(entryElement);
						// Only the first matching entry in each "keys" container is removed.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Ascertain whether this node has any outgoing attachments.
	 * @return true if the node has any attachment variables associated with it
	 */
	public boolean hasAttachment() {
		for(WPVariable var : getOutgoingVariables()) {
			if(var.isAttachment()) return true;
		}
		return false;
	}
	
	/**
	 * Update the task handler name
	 */
	public void updateActionHandler() {

		if(getAction() == null) {
			setAction(createAction());
		}
		if(!hasAttachment() && "".equals(getUid())) return;
		getAction().setClassName(getHandler());
	}
	
	/**
	 * @param elementName
	 * @return A map of variable values for the specified property type
	 */
	private Map<String, String> getVariables(String elementName) {
		Action action = getAction();
		Map<String, String> variables = new HashMap<String, String>();
		
		/* find the named element for the specified Key Value metadata */
		GenericElement entryContainerElement = null;
		if(action == null || action.getGenericElements() == null)
			return variables;
		
		for(GenericElement element : action.getGenericElements()) {
			/*
			 * This elementName is based on individual keys "keys" /  "map" 
			 */
			if(element.getName().equals(elementName)) {
				entryContainerElement = element;
				break;
			}
		}
		/* Nothing defined */
		if(entryContainerElement == null) return variables;
		
		 
		  if (MAP_ELEMENT_NAME.equals(elementName)) {
			  for(GenericElement entryElement : entryContainerElement.getGenericElements()) {
					variables.put(getElementProperty(entryElement, KEY_ELEMENT_NAME), getElementProperty(entryElement, VALUE_ELEMENT_NAME));
			  }
		  } else if (KEYS_ELEMENT_NAME.equals(elementName)) {
			  for(GenericElement entryElement : entryContainerElement.getGenericElements()) {
					/* we invert key/value so we can be indexed by varname */
					variables.put(getElementProperty(entryElement, VALUE_ELEMENT_NAME), getElementProperty(entryElement, KEY_ELEMENT_NAME));
			 }
		  } 
		return variables;
	}
	
	/**
	 * Set value for a variable
	 * @param varName the name of the variable
	 * @param val the string represenation for this value
	 * @param elementName defines the type of property e.g. key
	 */
	private void setVariableValue(String varName, String val, String elementName) {
		Action action = getAction();
		
		/* find the named element for the specified Key Value metadata */
		GenericElement entryContainerElement = null;
		if(action != null && action.getGenericElements() != null) {
			for(GenericElement element : action.getGenericElements()) {
				/*
				 * This elementName is based on individual keys "keys" /  "map" 
				 */
				if(element.getName().equals(elementName)) {
					entryContainerElement = element;
					break;
				}
			}
		}
		/* if it doesn't exist, create it */
		if(entryContainerElement == null) {
			 entryContainerElement = createWPConfigInfoElement();
			 entryContainerElement.setName(elementName); 
			 // If there is no action this throws NullPointerException. The public setters create
			 // the action first, so they must keep doing so before calling this method.
			 action.addGenericElement(entryContainerElement);
		}
		
		/* search for an existing entry */
		GenericElement entryElement = null;
		for(GenericElement element : entryContainerElement.getGenericElements()) {
			if(element.getName().equals(ENTRY_ELEMENT_NAME)) {
				if(MAP_ELEMENT_NAME.equals(elementName) && varName.equals(getElementProperty(element, KEY_ELEMENT_NAME))) {
					entryElement = element;
					break;
				} else if(KEYS_ELEMENT_NAME.equals(elementName) && varName.equals(getElementProperty(element, VALUE_ELEMENT_NAME))) {
					entryElement = element;
					break;
				} 
			}
		}
		/* remove entry */
		if(val == null) {
			if(entryElement != null)entryContainerElement.removeGenericElement(entryElement);
			if(entryContainerElement.getGenericElements() == null || entryContainerElement.getGenericElements().length == 0) {
				action.removeGenericElement(entryContainerElement);
			}
			return;
		}
		/* if the entry doesn't exist, create it */
		if(entryElement == null) {
			entryElement = createWPConfigInfoElement();
			entryElement.setName(ENTRY_ELEMENT_NAME);
			entryContainerElement.addGenericElement(entryElement);
		}
		/* set the properties */
		if (MAP_ELEMENT_NAME.equals(elementName)) {
			setEntryElementValue(entryElement, varName, val);
		} else if (KEYS_ELEMENT_NAME.equals(elementName)) {
			// The arguments are passed swapped on purpose: the key component name goes into <key>
			// and the variable name into <value>, matching the inverted lookup in getVariables and
			// getVariableValue.
			setEntryElementValue(entryElement, val, varName);
		}
		
	}
	
	/**
	 * @param varName
	 * @param elementName
	 * @return variable property value for specified key/tag
	 */
	private String getVariableValue(String varName, String elementName) {
		Action action = getAction();
		
		/* find the named element for the specified Key Value metadata */
		GenericElement entryContainerElement = null;
		if(action != null && action.getGenericElements() != null) {
			for(GenericElement element : action.getGenericElements()) {
				/*
				 * This elementName is based on individual keys "keys" /  "map" 
				 */
				if(element.getName().equals(elementName)) {
					entryContainerElement = element;
					break;
				}
			}
		}
		/* nothing defined */
		if(entryContainerElement == null) {
			return null;
		}
		
		/* search for an existing entry */
		for(GenericElement entryElement : entryContainerElement.getGenericElements()) {
			if(entryElement.getName().equals(ENTRY_ELEMENT_NAME)) {
			  if (MAP_ELEMENT_NAME.equals(elementName) && varName.equals(getElementProperty(entryElement, KEY_ELEMENT_NAME))) {
				for(GenericElement subelement : entryElement.getGenericElements()) {
					if(subelement.getName().equals(VALUE_ELEMENT_NAME)) { 
						return subelement.getValue();
					}
				}
				return null;
			  } else if (KEYS_ELEMENT_NAME.equals(elementName) && varName.equals(getElementProperty(entryElement, VALUE_ELEMENT_NAME))) {
				  for(GenericElement subelement : entryElement.getGenericElements()) {
					if(subelement.getName().equals(KEY_ELEMENT_NAME)) { 
						return subelement.getValue();
					}
				  }
				  return null;
			   }
			}
		}
		return null;
	}
	
	/**
	 * Set an entry value.
	 * entry is of form:
	 * <users>
	 *   <entry>
	 *     <key>
	 *       test.user
	 *     </key>
	 *      <value>
	 *       test
	 *      </value>
	 *   </entry>
	 * </users>
	 * 
	 * @param entryElement
	 * @param varName this is the key value name
	 * @param val this is the value
	 */
	private void setEntryElementValue(GenericElement entryElement, String varName, String val) {
		
		GenericElement keyElement = null;
		GenericElement valueElement = null;
		for(GenericElement subelement : entryElement.getGenericElements()) {
		
			if(subelement.getName().equals(KEY_ELEMENT_NAME)) {
				keyElement = subelement;
			} else if(subelement.getName().equals(VALUE_ELEMENT_NAME)) {
				valueElement = subelement;
			}
			// The scan stops once both children are found. Any further duplicate <key> or <value>
			// children are ignored.
			if(keyElement != null && valueElement != null) break;
		}
		if(keyElement == null) {
			keyElement = createWPConfigInfoElement();
			keyElement.setName(KEY_ELEMENT_NAME); 
			entryElement.addGenericElement(keyElement);
		}
		// <key> is rewritten only when it differs from the new value. <value> is always
		// overwritten.
		if(keyElement.getValue() == null || !keyElement.getValue().equals(varName)) {
			keyElement.setValue(varName);
		}

		if(valueElement == null) {
			valueElement = createWPConfigInfoElement();
			valueElement.setName(VALUE_ELEMENT_NAME);
			entryElement.addGenericElement(valueElement);
		}
		valueElement.setValue(val);
	}
	
	private String getElementProperty(GenericElement element, String property) {
		
		GenericElement keyElement = null;
		for(GenericElement subElement : element.getGenericElements()) {
			if(subElement.getName().equals(property)) {
				keyElement = subElement;
				break;
			}
		}
		if(keyElement == null) return null;
		return keyElement.getValue();
	}
	
	/**
	 * Create a generic element that defines WatchPoint configuration.
	 * This serves as a container for other data.
	 */
	private GenericElement createWPConfigInfoElement() {
		return (GenericElement) getFactory().createById("org.jbpm.gd.jpdl.genericElement");
	}
	
	/**
	 * @return a new task with initialised controller.
	 */
	private Task createTask() {
		
		// create controller, to hold the variables
		Controller controller = (Controller) getFactory().createById("org.jbpm.gd.jpdl.controller");
	
		// create task that serves as container for other data
		Task task = (Task) getFactory().createById("org.jbpm.gd.jpdl.task");
		// Every created task gets a controller, because the variable methods call getController()
		// without a null check.
		task.setController(controller);
		
		return task;
	}
	
	/**
	 * @return a new task with initialised controller for the rollback task
	 */
	private Task createRollbackTask() {
		
		// create controller, to hold the variables
		Controller controller = (Controller) getFactory().createById("org.jbpm.gd.jpdl.controller");
	
		// create task that serves as container for other data
		Task task = (Task) getFactory().createById("org.jbpm.gd.jpdl.task");
		task.setController(controller);
		// The name "undo" is how getRollbackTask finds this task again.
		task.setName(ROLLBACK_TASK_NAME);
		return task;
	}
	
	private Action createAction() {	
		Action action = (Action) getFactory().createById("org.jbpm.gd.jpdl.action");
		return action;
	}
	
	private String getHandler() {
		// These properties must exist, or toString() on the missing value throws. All three are
		// read even though only one is used.
		String outgoingHandler = ApplicationProperties.getInstance().get("AutoTask.OutgoingHandler").toString();
		String incomingHandler = ApplicationProperties.getInstance().get("AutoTask.IncomingHandler").toString();
		String attachmentHandler = ApplicationProperties.getInstance().get("AutoTask.AttachmentHandler").toString();
		
		// Attachments take precedence: if any outgoing variable is an attachment, the attachment
		// handler is used whatever the message direction.
		if(hasAttachment()) return attachmentHandler;
		return isOutgoingMessage(getUid()) ? outgoingHandler : incomingHandler;
	}
	
	/**
	 * A message is outgoing unless characters 2-3 of its uid are the workflow system id.
	 */
	private boolean isOutgoingMessage(String uid) {
		String workflowSystemId = ApplicationProperties.getInstance().get("WFS.ResourceType.SystemId").toString(); 
		// Characters at index 2 and 3 of the uid are compared with the system id, so a uid shorter
		// than four characters throws StringIndexOutOfBoundsException and a null uid throws
		// NullPointerException. Every caller of setUid, setRollbackNode and getHandler inherits
		// that precondition.
		return !uid.substring(2, 4).equals(workflowSystemId);
	}

	public AutomaticTaskNode cloneAutomaticTaskNode() {
		return SemanticElementCloneUtil.cloneAutomaticTaskNode(this);
	}
}
