/*
 * A process-designer node that wraps one inner node and sends most queries to it. It acts as
 * either a super-state, whose inner node is a container holding child definitions and whose
 * variables are kept in this object, or a message node, whose inner node is a message container
 * supplying incoming, outgoing, constant and composite-key data. Nearly every method branches on
 * the runtime type of the inner node, so setNode must run before the resource-group, constant,
 * composite-key and child-element methods are used. Most setters fire property-change events, the
 * set-resource methods edit the inner node's event list, and accept visits children before this
 * node.
 */
package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.properties.DataType;
import com.sysavio.watchpoint.studio.ui.util.NameValuePair;
import com.sysavio.watchpoint.studio.util.SemanticElementCloneUtil;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.nodedefinition.IRequiredVariableFinder;
import com.sysavio.watchpoint.studio.validation.rules.nodeelement.nodedefinition.TemplateRequiredVariableFinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jbpm.gd.common.model.AbstractSemanticElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.Event;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Most of the interface methods are served by casting the inner node to the matching interface and
 * calling it there.
 */
public class NodeDefinition extends WPAbstractNode implements IResourceGroupElement, IMessageNodeContainer, IDueDateElement, NodeElementContainer {

	public static final String DEPRECATED_ANNOTATION = "@deprecated";
	
	/**
	 * Identifier that findNodes matches children on and that equals compares.
	 */
	private long id;

	/**
	 * Wrapped inner node; its runtime type (AutomaticTaskNode, NodeGroup, NodeElementContainer or
	 * a message container) decides how almost every method below behaves.
	 */
	private AbstractNode node;

	private String definitionName;

	private long resourceType;

	/**
	 * Explicit type; when left null, getNodeType infers the type from the inner node instead.
	 */
	private NodeDefinitionType nodeType;

	/**
	 * Holds super-state variables only; for message nodes getVariables builds its list from the
	 * inner node on each call.
	 */
	private final List<WPVariable> variables = new ArrayList<WPVariable>();

	/**
	 * Plain flag set without a change event; equals compares it.
	 */
	private boolean incoming;

	/**
	 * Display flag that is neither compared in equals nor announced through property changes.
	 */
	private boolean highlight;

	public long getId() {
		return id;
	}

	public void setId(long newId) {
		long oldId = this.id;
		this.id = newId;
		// The event carries both old and new value and fires only after the field holds the new
		// one, so listeners reading the bean see the update.
		firePropertyChange("id", oldId, newId);
	}

	public boolean isIncoming() {
		return incoming;
	}

	public void setIncoming(boolean value) {
		this.incoming = value;
	}

	@Override
	public void setName(String newName) {
		super.setName(newName);
		// Keeps the inner node's name in step; before setNode has run, only this definition is
		// renamed.
		if (node != null)
			node.setName(newName);
	}

	public AbstractNode getNode() {
		return node;
	}

	public void setNode(AbstractNode newNode) {
		AbstractNode oldNode = this.node;
		this.node = newNode;
		// The new inner node takes this definition's name, which setName keeps equal.
		if (newNode != null && getName() != null)
			newNode.setName(getName());
		// Both branches make this definition the parent of the inner node; only the event name
		// differs, auto-task for automatic tasks and super-state for every other node type.
		if (newNode instanceof AutomaticTaskNode) {
			((AutomaticTaskNode) newNode).setParent(this);
			firePropertyChange("auto-task", oldNode, newNode);
		} else {
			((WPAbstractNode) newNode).setParent(this);
			firePropertyChange("super-state", oldNode, newNode);
		}
	}

	public String getDefinitionName() {
		return definitionName;
	}

	public void setDefinitionName(String newDefinitionName) {
		String oldDefinitionName = this.definitionName;
		this.definitionName = newDefinitionName;
		firePropertyChange("definitionName", oldDefinitionName, newDefinitionName);
	}

