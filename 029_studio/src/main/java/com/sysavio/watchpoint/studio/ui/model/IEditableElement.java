package com.sysavio.watchpoint.studio.ui.model;

/**
 * Describes an Element that can be edited.
 */
public interface IEditableElement {
	/**
	 * Return true if the element can be edited. False otherwise.
	 * 
	 * @return true if the element can be edited.
	 */
	public boolean canEdit();

}
