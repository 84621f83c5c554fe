/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.model;


public class GenericElement extends AbstractNamedElement {

	private String value;
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		String old = this.value;
		this.value = value;
		firePropertyChange("value", old, value);
	}

	private final java.util.List<GenericElement> genericElements = new java.util.ArrayList<GenericElement>();
	public GenericElement[] getGenericElements() {
		return genericElements.toArray(new GenericElement[genericElements.size()]);
	}
	public void addGenericElement(GenericElement genericElement) {
		genericElements.add(genericElement);
		firePropertyChange("genericElementAdd", null, genericElement);
	}
	public void removeGenericElement(GenericElement genericElement) {
		genericElements.remove(genericElement);
		firePropertyChange("genericElementRemove", genericElement, null);
	}
}