	public NodeDefinitionType getNodeType() {
		// An explicit type wins; otherwise a container inner node means SuperState and anything
		// else means MessageNode. Example: nodeType null and node null gives MessageNode.
		if (nodeType != null)
			return nodeType;
		if (node instanceof NodeElementContainer)
			return NodeDefinitionType.SuperState;
		else
			return NodeDefinitionType.MessageNode;
	}

	public void setNodeType(NodeDefinitionType nodeType) {
		// Unlike the other setters, no change event fires here.
		this.nodeType = nodeType;
	}

	@Deprecated
	public long getResourceType() {
		return resourceType;
	}

	public void setResourceType(long newResourceType) {
		long oldResourceType = this.resourceType;
		this.resourceType = newResourceType;
		firePropertyChange("resourceType", oldResourceType, newResourceType);
	}

	public ResourceGroup getResourceGroup() {
		// Without an inner node there is no group; otherwise the inner node must implement
		// IResourceGroupElement or the cast fails.
		if (node == null) {
			return null;
		}
		return ((IResourceGroupElement) node).getResourceGroup();
	}

	public void setResourceGroup(ResourceGroup group) {
		((IResourceGroupElement) node).setResourceGroup(group);
	}

	public Collection<NodeElement> findNodes(long id) {
		// Scans only the direct elements from getNodeElements, not deeper levels, and keeps every
		// NodeDefinition whose id matches, so several hits are possible. For a message node the
		// single element scanned is the inner node itself.
		Collection<NodeElement> nodes = new ArrayList<NodeElement>();
		NodeElement[] elements = getNodeElements();
		for (NodeElement element : elements) {
			if (element instanceof NodeDefinition) {
				if (NodeDefinition.class.cast(element).getId() == id) {
					nodes.add(element);
				}
			}
		}
		return nodes;
	}

	public String getUid() {
		// The UID and rollback accessors only act on automatic-task inner nodes; for any other
		// node the getters return null and the setters do nothing.
		if (node instanceof AutomaticTaskNode) {
			return ((AutomaticTaskNode) node).getUid();
		}
		return null;
	}

	public void setUid(String uid) {
		if (node instanceof AutomaticTaskNode) {
			((AutomaticTaskNode) node).setUid(uid);
		}
	}

	public String getRollbackUid() {
		if (node instanceof AutomaticTaskNode) {
			return ((AutomaticTaskNode) node).getRollbackUid();
		}
		return null;
	}

	public String getRollbackDefinitionName() {
		if (node instanceof AutomaticTaskNode)
			return ((AutomaticTaskNode) node).getRollbackDefinitionName();
		return null;
	}

	public void setRollbackNode(NodeDefinition rollbackNode) {
		if (node instanceof AutomaticTaskNode)
			((AutomaticTaskNode) node).setRollbackNode(rollbackNode);
	}

	public void removeRollbackNode() {
		if (node instanceof AutomaticTaskNode)
			((AutomaticTaskNode) node).removeRollbackNode();
	}

	public List<WPVariable> getVariables() {
		// Super-states return the field list itself, so callers that change it change this
		// definition.
		if (NodeDefinitionType.SuperState.equals(getNodeType()))
			return variables;
		// A missing inner node yields a new empty list, so callers can iterate without a null
		// check.
		if (node == null)
			return new ArrayList<WPVariable>();
		IMessageContainer messageContainer = (IMessageContainer) node;
		List<WPVariable> vars = messageContainer.getIncomingVariables();
		// Outgoing variables and composite-key variables are appended to the list the inner node
		// returned for incoming variables.
		vars.addAll(messageContainer.getOutgoingVariables());
		vars.addAll(getNodeCompositeKeys());
		return vars;
	}

