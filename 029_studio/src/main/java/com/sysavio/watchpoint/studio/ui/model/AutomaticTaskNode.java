/*
 * Models an automatic task node whose message settings are stored as generic elements inside the
 * inherited Action. A "send" or "receive" element holds the message uid, a "map" element holds
 * constant entries and a "keys" element holds composite-key entries, each entry being a key/value
 * pair of child elements. Variables live on the controller of the first task, which addVariable
 * creates on demand and removeVariable drops with its last variable. The action's class name comes
 * from application properties: the attachment handler when an outgoing variable is an attachment,
 * otherwise the outgoing or incoming handler chosen from the uid.
 */
package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.Task;

/**
 * Describes automatic tasknode.
 *
 */
public class AutomaticTaskNode extends AbstractTaskNode implements
    IMessageContainer, IDurationElement {
    /** The value element name. */
    private static final String VALUE_ELEMENT_NAME = "value";
    /** The key element name. */
    private static final String KEY_ELEMENT_NAME = "key";
    /** The keys element name. */
    private static final String KEYS_ELEMENT_NAME = "keys";
    /** The entry element name. */
    private static final String ENTRY_ELEMENT_NAME = "entry";
    /** The map element name. */
    private static final String MAP_ELEMENT_NAME = "map";
    /** The keys. */
    private Map<String, String> keys = null;
    /** The duration. */
    private String duration;
    /** The task duration. */
    private String taskDuration;

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.ui.model.IDurationElement#getDuration()
     */
    public String getDuration() {
        return duration;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.ui.model.IDurationElement#setDuration(java.lang.String)
     */
    public void setDuration(String newDuration) {
        String oldDuration = duration;
        duration = newDuration;
        // The old value is passed along so property listeners receive both the previous and the
        // new duration.
        firePropertyChange("duration", oldDuration, newDuration); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.ui.model.IDurationElement#getTaskDuration()
     */
    public String getTaskDuration() {
        return taskDuration;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.ui.model.IDurationElement#setTaskDuration(java.lang.String)
     */
    public void setTaskDuration(String newTaskDuration) {
        String oldTaskDuration = taskDuration;
        taskDuration = newTaskDuration;
        firePropertyChange("taskDuration", oldTaskDuration, newTaskDuration); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.watchpoint.studio.ui.model.IMessageContainer#getUid()
     */
    public String getUid() {
    	// getAction yields null when the node's action element is a Script or a timer rather than
    	// an Action, so the uid is then null.
    	Action action = getAction();
    	if (action == null) {
    		return null;
    	}
        // The first child named either "send" or "receive" wins; which of the two it is does not
        // matter to the caller.
        GenericElement sendElement = null;
        for (GenericElement element : action.getGenericElements()) {
            if (element.getName().equals("send")
                    || element.getName().equals("receive")) {
                sendElement = element;
                break;
            }
        }
        if (sendElement == null) {
            // An empty string, unlike null, means an action exists but carries no message element;
            // updateActionHandler relies on this difference.
            return "";
        }
        return sendElement.getValue();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.ui.model.IMessageContainer
     * #setUid(java.lang.String)
     */
    public void setUid(String uid) {
        // take care of deleting send or receive if exists uid is received
        if (getAction() == null) {
            // The uid must be non-null and at least four characters long, because
            // isOutgoingMessage reads the characters at indexes 2 and 3.
            setAction(createAction());
        }
        // An outgoing uid is stored under "send" and any "receive" element is removed, and the
        // reverse holds for an incoming uid, so the action keeps one direction only.
        String elementName = isOutgoingMessage(uid) ? "send" : "receive";
        String elementToRemove = isOutgoingMessage(uid) ? "receive" : "send";
        Action action = getAction();
        GenericElement sendElement = null;
        for (GenericElement element : action.getGenericElements()) {
            if (element.getName().equals(elementName)) {
                sendElement = element;
            } else if (element.getName().equals(elementToRemove)) {
                action.removeGenericElement(element);
            }
        }
        if (sendElement == null) {
            // No element of the wanted direction exists yet, so one is created, named and attached
            // before the value is written.
            sendElement = createWPConfigInfoElement();
            sendElement.setName(elementName);
            action.addGenericElement(sendElement);
        }
        sendElement.setValue(uid);
        // The class name is set after the uid is stored because getHandler reads the uid back
        // through getUid.
        getAction().setClassName(getHandler());
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.watchpoint.studio.ui.model.IMessageContainer
     * #getIncomingVariables()
     */
    public List<WPVariable> getIncomingVariables() {
        List<WPVariable> incomingVars = new ArrayList<WPVariable>();
        // Without tasks there is no controller, so an empty list is returned rather than null.
        if (getTasks().length == 0) {
            return incomingVars;
        }
        // Only the first task's controller is consulted; variables of any other task are ignored.
        Task task = getTasks()[0];
        for (int i = 0; i < task.getController().getVariables().length; i++) {
            WPVariable var = (WPVariable) task.getController().getVariables()[i];
            if (var.isWritable()) {
                incomingVars.add(var);
            }
        }
        return incomingVars;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.watchpoint.studio.ui.model.IMessageContainer
     * #getOutgoingVariables()
     */
    public List<WPVariable> getOutgoingVariables() {
        List<WPVariable> outgoingVars = new ArrayList<WPVariable>();
        if (getTasks().length == 0) {
            return outgoingVars;
        }
        Task task = getTasks()[0];
        for (int i = 0; i < task.getController().getVariables().length; i++) {
            WPVariable var = (WPVariable) task.getController().getVariables()[i];
            // Readable variables count as outgoing and writable ones as incoming, so a variable
            // that is both appears in both lists.
            if (var.isReadable()) {
                outgoingVars.add(var);
            }
        }
        return outgoingVars;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.watchpoint.studio.ui.model.IMessageContainer
     * #addVariable(com.sysavio.watchpoint.studio.ui.model.WPVariable)
     */
    public void addVariable(WPVariable variable) {
        if (getTasks().length == 0) {
            // The task comes with its own controller from createTask, so the following line can
            // add to it directly.
            addTask(createTask());
        }
        getTasks()[0].getController().addVariable(variable);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.watchpoint.studio.ui.model.IMessageContainer
     * #removeVariable(java.lang.String)
     */
    public WPVariable removeVariable(String varName) {
        if (getTasks().length == 0) {
            return null;
        }
        Task task = getTasks()[0];
        for (int i = 0; i < task.getController().getVariables().length; i++) {
            WPVariable var = (WPVariable) task.getController().getVariables()[i];
            // Variables are matched by mapped name; the first match is removed and returned, and
            // null is returned when nothing matches.
            if (var.getMappedName().equals(varName)) {
                task.getController().removeVariable(var);
                // if last variable has been removed, we should remove the task
                // as well
                if (task.getController().getVariables().length == 0) {
                    // Dropping the emptied task returns the node to having no tasks, so the next
                    // addVariable creates a fresh task.
                    removeTask(task);
                }
                return var;
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.ui.model.IMessageContainer
     * #setConstantValue(java.lang.String, java.lang.String)
     */
    public void setConstantValue(String varName, String val) {
        if (getAction() == null) {
            // The action must exist before setVariableValue, which adds the "map" container to it
            // when that is missing.
            setAction(createAction());
        }
        setVariableValue(varName, val, MAP_ELEMENT_NAME);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.watchpoint.studio.ui.model.IMessageContainer
     * #getConstantValue(java.lang.String)
     */
    public String getConstantValue(String varName) {
        if (getAction() == null) {
            return null;
        }
        // Returns null both when no constant of that name exists and when its entry has no value
        // child.
        return getVariableValue(varName, MAP_ELEMENT_NAME);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.ui.model.IMessageContainer
     * #getConstants()
     */
    public Map<String, String> getConstants() {
        return getVariables(MAP_ELEMENT_NAME);
    }

    /**
     * Gets composite keys of the system.
     * 
     * @param varName
     *            the var name
     * 
     * @return the composite key
     */
    public String getCompositeKey(String varName) {
        if (getAction() == null) {
            // Without an action this returns an empty string, whereas an action lacking a matching
            // entry yields null from getVariableValue.
            return "";
        }
        return getVariableValue(varName, KEYS_ELEMENT_NAME);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.ui.model.IMessageContainer
     * #getCompositeKeys()
     */
    public Map<String, String> getCompositeKeys() {
        // A non-null keys map takes precedence over the map rebuilt from the action's "keys"
        // element.
        if (keys != null) {
            return keys;
        }
        return getVariables(KEYS_ELEMENT_NAME);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.watchpoint.studio.ui.model.IMessageContainer
     * #setCompositeKey(java.lang.String, java.lang.String)
     */
    public void setCompositeKey(String varName, String val) {
        if (getAction() == null) {
            setAction(createAction());
        }
        setVariableValue(varName, val, KEYS_ELEMENT_NAME);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.watchpoint.studio.ui.model.IMessageContainer
     * #hasAttachment()
     */
    public boolean hasAttachment() {
        // Only outgoing, that is readable, variables are checked for attachments.
        for (WPVariable var : getOutgoingVariables()) {
            if (var.isAttachment()) {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.watchpoint.studio.ui.model.IMessageContainer
     * #updateActionHandler()
     */
    public void updateActionHandler() {
        if (getAction() == null) {
            setAction(createAction());
        }
        // The action is still created, but its class name is left unchanged when there is no
        // attachment and no send or receive element.
        if (!hasAttachment() && "".equals(getUid())) {
            return;
        }
        getAction().setClassName(getHandler());
    }

    /**
     * Gets the value- element in the action.
     * 
     * @param elementName
     *            the element name
     * 
     * @return the variables
     */
    private Map<String, String> getVariables(String elementName) {
        Action action = getAction();
        // A new map is built on each call, so changing the returned map does not change the
        // action.
        Map<String, String> variables = new HashMap<String, String>();
        GenericElement entryContainerElement = null;
        if (action == null || action.getGenericElements() == null) {
            return variables;
        }

        for (GenericElement element : action.getGenericElements()) {
            if (element.getName().equals(elementName)) {
                entryContainerElement = element;
                break;
            }
        }

        if (entryContainerElement == null) {
            return variables;
        }
        // For "map" the key child names the variable, e.g. key "orderId" and value "42" give
        // orderId -> 42; when a name repeats, the later entry overwrites the earlier one.
        if (MAP_ELEMENT_NAME.equals(elementName)) {
            for (GenericElement entryElement : entryContainerElement.getGenericElements()) {
                variables.put(getElementProperty(entryElement, KEY_ELEMENT_NAME),
                        getElementProperty(entryElement, VALUE_ELEMENT_NAME));
            }
            return variables;
        } else if (KEYS_ELEMENT_NAME.equals(elementName)) {
            // For "keys" the roles are inverted: setCompositeKey("orderId", "K1") stores key "K1"
            // and value "orderId", read back here as orderId -> K1.
            for (GenericElement entryElement : entryContainerElement.getGenericElements()) {
                variables.put(getElementProperty(entryElement, VALUE_ELEMENT_NAME),
                    getElementProperty(entryElement, KEY_ELEMENT_NAME));
            }
        } else {
            // Any other element name yields an empty map.
            return variables;
        }

        return variables;
    }

    /**
     * Sets the value for the element.
     * 
     * @param varName
     *            the var name
     * @param val
     *            the val
     * @param elementName
     *            the element name
     */
    private void setVariableValue(String varName, String val, String elementName) {
        Action action = getAction();
        GenericElement entryContainerElement = null;
        if (action != null && action.getGenericElements() != null) {
            for (GenericElement element : action.getGenericElements()) {
                if (element.getName().equals(elementName)) {
                    entryContainerElement = element;
                    break;
                }
            }
        }
        // The action must be non-null here; each public caller creates it beforehand.
        if (entryContainerElement == null) {
            entryContainerElement = createWPConfigInfoElement();
            entryContainerElement.setName(elementName);
            action.addGenericElement(entryContainerElement);
        }
        GenericElement entryElement = null;
        // An entry matches by variable name, which sits in the key child under "map" and in the
        // value child under "keys".
        for (GenericElement element : entryContainerElement.getGenericElements()) {
            if (element.getName().equals(ENTRY_ELEMENT_NAME)
                    && ((MAP_ELEMENT_NAME.equals(elementName) && varName.equals(getElementProperty(element, KEY_ELEMENT_NAME))) ||
                    (KEYS_ELEMENT_NAME.equals(elementName) && varName.equals(getElementProperty(element, VALUE_ELEMENT_NAME))))) {
                entryElement = element;
                break;
            }
        }
        // A null value deletes the entry and then an emptied container, so no empty "map" or
        // "keys" element is left behind; if no container existed, the one just created is removed
        // again.
        if (val == null) {
            if (entryElement != null) {
                entryContainerElement.removeGenericElement(entryElement);
            }
            if (entryContainerElement.getGenericElements() == null
                    || entryContainerElement.getGenericElements().length == 0) {
                action.removeGenericElement(entryContainerElement);
            }
            return;
        }

        if (entryElement == null) {
            // A missing entry is created empty; setEntryElementValue then adds its key and value
            // children.
            entryElement = createWPConfigInfoElement();
            entryElement.setName(ENTRY_ELEMENT_NAME);
            entryContainerElement.addGenericElement(entryElement);
        }
        if (MAP_ELEMENT_NAME.equals(elementName)) {
            setEntryElementValue(entryElement, varName, val);
        } else if (KEYS_ELEMENT_NAME.equals(elementName)) {
            // The arguments are swapped so that a composite-key entry stores the given value in
            // its key child and the variable name in its value child.
            setEntryElementValue(entryElement, val, varName);
        }
    }

    /**
     * Gets the value of the element.
     * 
     * @param varName
     *            the var name
     * @param elementName
     *            the element name
     * 
     * @return the variable value
     */
    private String getVariableValue(String varName, String elementName) {
        Action action = getAction();
        GenericElement entryContainerElement = null;
        if (action != null && action.getGenericElements() != null) {
            for (GenericElement element : action.getGenericElements()) {
                if (element.getName().equals(elementName)) {
                    entryContainerElement = element;
                    break;
                }
            }
        }
        if (entryContainerElement == null) {
            return null;
        }
        for (GenericElement entryElement : entryContainerElement.getGenericElements()) {
            if (entryElement.getName().equals(ENTRY_ELEMENT_NAME)) {
                // The first entry matching the variable decides the result; if it lacks the wanted
                // child, null is returned without looking at later entries.
                if (MAP_ELEMENT_NAME.equals(elementName) && varName.equals(getElementProperty(entryElement, KEY_ELEMENT_NAME))) {
                    for (GenericElement element : entryElement.getGenericElements()) {
                        if (element.getName().equals(VALUE_ELEMENT_NAME)) {
                            return element.getValue();
                        }
                    }
                    return null;
                } else if (KEYS_ELEMENT_NAME.equals(elementName) && varName.equals(getElementProperty(entryElement, VALUE_ELEMENT_NAME))) {
                    for (GenericElement element : entryElement.getGenericElements()) {
                        if (element.getName().equals(KEY_ELEMENT_NAME)) {
                            return element.getValue();
                        }
                    }
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Sets the entry element value.
     * 
     * @param entryElement
     *            the entry element
     * @param varName
     *            the var name
     * @param val
     *            the val
     */
    private void setEntryElementValue(GenericElement entryElement, String varName, String val) {
        GenericElement keyElement = null;
        GenericElement valueElement = null;
        // The first key child and the first value child are used; the loop stops once both have
        // been found.
        for (GenericElement element : entryElement.getGenericElements()) {
            if (element.getName().equals(KEY_ELEMENT_NAME)) {
                keyElement = element;
            } else if (element.getName().equals(VALUE_ELEMENT_NAME)) {
                valueElement = element;
            }
            if (keyElement != null && valueElement != null) {
                break;
            }
        }
        if (keyElement == null) {
            keyElement = createWPConfigInfoElement();
            keyElement.setName(KEY_ELEMENT_NAME);
            entryElement.addGenericElement(keyElement);
        }
        // The key child is only written when its current value is null or differs from the new
        // one.
        if (keyElement.getValue() == null
                || !keyElement.getValue().equals(varName)) {
            keyElement.setValue(varName);
        }
        if (valueElement == null) {
            valueElement = createWPConfigInfoElement();
            valueElement.setName(VALUE_ELEMENT_NAME);
            entryElement.addGenericElement(valueElement);
        }
        // The value is written unconditionally, including when it equals the current one.
        valueElement.setValue(val);
    }

    /**
     * Gets the element property.
     * 
     * @param element
     *            the element
     * @param property
     *            the property
     * 
     * @return the element property
     */
    private String getElementProperty(GenericElement element, String property) {
        GenericElement keyElement = null;
        for (GenericElement subElement : element.getGenericElements()) {
            // The first child with the given name supplies the value; null means no such child or
            // a child holding null.
            if (subElement.getName().equals(property)) {
                keyElement = subElement;
                break;
            }
        }
        if (keyElement == null) {
            return null;
        }
        return keyElement.getValue();
    }

    /**
     * Creates the configuration info element.
     * 
     * @return the generic element
     */
    private GenericElement createWPConfigInfoElement() {
        // Every container, entry, key and value element in this class is created through this
        // factory call.
        return (GenericElement) getFactory().createById("org.jbpm.gd.jpdl.genericElement");
    }

    /**
     * Creates the task.
     * 
     * @return the task
     */
    private Task createTask() {
        // The controller is attached at creation because every variable method dereferences
        // getController without a null check.
        Controller controller = (Controller) getFactory().createById(
                "org.jbpm.gd.jpdl.controller");
        Task task = (Task) getFactory().createById("org.jbpm.gd.jpdl.task");
        task.setController(controller);
        return task;
    }

    /**
     * Creates the action.
     * 
     * @return the action
     */
    private Action createAction() {
        Action action = (Action) getFactory().createById(
                "org.jbpm.gd.jpdl.action");
        return action;
    }

    /**
     * Gets the handler.
     * 
     * @return the handler
     */
    private String getHandler() {
        // All three properties are read on each call, before any choice is made, so each must be
        // configured or toString fails.
        String outgoingHandler = ApplicationProperties.getInstance().get(
                "AutoTask.OutgoingHandler").toString();
        String incomingHandler = ApplicationProperties.getInstance().get(
                "AutoTask.IncomingHandler").toString();
        String attachmentHandler = ApplicationProperties.getInstance().get(
                "AutoTask.AttachmentHandler").toString();

        // An attachment takes precedence over message direction when choosing the handler.
        if (hasAttachment()) {
            return attachmentHandler;
        }
        return isOutgoingMessage(getUid()) ? outgoingHandler : incomingHandler;
    }

    /**
     * Checks if is outgoing message.
     * 
     * @param uid
     *            the uid
     * 
     * @return true, if is outgoing message
     */
    private boolean isOutgoingMessage(String uid) {
        String workflowSystemId = ApplicationProperties.getInstance()
                .get("WFS.ResourceType.SystemId").toString();
        // Characters 2 and 3 of the uid are compared with the configured system id: for uid
        // "abXY..." with system id "XY" the message is incoming, while any other pair makes it
        // outgoing.
        return !uid.substring(2, 4).equals(workflowSystemId);
    }
}
