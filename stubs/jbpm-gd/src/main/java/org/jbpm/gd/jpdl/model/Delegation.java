/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.model;

import org.jbpm.gd.common.model.*;

public class Delegation extends AbstractNamedElement {

	private String className;
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		String old = this.className;
		this.className = className;
		firePropertyChange("className", old, className);
	}

	private String configType;
	public String getConfigType() {
		return configType;
	}
	public void setConfigType(String configType) {
		String old = this.configType;
		this.configType = configType;
		firePropertyChange("configType", old, configType);
	}

	private String configInfo;
	public String getConfigInfo() {
		return configInfo;
	}
	public void setConfigInfo(String configInfo) {
		String old = this.configInfo;
		this.configInfo = configInfo;
		firePropertyChange("configInfo", old, configInfo);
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