	/**
	 * Combines rollback incoming and outgoing variables into a new list; empty unless the inner
	 * node is an automatic task.
	 */
	public List<WPVariable> getRollbackVariables() {
		List<WPVariable> vars = new ArrayList<WPVariable>();
		if (node instanceof AutomaticTaskNode) {
			vars.addAll(((AutomaticTaskNode) node).getRollbackIncomingVariables());
			vars.addAll(((AutomaticTaskNode) node).getRollbackOutgoingVariables());
		}
		return vars;
	}

	/**
	 * Matches on mapped name, not on variable name; getVariable uses the same rule and returns the
	 * first match.
	 */
	public boolean hasVariable(String name) {
		for (WPVariable variable : getVariables()) {
			if (variable.getMappedName().equals(name))
				return true;
		}
		return false;
	}

	public boolean hasRollbackVariable(String name) {
		for (WPVariable variable : getRollbackVariables()) {
			if (variable.getMappedName().equals(name))
				return true;
		}
		return false;
	}

	public void addVariable(WPVariable variable) {
		// Only container inner nodes accept variables; a mapped name already present makes the
		// call a silent no-op.
		if (node instanceof NodeElementContainer) {
			if (hasVariable(variable.getMappedName()))
				return;
			variables.add(variable);
			firePropertyChange("variableAdd", null, variable);
		}
	}

	public WPVariable removeVariable(String name) {
		WPVariable variable = null;
		if (node instanceof NodeElementContainer) {
			// Removes only the first match by mapped name and breaks at once, so the list is not
			// walked after it changed. Returns null if nothing matched or the inner node is not a
			// container.
			for (WPVariable candidate : variables) {
				if (candidate.getMappedName().equals(name)) {
					variable = variables.remove(variables.indexOf(candidate));
					firePropertyChange("variableRemove", candidate, null);
					break;
				}
			}
		}
		return variable;
	}

	public WPVariable getVariable(String name) {
		for (WPVariable variable : getVariables()) {
			if (variable.getMappedName().equals(name))
				return variable;
		}
		return null;
	}

	public void removeVariableRecursively(String name) {
		// Removes the variable from this super-state by mapped name, then scans each direct child
		// definition. In children a variable is chosen by its name rather than its mapped name,
		// and is then removed through the child's message container using that child variable's
		// mapped name.
		if (!(node instanceof NodeElementContainer))
			return;
		removeVariable(name);
		for (NodeElement element : getNodeElements()) {
			if (element instanceof NodeDefinition) {
				NodeDefinition child = (NodeDefinition) element;
				List<WPVariable> innerVariables = child.getVariables();
				if (innerVariables != null) {
					IMessageContainer container = (IMessageContainer) child.getNode();
					for (WPVariable innerVariable : innerVariables) {
						if (name.equals(innerVariable.getName())) {
							container.removeVariable(innerVariable.getMappedName());
						}
					}
				}
			}
		}
	}

	public NodeDefinition getNodeDefinitionByDefinitionName(String definitionName) {
		// Searches direct children only; returns null for a non-container inner node or when no
		// child carries the name. The argument must not be null since equals is called on it.
		if (!(node instanceof NodeElementContainer))
			return null;
		for (NodeElement element : getNodeElements()) {
			if (element instanceof NodeDefinition) {
				NodeDefinition child = NodeDefinition.class.cast(element);
				if (definitionName.equals(child.getDefinitionName()))
					return child;
			}
		}
		return null;
	}

	public List<NameValuePair> getConstants() {
		// A super-state collects constants from every direct child that is a message-node
		// container; a message node turns its own constant map into name/value pairs, one per key.
		// Without an inner node the list is empty.
		List<NameValuePair> constants = new ArrayList<NameValuePair>();
		if (node == null)
			return constants;
		if (node instanceof NodeElementContainer) {
			NodeElementContainer superState = (NodeElementContainer) node;
			for (NodeElement nodeElement : superState.getNodeElements()) {
				if (nodeElement instanceof IMessageNodeContainer) {
					IMessageNodeContainer messageNodeContainer = IMessageNodeContainer.class.cast(nodeElement);
					constants.addAll(messageNodeContainer.getConstants());
				}
			}
		} else {
			IMessageContainer messageContainer = (IMessageContainer) node;
			for (String key : messageContainer.getConstants().keySet()) {
				constants.add(new NameValuePair(key, messageContainer.getConstants().get(key)));
			}
		}
		return constants;
	}

