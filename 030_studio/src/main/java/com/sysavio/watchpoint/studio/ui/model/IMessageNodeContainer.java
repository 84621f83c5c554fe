package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.ui.util.NameValuePair;

import java.util.List;
import java.util.Map;

/**
 *  WatchPoint enhancements for Graphical Designer.
 *  
 *   com.sysavio.watchpoint.studio.ui.model
 *   IMessageNodeContainer.java
 */

/**
 * Interface responsible for all necessary actions performed on WatchPoint Message nodes 
 */
public interface IMessageNodeContainer extends IResourceTypeElement, IWPVariableContainer{

	/**
	 * Sets uid for specific Message node
	 * @param uid
	 */
	public void setUid(String uid);
	
	/**
	 * Gets Message node's uid 
	 * @return
	 */
	public String getUid();

	/**
	 * Returns List of all constants in Message node
	 * @return List of all constants in Message node
	 */
	public List<NameValuePair> getConstants();
	
	/**
	 * Returns composite key of given name
	 * @param name - name of composite key
	 * @return composite key with name equal to param
	 */
	public String getCompositeKey(String name);
	
	/**
	 * Returns all composite keys available in Message node
	 * @return Map where key - String name of composite key and value - string value of composite key
	 */
	public Map<String, String> getCompositeKeys();
	
	/**
	 * Sets or modifies composite key with name 
	 * @param name - name of composite key
	 * @param value - value of composite key
	 */
	public void setCompositeKey(String name, String value);
	
	/**
	 * Returns list of WPVariable that are used when sending a message from current node
	 * @return list of outgoing variables
	 */
	public List<WPVariable> getOutgoingVariables();
	/**
	 * Returns list of WPVariable that are to be set from responding message in current node
	 * @return list of incoming variables
	 */
	public List<WPVariable> getIncomingVariables();
	
	/**
	 * Returns value of constant
	 * @param costantName
	 * @return
	 */
	public String getConstantValue(String costantName);
	
	/**
	 * Updates existing or adds new constant
	 * @param name - constant name
	 * @param value - constant value
	 */
	public void setConstantValue(String name, String value);
}
