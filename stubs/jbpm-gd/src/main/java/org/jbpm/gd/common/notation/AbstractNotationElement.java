/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.notation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import org.jbpm.gd.common.model.SemanticElement;

/**
 * The base of notation elements: holds the semantic element, and tells listeners of its own changes and of the
 * semantic element's changes (so that edit parts refresh when a name changes).
 */
public abstract class AbstractNotationElement implements NotationElement, PropertyChangeListener {

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private SemanticElement semanticElement;
	private NotationElementFactory factory;

	public NotationElementFactory getFactory() {
		return factory;
	}

	public void setFactory(NotationElementFactory factory) {
		this.factory = factory;
	}

	/** records with the factory that this element shows its semantic element */
	public void register() {
		if (factory != null) {
			factory.register(this);
		}
	}

	public void unregister() {
		if (factory != null) {
			factory.unregister(this);
		}
	}

	public SemanticElement getSemanticElement() {
		return semanticElement;
	}

	public void setSemanticElement(SemanticElement semanticElement) {
		SemanticElement old = this.semanticElement;
		if (old != null) {
			old.removePropertyChangeListener(this);
		}
		this.semanticElement = semanticElement;
		if (semanticElement != null) {
			semanticElement.addPropertyChangeListener(this);
		}
		firePropertyChange("semanticElement", old, semanticElement);
	}

	/** a change of the semantic element is passed on */
	public void propertyChange(PropertyChangeEvent event) {
		listeners.firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}

	public void firePropertyChange(String name, Object oldValue, Object newValue) {
		listeners.firePropertyChange(name, oldValue, newValue);
	}
}

