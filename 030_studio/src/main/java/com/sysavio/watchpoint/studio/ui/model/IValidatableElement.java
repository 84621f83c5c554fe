package com.sysavio.watchpoint.studio.ui.model;

/**
 *  WatchPoint enhancements for Graphical Designer.
 *  
 *   com.sysavio.watchpoint.studio.ui.model
 *   IValidatableElement.java
 */
public interface IValidatableElement {
	
	/**
	 * Sets error caused by Validation process of current node
	 * @param status - IStatus enumeration value
	 */
	public void setError(Object status);
	
	/**
	 * Returns error caused by Validation process 
	 * @return error status
	 */
	public Object getError();
	

}
