/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSemanticElement implements SemanticElement {

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private String elementId;
	private SemanticElementFactory factory;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public String getElementId() {
		return elementId;
	}
	public void setElementId(String elementId) {
		this.elementId = elementId;
	}
	public SemanticElementFactory getFactory() {
		return factory;
	}
	public void setFactory(SemanticElementFactory factory) {
		this.factory = factory;
	}
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners.removePropertyChangeListener(listener);
	}
	/** the label registered for this element's id, else the simple name of its class */
	public String getLabel() {
		String label = elementId == null ? null : SemanticElementFactory.getLabel(elementId);
		return label != null ? label : getClass().getSimpleName();
	}

	/** visits this element; containers visit their children first */
	public void accept(SemanticElementVisitor visitor) {
		visitor.visit(this);
	}

	/** the value kept under a property name by storeValue, or null */
	public Object getStoredValue(String name) {
		return values.get(name);
	}
	/** keeps a value under a property name and tells the listeners of the change */
	public void storeValue(String name, Object value) {
		firePropertyChange(name, values.put(name, value), value);
	}

	protected void firePropertyChange(String name, Object oldValue, Object newValue) {
		listeners.firePropertyChange(name, oldValue, newValue);
	}
}

