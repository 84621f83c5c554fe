/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractSemanticElement implements SemanticElement {

	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private String elementId;
	private SemanticElementFactory factory;
	private final Map<String, Object> values = new HashMap<String, Object>();
	private final List<Object[]> elementChanges = new ArrayList<Object[]>();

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

	/**
	 * the elements this element holds through its set and add methods, in order, each with the name of the change
	 * that gave it ({ name, element }): what the XML binding writes when it binds this element to a new DOM element
	 */
	public List<Object[]> getElementChanges() {
		return elementChanges;
	}

	protected void firePropertyChange(String name, Object oldValue, Object newValue) {
		int at = elementChanges.size();
		for (int i = 0; oldValue instanceof SemanticElement && i < elementChanges.size(); i++) {
			if (elementChanges.get(i)[1] == oldValue) {
				// a replaced element's successor takes its place
				elementChanges.remove(i);
				at = i;
				break;
			}
		}
		if (newValue instanceof SemanticElement) {
			elementChanges.add(at, new Object[] { name, newValue });
		}
		listeners.firePropertyChange(name, oldValue, newValue);
	}
}

