/*
 * Declares an expression tied to a validatable model element, reporting its text, its return data
 * type and whether it can be validated.
 */
package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.ui.properties.DataType;

/**
 * Just a simple interface for properties
 *
 */
public interface IExpression {
	void setModel(IValidatableElement model);
	IValidatableElement getModel();
	DataType getReturnType();
	String getText();
	boolean isValidatable();
}
