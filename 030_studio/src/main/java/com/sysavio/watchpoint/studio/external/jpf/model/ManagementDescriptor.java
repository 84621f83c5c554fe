/*
 * Holds how a resource type is reached and managed: a connection type, an initialization strategy
 * class with its properties, and a separate heartbeat connection type, strategy class and
 * properties. All fields start null and are set through plain accessors. clone returns a copy with
 * its own two property maps, while the connection types and strategy class names are shared with
 * the original.
 */
package com.sysavio.watchpoint.studio.external.jpf.model;

import java.util.Hashtable;
import java.util.Map;

/**
 * Descriptor identifying external resource type initialization, heartbeat, and 
 * connectivity information.
 * 
 *
 */
public class ManagementDescriptor implements WatchPointDescriptor {

	private static final long serialVersionUID = 4685402995861196929L;

	/**
	 * Connection for the resource itself; heartbeatConnectionType is set independently and may
	 * differ or stay null.
	 */
	private ResourceConnectionType connectionType;
	private String initializationStrategyClass;
	private Map<String, String> initializationProperties;
	private ResourceConnectionType heartbeatConnectionType;
	private String heartbeatStrategyClass;
	private Map<String, String> heartbeatProperties;

	public ResourceConnectionType getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(ResourceConnectionType connectionType) {
		this.connectionType = connectionType;
	}

	public ResourceConnectionType getHeartbeatConnectionType() {
		return heartbeatConnectionType;
	}

	public void setHeartbeatConnectionType(
			ResourceConnectionType heartbeatConnectionType) {
		this.heartbeatConnectionType = heartbeatConnectionType;
	}

	/**
	 * Getters return the stored map itself, so a caller that modifies it changes this descriptor;
	 * only clone makes a separate copy.
	 */
	public Map<String, String> getHeartbeatProperties() {
		return heartbeatProperties;
	}

	public void setHeartbeatProperties(Map<String, String> heartbeatProperties) {
		this.heartbeatProperties = heartbeatProperties;
	}

	public String getHeartbeatStrategyClass() {
		return heartbeatStrategyClass;
	}

	public void setHeartbeatStrategyClass(String heartbeatStrategyClass) {
		this.heartbeatStrategyClass = heartbeatStrategyClass;
	}

	public Map<String, String> getInitializationProperties() {
		return initializationProperties;
	}

	public void setInitializationProperties(
			Map<String, String> initializationProperties) {
		this.initializationProperties = initializationProperties;
	}

	public String getInitializationStrategyClass() {
		return initializationStrategyClass;
	}

	public void setInitializationStrategyClass(String initializationStrategyClass) {
		this.initializationStrategyClass = initializationStrategyClass;
	}

	@Override
	public Object clone() {
        ManagementDescriptor clone = null;
        try {
            // Shallow copy first; super.clone cannot throw here because the inherited interface
            // extends Cloneable.
            clone = (ManagementDescriptor)super.clone();
            // Each non-null map is replaced with a Hashtable copy, while a null map stays null in
            // the clone. A source map holding a null key or value makes the Hashtable constructor
            // throw NullPointerException.
            if (initializationProperties != null) {
                clone.initializationProperties = new Hashtable<String, String>(initializationProperties);
            }
            if (heartbeatProperties != null) {
                clone.heartbeatProperties = new Hashtable<String, String>(heartbeatProperties);
            }
        } catch (CloneNotSupportedException e) {
            // do nothing; clone will not be initialized
        }
        return clone;
	}
}
