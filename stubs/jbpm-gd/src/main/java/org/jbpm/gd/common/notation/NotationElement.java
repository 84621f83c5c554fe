/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.notation;

import java.beans.PropertyChangeListener;
import org.jbpm.gd.common.model.SemanticElement;

/** a graphical element of a diagram, shown for one semantic element */
public interface NotationElement {
	SemanticElement getSemanticElement();
	void setSemanticElement(SemanticElement semanticElement);
	void addPropertyChangeListener(PropertyChangeListener listener);
	void removePropertyChangeListener(PropertyChangeListener listener);
}

