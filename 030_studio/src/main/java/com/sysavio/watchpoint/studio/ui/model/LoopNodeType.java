package com.sysavio.watchpoint.studio.ui.model;

/**
 *  WatchPoint enhancements for Graphical Designer.
 *  
 *   com.sysavio.watchpoint.studio.ui.model
 *   LoopNodeType.java
 */

/**
 * LoopNodeType enum contains three enumeration constants : FOR_EACH, FOR, WHILE
 */
public enum LoopNodeType {

	/*
	 * Generation constants for each type of loop nodes
	 */
	
	FOR_EACH,
	/**
	 * FOR is the default type of a new LoopNode.
	 */
	FOR,
	WHILE
	
}
