/*
 * Builds action handlers from a delegation description. A class that cannot be loaded becomes a
 * NoOp handler instead of an error.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.template;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.instantiation.Delegation;
import org.jbpm.instantiation.Instantiator;

public class ActionDelegation extends Delegation {
	
	private static final long serialVersionUID = -3710048187930219871L;
	/**
	 * All configuration lives in this inner Delegation, since each setter forwards to it and
	 * leaves the inherited fields unset. instantiate reads only from here.
	 */
	private Delegation delegation;
	
	public ActionDelegation() {
		delegation = new Delegation();
	}
	
	public void setClassName(String className) {
		delegation.setClassName(className);
	}
	
	public void setConfigType(String configType) {
		delegation.setConfigType(configType);
	}
	
	public void setConfiguration(String configuration) {
		delegation.setConfiguration(configuration);
	}
	
	public void setId(long id) {
		delegation.setId(id);
	}
	
	public void setProcessDefinition(ProcessDefinition processDefinition) {
		delegation.setProcessDefinition(processDefinition);
	}
	
	public Object instantiate() {
		Object executable = null;
		Class<?> executableClass = null;
				
		try {
			// Loads through this class's own class loader, so only classes visible to it can be
			// instantiated.
			ClassLoader classLoader = this.getClass().getClassLoader();
			executableClass = classLoader.loadClass(delegation.getClassName());
		} catch (ClassNotFoundException e) {
			Logger.getLogger(ActionDelegation.class).warn("Cannot load class " + delegation.getClassName());
			return new NoOp();
		}
		
		// The instantiator is chosen by config type from the inherited instantiatorCache, then
		// builds the object from the loaded class and its configuration string.
		Instantiator instantiator = (Instantiator) instantiatorCache.get(delegation.getConfigType());
		executable = instantiator.instantiate(executableClass, delegation.getConfiguration());
		return executable;
	}
	
}
