package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex: terms as textual description
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TermType", propOrder = {

})
public class TermType {
	// Description is free text and is null when the element is absent.
	@XmlElement(name = "Description")
	protected String description;

	// Language is a plain string here, while TermsDescriptionType and SummaryTextType use
	// LanguageType, so the two cannot be assigned to each other.
	@XmlElement(name = "Language")
	protected String language;

	/**
	 * Gets the value of the description property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the language property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Sets the value of the language property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setLanguage(String value) {
		this.language = value;
	}

}
