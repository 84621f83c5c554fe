/*
 * Holds the adaptor settings for a resource type: the adaptor and message-identifier class names,
 * a scope and a string property map. A null adaptor class marks the default adaptor. clone gives
 * the copy its own property map, so edits to one map do not reach the other.
 */
package com.sysavio.watchpoint.studio.external.jpf.model;

import java.util.Hashtable;
import java.util.Map;

/**
 * Descriptor describing the adaptor that handles external resource type messages.
 * 
 *
 */
public class AdaptorDescriptor implements WatchPointDescriptor {

	private static final long serialVersionUID = -3068829051897530429L;

	private String messageIdentifierClass;
	private String adaptorClass;
	private ScopeDescriptor scope;
	private Map<String,String> properties;

	public String getAdaptorClass() {
		return adaptorClass;
	}

	public void setAdaptorClass(String adaptorClass) {
		this.adaptorClass = adaptorClass;
	}

	public String getMessageIdentifierClass() {
		return messageIdentifierClass;
	}

	public void setMessageIdentifierClass(String messageIdentifierClass) {
		this.messageIdentifierClass = messageIdentifierClass;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public ScopeDescriptor getScope() {
		return scope;
	}

	public void setScope(ScopeDescriptor scope) {
		this.scope = scope;
	}

	/**
	 * True exactly when no adaptor class is set; setting the class back to null makes the
	 * descriptor default again.
	 */
	public boolean isDefault() {
		if (adaptorClass == null) {
			return true;
		}
		return false;
	}

	@Override
	public Object clone() {
        AdaptorDescriptor clone = null;
        try {
            // Because WatchPointDescriptor extends Cloneable, super.clone does not throw here, so
            // the returned clone is not null.
            clone = (AdaptorDescriptor)super.clone();
            // super.clone copies fields shallowly; the map is replaced with a Hashtable copy,
            // which throws NullPointerException if the source holds a null key or value.
            if (properties != null) {
                clone.properties = new Hashtable<String, String>(properties);
            }
        } catch (CloneNotSupportedException e) {
            // do nothing; clone will not be initialized
        }
        return clone;
	}
}
