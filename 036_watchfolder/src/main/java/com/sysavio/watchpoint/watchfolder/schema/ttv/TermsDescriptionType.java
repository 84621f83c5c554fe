package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Complex: textual and structured description on terms
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TermsDescriptionType", propOrder = {

})
public class TermsDescriptionType {
	// Text holds the terms as prose and Terms holds the structured list. Both may be set at once,
	// and nothing here keeps them consistent.
	@XmlElement(name = "Text")
	protected String text;

	@XmlElement(name = "Language")
	protected LanguageType language;

	// Null when the Terms element is missing. getTerm() on TermsType only creates its list once a
	// TermsType object exists.
	@XmlElement(name = "Terms")
	protected TermsType terms;

	/**
	 * Gets the value of the text property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the value of the text property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setText(String value) {
		this.text = value;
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
	 * Gets the value of the terms property.
	 * 
	 * @return
	 *         possible object is {@link TermsType }
	 * 
	 */
	public TermsType getTerms() {
		return terms;
	}

	/**
	 * Sets the value of the terms property.
	 * 
	 * @param value
	 *        allowed object is {@link TermsType }
	 * 
	 */
	public void setTerms(TermsType value) {
		this.terms = value;
	}

}
