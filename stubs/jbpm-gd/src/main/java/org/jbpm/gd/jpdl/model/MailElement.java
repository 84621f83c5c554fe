/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class MailElement extends AbstractNamedElement implements ActionElement, Mail {

	private String async;
	public String getAsync() {
		return async;
	}
	public void setAsync(String async) {
		String old = this.async;
		this.async = async;
		firePropertyChange("async", old, async);
	}
}
