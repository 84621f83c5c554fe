/*
 * Holds one required flag for a variable, created by WPVariable.addSuperStateInfo.
 */
package com.sysavio.watchpoint.studio.ui.model;

public class SuperStateVariableTransientInfo {
	boolean required;

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
