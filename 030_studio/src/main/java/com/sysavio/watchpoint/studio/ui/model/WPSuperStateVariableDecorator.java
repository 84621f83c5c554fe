/*
 * Wraps a WPVariable so that its mapped name is shown and edited as the name, while value, type,
 * access and mapped name pass straight through to the wrapped variable. setValue and setType
 * therefore fire their change events on the wrapped variable, not on the decorator.
 */
package com.sysavio.watchpoint.studio.ui.model;

public class WPSuperStateVariableDecorator extends WPVariable {

	private WPVariable component;

	public WPSuperStateVariableDecorator(WPVariable component) {
		this.component = component;
	}

	@Override
	public String getName() {
		// Both setName and setMappedName write the wrapped variable's mapped name.
		return component.getMappedName();
	}

	@Override
	public void setName(String newName) {
		component.setMappedName(newName);
	}

	@Override
	public String getValue() {
		return component.getValue();
	}

	@Override
	public void setValue(String newValue) {
		component.setValue(newValue);
	}

	@Override
	public String getType() {
		return component.getType();
	}

	@Override
	public void setType(String newType) {
		component.setType(newType);
	}

	@Override
	public String getAccess() {
		return component.getAccess();
	}

	@Override
	public void setAccess(String newAccess) {
		component.setAccess(newAccess);
	}

	@Override
	public String getMappedName() {
		return component.getMappedName();
	}

	@Override
	public void setMappedName(String newMappedName) {
		component.setMappedName(newMappedName);
	}
}
