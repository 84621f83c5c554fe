package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex: A short, medium or long synopsis information consisting of title + summary sub containers
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SummaryTextType", propOrder = {

})
public class SummaryTextType {
	// Element names are bound on the fields. As propOrder is empty, Value and Language may appear
	// in either order.
	@XmlElement(name = "Value")
	protected String value;

	@XmlElement(name = "Language")
	protected LanguageType language;

	// Bound as an attribute on this element, not as a child element.
	@XmlAttribute(name = "cast")
	protected Boolean cast;

	/**
	 * Gets the value of the value property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the language property.
	 * 
	 * @return
	 *         possible object is {@link LanguageType }
	 * 
	 */
	public LanguageType getLanguage() {
		return language;
	}

	/**
	 * Sets the value of the language property.
	 * 
	 * @param value
	 *        allowed object is {@link LanguageType }
	 * 
	 */
	public void setLanguage(LanguageType value) {
		this.language = value;
	}

	/**
	 * Gets the value of the cast property.
	 * 
	 * @return
	 *         possible object is {@link Boolean }
	 * 
	 */
	public Boolean isCast() {
		// Null when the cast attribute is missing, which is not the same as false.
		return cast;
	}

	/**
	 * Sets the value of the cast property.
	 * 
	 * @param value
	 *        allowed object is {@link Boolean }
	 * 
	 */
	public void setCast(Boolean value) {
		this.cast = value;
	}

}
