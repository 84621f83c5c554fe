package com.sysavio.watchpoint.pmm.job.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a grouping of parameter information. When creating a
 * job, each group can correspond to a SECTION on the GUI (ex: File information section).
 *
 */
public class ParameterReferenceGroup extends ParameterReferenceItem {

	private String callback; // name of the callback class
	/**
	 * Items may come directly from a menu provider list, which setItems stores as given.
	 */
	private List<ParameterReferenceItem> items;
	private ParameterReferenceGroupType type;

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public List<ParameterReferenceItem> getItems() {
		// The returned empty list is not stored, so adding to it does not change the group; use
		// addItem.
		if (items == null) return new ArrayList<ParameterReferenceItem>();
		return items;
	}

	public void setItems(List<ParameterReferenceItem> items) {
		this.items = items;
	}

	public void addItem(ParameterReferenceItem item) {
		// Created lazily so a group filled through setItems keeps the caller's list.
		if (items == null) items = new ArrayList<ParameterReferenceItem>();
		items.add(item);
	}

	public ParameterReferenceGroupType getType() {
		return type;
	}

	public void setType(ParameterReferenceGroupType type) {
		this.type = type;
	}
}
