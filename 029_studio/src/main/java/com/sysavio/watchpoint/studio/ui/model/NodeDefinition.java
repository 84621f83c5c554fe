/*
 * Wraps one jPDL node, either a container or a single message node, in an AbstractNode that the
 * model treats as one definition. Most getters and setters forward to the wrapped node by casting
 * it to the interface they need, so the kind of node given to setNode decides which calls work.
 * Container nodes keep their variables in this object's own list. Single nodes expose their
 * incoming, outgoing and composite-key variables from the node itself. Changes are announced
 * through firePropertyChange, under event names that listeners match on.
 */
package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.util.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

public class NodeDefinition extends AbstractNode implements IResourceGroupElement,
        IMessageNodeContainer, IDurationElement, IDueDateElement,
        NodeElementContainer
{
    
    /**
     * Numeric identifier; WorkflowTemplate matches node definitions on this value when searching
     * by id.
     */
    private long id;
    /**
     * The wrapped node that most members forward to; until setNode is called it is null and
     * several getters fall back to empty values such as "" or an empty list.
     */
    private AbstractNode node;
    private String definitionName;
    private long resourceType;
    /**
     * Explicit type set through setNodeType; while null, getNodeType derives the type from the
     * wrapped node instead.
     */
    private NodeDefinitionType nodeType;

    /**
     * Used only when the wrapped node is a NodeElementContainer; for single nodes the variables
     * come from the node and this list stays untouched.
     */
    private List<WPVariable> variables = new ArrayList<WPVariable>();

    public long getId()
    {
        return id;
    }
    
    public void setId(long newId)
    {
        long oldId = this.id;
        id = newId;
        super.firePropertyChange("id", oldId, newId);
    }
    
    @Override
    public void setName(String newName)
    {
        // Renames the wrapped node too, so both names stay equal; with no node only this element
        // is renamed.
        super.setName(newName);
        if (node != null)
        {
            node.setName(newName);
        }
    }

    public AbstractNode getNode()
    {
        return node;
    }

    public void setNode(AbstractNode newNode)
    {
        AbstractNode oldNode = node;
        node = newNode;
        // Listeners get "auto-task" only for an AutomaticTaskNode; any other value, null included,
        // is reported as "super-state".
        if (newNode instanceof AutomaticTaskNode)
        {
            super.firePropertyChange("auto-task", oldNode, newNode);
        }
        else
        {
            super.firePropertyChange("super-state", oldNode, newNode);
        }
    }

    public String getDefinitionName()
    {
        return definitionName;
    }

    public void setDefinitionName(String newDefinitionName)
    {
        String oldDefinitionName = definitionName;
        definitionName = newDefinitionName;
        super.firePropertyChange("definitionName", oldDefinitionName,
                newDefinitionName);
    }

    public NodeDefinitionType getNodeType()
    {
        // An explicit type wins; otherwise a container node yields SuperState and anything else, a
        // null node included, yields SingleNode.
        if (this.nodeType != null)
        {
            return this.nodeType;
        }

        if (this.node instanceof NodeElementContainer)
        {
            return NodeDefinitionType.SuperState;
        }
        else
        {
            return NodeDefinitionType.SingleNode;
        }
    }

    public void setNodeType(NodeDefinitionType nodeType)
    {
        this.nodeType = nodeType;
    }

    public long getResourceType()
    {
        return resourceType;
    }

    public void setResourceType(long newResourceType)
    {
        long oldResourceType = resourceType;
        resourceType = newResourceType;
        super.firePropertyChange("resourceType", oldResourceType,
                newResourceType);
    }

    public ResourceGroup getResourceGroup()
    {
        if (node == null)
        {
            return null;
        }
        // Without a node this returns null; otherwise the node must implement
        // IResourceGroupElement or the cast throws ClassCastException.
        return ((IResourceGroupElement) node).getResourceGroup();
    }

    public void setResourceGroup(ResourceGroup group)
    {
        ((IResourceGroupElement) node).setResourceGroup(group);
    }

    public String getUid()
    {
        // Only message containers carry a uid; other nodes give null here, and setUid ignores
        // them.
        if (node instanceof IMessageContainer)
        {
            return ((IMessageContainer) node).getUid();
        }
        return null;
    }

    public void setUid(String uid)
    {
        if (node instanceof IMessageContainer)
        {
            ((IMessageContainer) node).setUid(uid);
        }
    }

    /**
     * For a container this returns the list held in this object, so a caller's edits change this
     * definition without firing events. For a single node it builds a list in this order: incoming
     * variables, then outgoing variables, then one WPVariable per composite key.
     */
    public List<WPVariable> getVariables()
    {
        if (node instanceof NodeElementContainer)
        {
            return variables;
        }
        
        if (node == null)
        {
            // With no node yet, a fresh empty list is returned, so callers can iterate without a
            // null check.
            return new ArrayList<WPVariable>();
        }
        IMessageContainer messageContainer = (IMessageContainer) node;
        List<WPVariable> vars = messageContainer.getIncomingVariables();
        vars.addAll(messageContainer.getOutgoingVariables());
        vars.addAll(this.getNodeCompositeKeys());
        
        return vars;
    }

    public void addVariable(WPVariable variable)
    {
        // Single nodes take no extra variables, so the call is dropped silently and no event
        // fires.
        if (!(node instanceof NodeElementContainer))
        {
            return;
        }
        variables.add(variable);
        super.firePropertyChange("variableAdd", null, variable);
    }

    /**
     * Removes the first variable whose mapped name equals the given name and returns it. Returns
     * null when nothing matches or when the node is not a container.
     */
    public WPVariable removeVariable(String name)
    {
        WPVariable variable = null;
        if (node instanceof NodeElementContainer)
        {
            for (WPVariable var : variables)
            {
                if (var.getMappedName().equals(name))
                {
                    variable = variables.remove(variables.indexOf(var));
                    super.firePropertyChange("variableRemove", var, null);
                    // Returning at once keeps the loop from advancing over the list it just
                    // changed, which an ArrayList iterator would reject with
                    // ConcurrentModificationException.
                    return variable;
                }
            }
        }

        return variable;
    }

    /**
     * Builds a new list on each call. A container gathers the constant pairs of its children that
     * are IMessageNodeContainer. A single node turns its name-to-value map into pairs. No node
     * gives an empty list.
     */
    public List<NameValuePair> getConstants()
    {
        List<NameValuePair> constants = new ArrayList<NameValuePair>();

        if (node == null)
        {
            return constants;
        }

        if (node instanceof NodeElementContainer)
        {
            NodeElementContainer superState = (NodeElementContainer) node;
            // Only direct children are read; children that are not message node containers add
            // nothing.
            for (NodeElement nodeElement : superState.getNodeElements())
            {
                if (nodeElement instanceof IMessageNodeContainer)
                {
                    IMessageNodeContainer messageNodeContainer = (IMessageNodeContainer) nodeElement;
                    constants.addAll(messageNodeContainer.getConstants());
                }
            }
        }
        else
        {
            IMessageContainer messageContainer = (IMessageContainer) node;
            for (String key : messageContainer.getConstants().keySet())
            {
                constants.add(new NameValuePair(key, messageContainer
                        .getConstants().get(key)));
            }
        }
        return constants;
    }

    /**
     * Super-states hold no constants of their own, so setting one throws StudioRuntimeException;
     * single nodes store the value on the wrapped node.
     */
    public void setConstantValue(String varName, String val)
    {
        if (node instanceof NodeElementContainer)
        {
            throw new StudioRuntimeException(
                    "Can not set constant values for super-states.");
        }
        else
        {
            ((IMessageContainer) node).setConstantValue(varName, val);
        }
    }

    public String getCompositeKey(String varName)
    {
        if (node instanceof NodeElementContainer)
        {
            // A container gives null here instead of throwing, unlike setCompositeKey.
            return null;
        }
        return ((IMessageContainer) node).getCompositeKey(varName);
    }

    public void setCompositeKey(String varName, String val)
    {
        if (node instanceof NodeElementContainer)
        {
            throw new StudioRuntimeException(
                    "Can not set composite key for a super-state.");
        }
        else
        {
            ((IMessageContainer) node).setCompositeKey(varName, val);
        }
    }

    public Map<String, String> getCompositeKeys()
    {
        // A fresh map on each call, so a caller's edits do not reach the wrapped node's key map.
        Map<String, String> keys = new HashMap<String, String>();

        if (node == null)
        {
            return keys;
        }
        else if (node instanceof NodeElementContainer)
        {
            // Don't track composite keys of super-states
        }
        else
        {
            IMessageContainer messageContainer = (IMessageContainer) node;
            keys.putAll(messageContainer.getCompositeKeys());
        }
        return keys;
    }

    /**
     * Empty for a container. With no node, the cast yields null and the helper returns early, so
     * the result is also empty.
     */
    public List<WPVariable> getIncomingVariables()
    {
        List<WPVariable> incomingVars = new ArrayList<WPVariable>();
        if (node instanceof NodeElementContainer)
        {
            // Don't track variables of super-states
        }
        else
        {
            IMessageContainer messageContainer = (IMessageContainer) node;
            addIncomingVariablesFromNode(incomingVars, messageContainer);
        }

        return incomingVars;
    }

    public List<WPVariable> getOutgoingVariables()
    {
        List<WPVariable> outgoingVars = new ArrayList<WPVariable>();

        if (node instanceof NodeElementContainer)
        {
            // Don't track variables of super-states
        }
        else
        {
            IMessageContainer messageContainer = (IMessageContainer) node;
            addOutgoingVariablesFromNode(outgoingVars, messageContainer);
        }
        return outgoingVars;
    }

    public String getDuration()
    {
        if (node == null)
        {
            // The duration getters return "" when there is no node; the setters forward without
            // that check.
            return "";
        }
        return ((IDurationElement) node).getDuration();
    }

    public String getTaskDuration()
    {
        if (node == null)
        {
            return "";
        }
        return ((IDurationElement) node).getTaskDuration();
    }

    public void setDuration(String duration)
    {
        ((IDurationElement) node).setDuration(duration);
    }

    public void setTaskDuration(String taskDuration)
    {
        ((IDurationElement) node).setTaskDuration(taskDuration);
    }

    public String getDueDate()
    {
        if (node == null)
        {
            return "";
        }
        return ((IDueDateElement) node).getDueDate();
    }

    public void setDueDate(String dueDate)
    {
        // With no node, the due date is dropped.
        if (node == null)
        {
            // TODO : Should we throw exception here??
        }
        else
        {
            ((IDueDateElement) node).setDueDate(dueDate);
        }
    }

    public void addNodeElement(NodeElement node)
    {
        // Only a NodeGroup can take children; for any other wrapped node the call does nothing and
        // fires no event.
        if (this.node instanceof NodeGroup)
        {
            ((NodeGroup)this.node).addNodeElement(node);
            // Listeners of this definition are told of the new child through "nodeElementAdd".
            super.firePropertyChange("nodeElementAdd", null, node);
        }
    }

    public boolean canAdd(NodeElement node)
    {
        if (this.node instanceof NodeGroup)
        {
            // The child is asked with this definition as its container, so the child's rule sees a
            // NodeDefinition; WPEndState relies on that to allow at most one end state per
            // definition.
            return node.isPossibleChildOf(this);
        }
        return false;
    }

    public NodeElement getNodeElementByName(String nodeName)
    {
        // For a single node, the node itself is the only candidate, and it is returned when its
        // name matches.
        if (node instanceof NodeGroup) {
            return ((NodeGroup) node).getNodeElementByName(nodeName);
        }
        else if (node.getName().equals(nodeName))
        {
            return node;
        }
        
        return null;
    }

    public NodeElement[] getNodeElements()
    {
        if (node instanceof NodeGroup) {
            return ((NodeGroup) node).getNodeElements();
        }
        
        // A single node is presented as a one-element array holding it, so callers can walk both
        // kinds the same way.
        return new NodeElement[] { node };
        
    }

    public void removeNodeElement(NodeElement node)
    {
        if (this.node instanceof NodeGroup)
        {
            ((NodeGroup)this.node).removeNodeElement(node);
            super.firePropertyChange("nodeElementRemove", node, null);
        }
    }

    /**
     * Tolerates a null container, which getIncomingVariables passes when no node is set.
     */
    private void addIncomingVariablesFromNode(List<WPVariable> incomingVars,
            IMessageContainer node)
    {
        if (node == null)
        {
            return;
        }
        incomingVars.addAll(node.getIncomingVariables());
    }

    private void addOutgoingVariablesFromNode(List<WPVariable> outgoingVars,
            IMessageContainer node)
    {
        if (node == null)
        {
            return;
        }
        outgoingVars.addAll(node.getOutgoingVariables());
    }

    /**
     * Turns each composite-key entry into a WPVariable whose mapped name is the key and whose name
     * is the value. For example, an entry "a" to "b" gives mapped name "a" and name "b".
     * Containers and a missing node give an empty list.
     */
    private List<WPVariable> getNodeCompositeKeys()
    {
        List<WPVariable> compositeKeys = new ArrayList<WPVariable>();
        if (node == null)
        {
            return compositeKeys; // TODO : Should I throw exception here??
        }
        if (node instanceof NodeElementContainer)
        {
            // Don't track variables of super-states
        }
        else
        {
            IMessageContainer messageContainer = (IMessageContainer) node;
            for (String key : messageContainer.getCompositeKeys().keySet())
            {
                WPVariable var = createWPVariable();
                var.setMappedName(key);
                var.setName(messageContainer.getCompositeKeys().get(key));
                compositeKeys.add(var);
            }
        }
        return compositeKeys;
    }

    private WPVariable createWPVariable()
    {
        // The factory is asked for VARIABLE_SEID and its result is cast to WPVariable, so that id
        // must map to WPVariable or the cast fails.
        WPVariable variable = (WPVariable) getFactory().createById(
                SemanticElementConstants.VARIABLE_SEID);
        return variable;
    }
}
