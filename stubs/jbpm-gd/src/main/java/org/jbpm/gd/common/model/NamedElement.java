/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.model;


public interface NamedElement extends SemanticElement {
	String getName();
	void setName(String name);
	boolean isNameMandatory();
}

