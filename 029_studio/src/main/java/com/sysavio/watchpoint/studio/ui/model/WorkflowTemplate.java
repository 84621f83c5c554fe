/*
 * Process definition extended with an id, a version, a set of protection keys and the location of
 * its file. It also offers lookups for node definitions by id and for declared variables.
 * Protection keys live in a HashSet, and ProtectionKey compares by name, so a second key with an
 * existing name is not stored twice.
 */
package com.sysavio.watchpoint.studio.ui.model;

import java.util.HashSet;
import java.util.Set;

import org.jbpm.gd.jpdl.model.ProcessDefinition;

public class WorkflowTemplate extends ProcessDefinition implements IProtectionKeyElement {

    /**
     * Set without a change event, unlike version.
     */
    long id;
    int version;
    Set<ProtectionKey> protectionKeys = new HashSet<ProtectionKey>();
    
    public int getVersion()
    {
        return version;
    }
    
    public void setVersion(int newVersion)
    {
        int oldVersion = version;
        version = newVersion;
        super.firePropertyChange("version", oldVersion, newVersion);
    }
    
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public Set<ProtectionKey> getProtectionKeys() {
        return protectionKeys;
    }
    public void addProtectionKey(ProtectionKey key)
    {
        // The "pkAdd" event fires even when the set already held a key of that name and so did not
        // change.
        this.protectionKeys.add(key);
        super.firePropertyChange("pkAdd", null, key);
    }
    public void removeProtectionKey(ProtectionKey key)
    {
        // Removal matches by name, so any key with the same name removes the stored one.
        this.protectionKeys.remove(key);
        super.firePropertyChange("pkRemove", key, null);
    }

    /**
     * The node definitions of this template (not those inside super states) with the given id.
     */
    public java.util.Collection<org.jbpm.gd.jpdl.model.NodeElement> findNodes(long id) {
        java.util.Collection<org.jbpm.gd.jpdl.model.NodeElement> nodes = new java.util.ArrayList<org.jbpm.gd.jpdl.model.NodeElement>();
        // Only direct children are checked, so a definition inside a container is not found here.
        for (org.jbpm.gd.jpdl.model.NodeElement element : getNodeElements()) {
            if (element instanceof NodeDefinition && ((NodeDefinition) element).getId() == id) {
                nodes.add(element);
            }
        }
        return nodes;
    }

    /**
     * The node definitions with the given id, also those inside node containers at any depth.
     */
    public java.util.Collection<org.jbpm.gd.jpdl.model.NodeElement> findNodesRecursively(long id) {
        java.util.Collection<org.jbpm.gd.jpdl.model.NodeElement> nodes = new java.util.ArrayList<org.jbpm.gd.jpdl.model.NodeElement>();
        collectNodes(this, id, nodes);
        return nodes;
    }

    private static void collectNodes(org.jbpm.gd.jpdl.model.NodeElementContainer container, long id,
            java.util.Collection<org.jbpm.gd.jpdl.model.NodeElement> nodes) {
        // Depth-first: a match is added before its own children are searched, so a parent comes
        // before matches nested in it.
        for (org.jbpm.gd.jpdl.model.NodeElement element : container.getNodeElements()) {
            if (element instanceof NodeDefinition && ((NodeDefinition) element).getId() == id) {
                nodes.add(element);
            }
            // NodeDefinition is itself a NodeElementContainer, so each definition is both tested
            // for a match and searched inside.
            if (element instanceof org.jbpm.gd.jpdl.model.NodeElementContainer) {
                collectNodes((org.jbpm.gd.jpdl.model.NodeElementContainer) element, id, nodes);
            }
        }
    }

    /**
     * Whether the template declares a variable of this name: the template's variables are those of its start
     * state's task.
     */
    public boolean hasVariable(String name) {
        org.jbpm.gd.jpdl.model.StartState startState = getStartState();
        // Any missing link among start state, task and controller means the template declares no
        // variables.
        if (startState == null || startState.getTask() == null || startState.getTask().getController() == null) {
            return false;
        }
        for (org.jbpm.gd.jpdl.model.Variable variable : startState.getTask().getController().getVariables()) {
            // The comparison starts from the given name, so a variable with a null name causes no
            // error; a null name matches nothing.
            if (name != null && name.equals(variable.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stays null until setLocation is called.
     */
    private String location;

    /**
     * The workspace path of the template's file, when it was read from one.
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