	public String getConstantValue(String name) {
		// Super-states hold no constants of their own, so this returns null while setConstantValue
		// throws.
		if (node instanceof NodeElementContainer)
			return null;
		return IMessageContainer.class.cast(node).getConstantValue(name);
	}

	public void setConstantValue(String varName, String val) {
		if (node instanceof NodeElementContainer) {
			throw new StudioRuntimeException("Can not set constant values for super-states.");
		}
		((IMessageContainer) node).setConstantValue(varName, val);
	}

	public String getCompositeKey(String varName) {
		// Null for container inner nodes; otherwise the inner node must be a message container.
		if (node instanceof NodeElementContainer) {
			return null;
		}
		return ((IMessageContainer) node).getCompositeKey(varName);
	}

	public void setCompositeKey(String varName, String val) {
		// The check here uses getNodeType, so an explicitly set SuperState type also throws.
		if (NodeDefinitionType.SuperState.equals(getNodeType())) {
			throw new StudioRuntimeException("Can not set composite key for a super-state.");
		}
		((IMessageContainer) node).setCompositeKey(varName, val);
	}

	public Map<String, String> getCompositeKeys() {
		// Entries are copied into a new map, so callers can change it without touching the inner
		// node; the map is empty for super-states and when there is no inner node.
		Map<String, String> keys = new HashMap<String, String>();
		if (node == null)
			return keys;
		if (!(node instanceof NodeElementContainer)) {
			IMessageContainer messageContainer = (IMessageContainer) node;
			keys.putAll(messageContainer.getCompositeKeys());
		}
		return keys;
	}

	public List<WPVariable> getIncomingVariables() {
		List<WPVariable> incomingVars = new ArrayList<WPVariable>();
		// A super-state yields an empty list; a null inner node passes this test and is handled by
		// the helper's null check, also giving an empty list.
		if (!(node instanceof NodeElementContainer)) {
			IMessageContainer messageContainer = (IMessageContainer) node;
			addIncomingVariablesFromNode(incomingVars, messageContainer);
		}
		return incomingVars;
	}

	public List<WPVariable> getOutgoingVariables() {
		List<WPVariable> outgoingVars = new ArrayList<WPVariable>();
		if (!(node instanceof NodeElementContainer)) {
			IMessageContainer messageContainer = (IMessageContainer) node;
			addOutgoingVariablesFromNode(outgoingVars, messageContainer);
		}
		return outgoingVars;
	}

	public boolean matchUids(IMessageNodeContainer node) {
		// Any container matches a super-state; otherwise this definition's automatic-task UID must
		// equal the other container's UID.
		if (this.node instanceof NodeElementContainer)
			return true;
		return getUid().equals(node.getUid());
	}

	public String getDueDate() {
		// An empty string stands for no due date when there is no inner node; setDueDate ignores
		// that case.
		if (node == null)
			return "";
		return ((IDueDateElement) node).getDueDate();
	}

	public void setDueDate(String dueDate) {
		if (node != null)
			((IDueDateElement) node).setDueDate(dueDate);
	}

	public void addNodeElement(NodeElement node) {
		// The parameter shadows the field, hence this.node; only NodeGroup inner nodes take
		// children, and only then does the add event fire.
		if (this.node instanceof NodeGroup) {
			((NodeGroup) this.node).addNodeElement(node);
			firePropertyChange("nodeElementAdd", null, node);
		}
	}

