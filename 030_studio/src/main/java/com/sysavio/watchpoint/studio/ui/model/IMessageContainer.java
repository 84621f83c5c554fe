package com.sysavio.watchpoint.studio.ui.model;

import java.util.List;
import java.util.Map;

import org.jbpm.gd.common.model.SemanticElement;

/**
 *  WatchPoint enhancements for Graphical Designer.
 *  
 *   com.sysavio.watchpoint.studio.ui.model
 *   IMessageContainer.java
 */

/**
 *  Interface for message node actions that deals with variables used when sending a message 
 */
public interface IMessageContainer extends SemanticElement, IWPVariableContainer{
	
	/**
	 * Sets Uid of the specific message node
	 * @param uid
	 */
	void setUid(String uid);
	
	/**
	 * Sets rollback node for specific message node
	 * @param node - rollback node definition
	 */
	void setRollbackNode(NodeDefinition node);
	
	/**
	 * Removes rollback node of specific message node
	 */
	void removeRollbackNode();
	
	/**
	 * Gets Uid of the specific message node
	 * @return uid
	 */
	String getUid();
	
	/**
	 * Gets uid of rollback node of specific message node
	 * @return uid
	 */
	String getRollbackUid();
	
	/**
	 * Gets name of rollback node of specific message node 
	 * @return name
	 */
	String getRollbackDefinitionName();

	/**
	 * Returns list of WPVariable that are used when sending a message from current node
	 * @return list of outgoing variables
	 */
	public List<WPVariable> getOutgoingVariables();
	
	/**
	 * Returns list of WPVariable that are used when sending a message from rollback node
	 * @return list of outgoing variables
	 */
	public List<WPVariable> getRollbackOutgoingVariables();
	/**
	 * Returns list of WPVariable that are to be set from responding message in current node
	 * @return list of incoming variables
	 */
	public List<WPVariable> getIncomingVariables();
	/**
	 * Returns list of WPVariable that are to be set from responding message in rollback node
	 * @return list of incoming variables
	 */
	public List<WPVariable> getRollbackIncomingVariables();
	
	/**
	 * Sets value to Constants node action
	 * @param name - name of constant node
	 * @param value - constant value
	 */
	void setConstantValue(String name, String value);
	
	/**
	 * Gets value of constant from the Constants node action
	 * @param name - name of constant node
	 * @return constant value
	 */
	String getConstantValue(String name);

	/**
	 * Returns map with constant names and values for current node
	 * @return map with constant names and values for current node
	 */
	public Map<String, String> getConstants();
	
	/**
	 * Returns map with composite key names and values
	 * @return map with composite key names and values
	 */
	public Map<String, String> getCompositeKeys();
	
	/**
	 * Sets specified composite key value for current node
	 * @param key - composite key name
	 * @param value - value 
	 */
	public void setCompositeKey(String key, String value);

	/**
	 * Removes specified composite key for current node
	 * @param key - composite key name
	 */
	void removeCompositeKey(String key);

	/**
	 * Gets composite key for current node
	 * @param key - composite key name
	 */
	String getCompositeKey(String key);
	
	/**
	 * Updates Composite key and Constants node expressions after some change has been done on variables
	 */
	void updateActionHandler();
	
	/**
	 * Tests whether a variable used in the input variable bindings of the WatchPoint Message Node
	 * @return true - if it has attachment. Otherwise returns false.
	 */
	boolean hasAttachment();
}
