package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.common.model.AbstractNamedElement;

/**
 * A resource type as an element of the synchronization's difference trees: its id and name.
 */
public class ResourceType extends AbstractNamedElement {

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		long oldId = this.id;
		this.id = id;
		firePropertyChange("id", oldId, id);
	}
}