	public boolean canAdd(NodeElement node) {
		// The parent check is left to the child, and is made only when the inner node is a
		// NodeGroup.
		if (this.node instanceof NodeGroup) {
			return node.isPossibleChildOf(this);
		}
		return false;
	}

	public NodeElement getNodeElementByName(String nodeName) {
		// For a non-group the inner node counts as the only element and is matched on its own
		// name.
		if (node instanceof NodeGroup) {
			return ((NodeGroup) node).getNodeElementByName(nodeName);
		} else if (node.getName().equals(nodeName)) {
			return node;
		} else
			return null;
	}

	public NodeElement[] getNodeElements() {
		// Non-group nodes appear as a one-element array holding the inner node, which lets
		// findNodes and the child loops handle both kinds alike.
		if (node instanceof NodeGroup) {
			return ((NodeGroup) node).getNodeElements();
		} else
			return new NodeElement[] { node };
	}

	public void removeNodeElement(NodeElement node) {
		if (this.node instanceof NodeGroup) {
			((NodeGroup) this.node).removeNodeElement(node);
			firePropertyChange("nodeElementRemove", node, null);
		}
	}

	/**
	 * Null-tolerant helpers so the getters above return an empty list when there is no inner node.
	 */
	private void addIncomingVariablesFromNode(List<WPVariable> incomingVars, IMessageContainer node) {
		if (node == null)
			return;
		incomingVars.addAll(node.getIncomingVariables());
	}

	private void addOutgoingVariablesFromNode(List<WPVariable> outgoingVars, IMessageContainer node) {
		if (node == null)
			return;
		outgoingVars.addAll(node.getOutgoingVariables());
	}

	private List<WPVariable> getNodeCompositeKeys() {
		// Builds one variable per composite-key entry, the key becoming the mapped name and the
		// entry's value the variable name. Example: an entry orderId to customerOrder yields
		// mapped name orderId, name customerOrder, with the composite flag set.
		List<WPVariable> compositeKeys = new ArrayList<WPVariable>();
		if (node == null)
			return compositeKeys;
		if (!(node instanceof NodeElementContainer)) {
			IMessageContainer messageContainer = (IMessageContainer) node;
			for (String key : messageContainer.getCompositeKeys().keySet()) {
				WPVariable keyVariable = createWPVariable();
				keyVariable.setMappedName(key);
				keyVariable.setName(messageContainer.getCompositeKeys().get(key));
				keyVariable.setCompositeKey(true);
				compositeKeys.add(keyVariable);
			}
		}
		return compositeKeys;
	}

	private WPVariable createWPVariable() {
		return (WPVariable) getFactory().createById("org.jbpm.gd.jpdl.variable");
	}

	public String toString() {
		return getLabel() + " " + getName();
	}

	/**
	 * Compares id, definition name, incoming flag, explicit node type, resource type, the
	 * super-state variable list and name; the inner node and highlight flag take no part.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NodeDefinition other = (NodeDefinition) obj;
		if (definitionName == null) {
			if (other.definitionName != null)
				return false;
		} else if (!definitionName.equals(other.definitionName))
			return false;
		if (id != other.id)
			return false;
		if (incoming != other.incoming)
			return false;
		if (nodeType != other.nodeType)
			return false;
		if (resourceType != other.resourceType)
			return false;
		if (variables == null) {
			if (other.variables != null)
				return false;
		} else if (!variables.equals(other.variables))
			return false;

		// StringUtils.equals treats two null names as equal.
		if (!StringUtils.equals(getName(), other.getName()))
			return false;
		return true;
	}

	public NodeDefinition cloneNodeDefinition() {
		return SemanticElementCloneUtil.cloneNodeDefinition(this);
	}

	public boolean hasSetResourceAction() {
		// True when an event of the type chosen by getEventTypeForSetResourceAction holds an
		// Action whose ref name is set-resource; false without an inner node.
		String eventType = this.getEventTypeForSetResourceAction();
		if (node == null)
			return false;
		for (Event event : node.getEvents()) {
			if (event.getType().equals(eventType)) {
				for (ActionElement action : event.getActionElements()) {
					if (action instanceof Action && ((Action) action).getRefName().equals("set-resource")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void toggleSetResourceAction() {
		// Flips the action: removes it when present, otherwise adds one.
		if (hasSetResourceAction()) {
			removeSetResourceAction();
		} else {
			addSetResourceAction();
		}
	}

	/**
	 * Removes at most one matching action per event and leaves that event's action loop at once,
	 * since the event's action list has just changed.
	 */
	private void removeSetResourceAction() {
		String eventType = this.getEventTypeForSetResourceAction();
		for (Event event : node.getEvents()) {
			if (event.getType().equals(eventType)) {
				for (ActionElement action : event.getActionElements()) {
					if (action instanceof Action && ((Action) action).getRefName().equals("set-resource")) {
						event.removeActionElement(action);
						break;
					}
				}
			}
		}
	}

