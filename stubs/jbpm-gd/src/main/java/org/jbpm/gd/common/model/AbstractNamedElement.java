/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.model;


public abstract class AbstractNamedElement extends AbstractSemanticElement implements NamedElement {

	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		String old = this.name;
		this.name = name;
		firePropertyChange("name", old, name);
	}

	public boolean isNameMandatory() {
		return false;
	}
}

