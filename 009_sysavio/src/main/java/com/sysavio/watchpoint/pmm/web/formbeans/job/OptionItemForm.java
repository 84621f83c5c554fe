package com.sysavio.watchpoint.pmm.web.formbeans.job;

import java.io.Serializable;

/**
 * An item of the parameter reference menu of the job page: its name, the reference it stands for and its group.
 */
public class OptionItemForm implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private OptionItemForm parent;
	private boolean isItemGroup;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public OptionItemForm getParent() {
		return parent;
	}

	public void setParent(OptionItemForm parent) {
		this.parent = parent;
	}

	public boolean getIsItemGroup() {
		return isItemGroup;
	}

	public void setIsItemGroup(boolean isItemGroup) {
		this.isItemGroup = isItemGroup;
	}
}