	private void addSetResourceAction() {
		String eventType = this.getEventTypeForSetResourceAction();
		Event event = null;
		// Reuses the first event of the required type; the new set-resource action is appended to
		// that event.
		if (node.getEvents().length > 0) {
			for (int i = 0; i < node.getEvents().length; ++i) {
				if (node.getEvents()[i].getType().equals(eventType)) {
					event = node.getEvents()[i];
					break;
				}
			}
		}
		// No event of the required type yet: create one
		if (event == null) {
			event = (Event) getFactory().createById("org.jbpm.gd.jpdl.event");
			event.setType(eventType);
			node.addEvent(event);
		}
		Action action = (Action) getFactory().createById("org.jbpm.gd.jpdl.action");
		action.setRefName("set-resource");
		event.addActionElement(action);
	}

	private String getEventTypeForSetResourceAction() {
		// The choice follows getNodeType, so an explicitly set node type decides which predefined
		// event is used, not the inner node's class.
		String eventType = Event.PREDEFINED_EVENT_TYPES[5];
		if (this.getNodeType().equals(NodeDefinitionType.SuperState)) {
			eventType = Event.PREDEFINED_EVENT_TYPES[7];
		}
		return eventType;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	public boolean isHighlight() {
		return highlight;
	}

	public void accept(SemanticElementVisitor visitor) {
		// Super-states visit their direct children first and this node last; message nodes visit
		// only themselves. Deeper levels are reached only through each child's own accept.
		if (NodeDefinitionType.SuperState.equals(this.getNodeType())) {
			for (SemanticElement semanticElement : ((NodeGroup) node).getNodeElements()) {
				((AbstractSemanticElement) semanticElement).accept(visitor);
			}
		}
		visitor.visit(this);
	}

	public void updateSuperStateRequiredVariables() {
		// Each super-state variable is marked required when its mapped name is in the set the
		// template finder reports; a null set marks all as not required. addSuperStateInfo is
		// called on each variable before its super-state info is read.
		IRequiredVariableFinder variableFinder = new TemplateRequiredVariableFinder();
		Set<String> requiredNames = variableFinder.getRequiredVariableNames(this);
		for (WPVariable variable : variables) {
			variable.addSuperStateInfo();
			boolean required = requiredNames != null && requiredNames.contains(variable.getMappedName());
			variable.getSuperStateInfo().setRequired(required);
		}
	}

	public WPVariable addEmptySuperstateVariable() {
		// Creates a read-write string variable with an empty mapped name and adds it through
		// addVariable. The duplicate check therefore applies: if a variable with an empty mapped
		// name already exists, or the inner node is not a container, the returned variable is not
		// stored.
		WPVariable variable = (WPVariable) getFactory().createById("org.jbpm.gd.jpdl.variable");
		variable.setMappedName("");
		variable.setType(DataType.STRING.name());
		variable.setAccess("read,write");
		this.addVariable(variable);
		return variable;

	}
}
