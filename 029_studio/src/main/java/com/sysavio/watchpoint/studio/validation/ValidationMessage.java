package com.sysavio.watchpoint.studio.validation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import java.util.List;

public class ValidationMessage {

	private ValidationMessageType messageType;
	private ValidationMessageCode messageCode;
	/**
	 * Never null; the setter copies into this list rather than keeping the caller's list.
	 */
	private List<String> parameterValues = new ArrayList<String>();
	private Object element;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	/**
	 * Creates a validation message without parameters
	 * 
	 * @param element
	 * @param messageType
	 * @param messageCode
	 */
	public ValidationMessage(Object element, ValidationMessageType messageType, ValidationMessageCode messageCode) {
		// A null list results in an empty parameter list, never null.
		this(element, messageType, messageCode, null);
	}

	/**
	 * Creates a validation message
	 * 
	 * @param element
	 * @param messageType
	 * @param messageCode
	 * @param parameterValues
	 */
	public ValidationMessage(Object element, ValidationMessageType messageType, ValidationMessageCode messageCode, List<String> parameterValues) {
		setElement(element);
		setType(messageType);
		setMessageCode(messageCode);
		setParameterValues(parameterValues);
	}

	/**
	 * Returns the element that has been validated
	 * 
	 * @return element
	 */
	public Object getElement() {
		return element;
	}

	/**
	 * Sets the element that has been validated
	 * 
	 * @param element
	 */
	void setElement(Object element) {
		// Setters other than setParameterValues are package-private, so type, code and element can
		// be changed only within this package after construction.
		this.element = element;

	}

	/**
	 * Indicates the type of the validation message
	 * 
	 * @return type
	 */
	public ValidationMessageType getType() {
		return messageType;
	}

	/**
	 * Sets the validation message type
	 * 
	 * @param validationMessageType
	 */
	void setType(ValidationMessageType validationMessageType) {
		this.messageType = validationMessageType;
	}

	/**
	 * Returns the validation message code.
	 * 
	 * @return ValidationMessageCode
	 */
	public ValidationMessageCode getMessageCode() {
		return messageCode;
	}

	/**
	 * Sets the validation message code.
	 * 
	 * @param messageCode
	 */
	void setMessageCode(ValidationMessageCode messageCode) {
		this.messageCode = messageCode;
	}

	/**
	 * Returns the code string of the validation message code, or null if no code is set.
	 * 
	 * @return message code
	 */
	public String getCode() {
		return messageCode != null ? messageCode.getCode() : null;
	}

	/**
	 * Returns validation message parameters
	 * 
	 * @return list of parameter values
	 */
	public List<String> getParameterValues() {
		// Returns the internal list itself, so changes by callers alter this message.
		return parameterValues;
	}

	/**
	 * Sets the list of parameter values for the validation message
	 * 
	 * @param parameterValues
	 *            the list of messageCode parameters
	 */
	public void setParameterValues(List<String> parameterValues) {
		// Clears first so the contents are replaced, not appended to; passing null leaves the list
		// empty.
		this.parameterValues.clear();
		if (parameterValues != null) {
			this.parameterValues.addAll(parameterValues);
		}
	}

	/**
	 * Sets an extra attribute of the message, which is copied to the problem marker made for it.
	 */
	public void set(String name, Object value) {
		attributes.put(name, value);
	}

	public Object get(String name) {
		return attributes.get(name);
	}

	/**
	 * Copies the extra attributes to a marker: strings, numbers and booleans as they are, other values as text.
	 */
	public void copyAttributesTo(IMarker marker) throws CoreException {
		for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
			Object value = attribute.getValue();
			if (value == null || value instanceof String || value instanceof Integer || value instanceof Boolean) {
				marker.setAttribute(attribute.getKey(), value);
			} else {
				marker.setAttribute(attribute.getKey(), String.valueOf(value));
			}
		}
	}
}
