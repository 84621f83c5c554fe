/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.model;

import java.beans.PropertyChangeListener;

public interface SemanticElement {
	String getElementId();
	String getLabel();
	void setElementId(String elementId);
	SemanticElementFactory getFactory();
	void setFactory(SemanticElementFactory factory);
	void addPropertyChangeListener(PropertyChangeListener listener);
	void removePropertyChangeListener(PropertyChangeListener listener);
}

