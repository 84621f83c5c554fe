package com.sysavio.watchpoint.studio.ui.model;

import java.util.HashSet;
import java.util.Set;

import org.jbpm.gd.jpdl.model.ProcessDefinition;

/**
 * Process definition with an id, a version and a set of protection keys.
 */
public class WorkflowTemplate extends ProcessDefinition implements IProtectionKeyElement {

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
    /**
     * Unlike version, changing the id fires no property change.
     */
    public void setId(long id) {
        this.id = id;
    }
    public Set<ProtectionKey> getProtectionKeys() {
        return protectionKeys;
    }
    /**
     * The change event fires even when the key was already in the set or was not found there.
     */
    public void addProtectionKey(ProtectionKey key)
    {
        this.protectionKeys.add(key);
        super.firePropertyChange("pkAdd", null, key);
    }
    public void removeProtectionKey(ProtectionKey key)
    {
        this.protectionKeys.remove(key);
        super.firePropertyChange("pkRemove", key, null);
    }
}
