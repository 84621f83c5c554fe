package com.sysavio.watchpoint.studio.ui.model;

import java.util.List;

import org.jbpm.gd.common.model.SemanticElement;

/**
 *  WatchPoint enhancements for Graphical Designer.
 *  
 *   com.sysavio.watchpoint.studio.ui.model
 *   IWPVariableContainer.java
 */

/**
 * Interface for various actions with WatchPoint variables
 */
public interface IWPVariableContainer extends SemanticElement{

	/**
	 * Gets variables of implementor's list
	 * 
	 * @return Current list of WPVariables
	 */
	public List<WPVariable> getVariables();

	/**
	 * Adds variable if implementor's list doesn't have an variable with the same
	 * name.
	 * 
	 * @param variable WPVariable which is to be added to implementor's list
	 */
	public void addVariable(WPVariable variable);

	/**
	 * Removes variable with the particular name from implementor's list
	 * @param name - name of variable
	 * @return Removed variable
	 */
	public WPVariable removeVariable(String name);

	/**
	 * Checks whether variable with the given name exists
	 * @param variableName - name of variable
	 * @return True if variable exists in current node.
	 */
	public boolean hasVariable(String variableName);
}
