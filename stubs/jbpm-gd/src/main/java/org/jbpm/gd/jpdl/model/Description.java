/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class Description extends AbstractSemanticElement {

	private String description;
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		String old = this.description;
		this.description = description;
		firePropertyChange("description", old, description);
	}
}

