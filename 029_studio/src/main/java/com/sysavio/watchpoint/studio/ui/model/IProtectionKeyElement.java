package com.sysavio.watchpoint.studio.ui.model;

import java.util.Set;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Describes protectionkey element.
 *
 */
public interface IProtectionKeyElement extends SemanticElement {
    /**
     * Adds protection key.
     * 
     * @param key
     *            the key
     */
    void addProtectionKey(ProtectionKey key);

    /**
     * Removes protection key.
     * 
     * @param key
     *            the key
     */
    void removeProtectionKey(ProtectionKey key);
    
    /**
     * Gets the protection keys.
     * 
     * @return the protection keys
     */
    Set<ProtectionKey> getProtectionKeys();
}
