/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class Variable extends AbstractNamedElement {

	private String mappedName;
	public String getMappedName() {
		return mappedName;
	}
	public void setMappedName(String mappedName) {
		String old = this.mappedName;
		this.mappedName = mappedName;
		firePropertyChange("mappedName", old, mappedName);
	}

	private String access;
	public String getAccess() {
		return access;
	}
	public void setAccess(String access) {
		String old = this.access;
		this.access = access;
		firePropertyChange("access", old, access);
	}

	private String variable;
	public String getVariable() {
		return variable;
	}
	public void setVariable(String variable) {
		String old = this.variable;
		this.variable = variable;
		firePropertyChange("variable", old, variable);
	}

	public boolean isReadable() {
		return hasAccess("read");
	}
	public boolean isWritable() {
		return hasAccess("write");
	}
	public boolean isRequired() {
		return hasAccess("required");
	}
	private boolean hasAccess(String right) {
		if (getAccess() == null) {
			return false;
		}
		for (String token : getAccess().split(",")) {
			if (right.equals(token.trim())) {
				return true;
			}
		}
		return false;
	}
}

