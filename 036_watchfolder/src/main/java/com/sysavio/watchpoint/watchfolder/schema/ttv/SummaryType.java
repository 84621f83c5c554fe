package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Summary of the assets. The length of the description can basically be used
 * to choose the synopsis, e.g. in case of banner creation. Contains a reference to locator also.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SummaryType", propOrder = {

})
public class SummaryType {
	// The empty propOrder lets these elements appear in any order, so nothing here depends on
	// their sequence. The three summaries share SummaryTextType, so each has its own Value,
	// Language and cast attribute. Any of them is null when its element is absent.
	@XmlElement(name = "ShortSummary")
	protected SummaryTextType shortSummary;

	@XmlElement(name = "MediumSummary")
	protected SummaryTextType mediumSummary;

	@XmlElement(name = "DisplaySummary")
	protected SummaryTextType displaySummary;

	// Components and Hierarchy are plain strings with no structure enforced here, and the text is
	// kept as given.
	@XmlElement(name = "Components")
	protected String components;

	@XmlElement(name = "Hierarchy")
	protected String hierarchy;

	// Description and Locator are nested types. Their getters return null rather than empty
	// objects when the element is missing, so check before walking into them.
	@XmlElement(name = "Description")
	protected DescriptionType description;

	@XmlElement(name = "Locator")
	protected LocatorType locator;

	/**
	 * Gets the value of the shortSummary property.
	 * 
	 * @return
	 *         possible object is {@link SummaryTextType }
	 * 
	 */
	public SummaryTextType getShortSummary() {
		return shortSummary;
	}

	/**
	 * Sets the value of the shortSummary property.
	 * 
	 * @param value
	 *        allowed object is {@link SummaryTextType }
	 * 
	 */
	public void setShortSummary(SummaryTextType value) {
		this.shortSummary = value;
	}

	/**
	 * Gets the value of the mediumSummary property.
	 * 
	 * @return
	 *         possible object is {@link SummaryTextType }
	 * 
	 */
	public SummaryTextType getMediumSummary() {
		return mediumSummary;
	}

	/**
	 * Sets the value of the mediumSummary property.
	 * 
	 * @param value
	 *        allowed object is {@link SummaryTextType }
	 * 
	 */
	public void setMediumSummary(SummaryTextType value) {
		this.mediumSummary = value;
	}

	/**
	 * Gets the value of the displaySummary property.
	 * 
	 * @return
	 *         possible object is {@link SummaryTextType }
	 * 
	 */
	public SummaryTextType getDisplaySummary() {
		return displaySummary;
	}

	/**
	 * Sets the value of the displaySummary property.
	 * 
	 * @param value
	 *        allowed object is {@link SummaryTextType }
	 * 
	 */
	public void setDisplaySummary(SummaryTextType value) {
		this.displaySummary = value;
	}

	/**
	 * Gets the value of the components property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getComponents() {
		return components;
	}

	/**
	 * Sets the value of the components property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setComponents(String value) {
		this.components = value;
	}

	/**
	 * Gets the value of the hierarchy property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getHierarchy() {
		return hierarchy;
	}

	/**
	 * Sets the value of the hierarchy property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setHierarchy(String value) {
		this.hierarchy = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return
	 *         possible object is {@link DescriptionType }
	 * 
	 */
	public DescriptionType getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *        allowed object is {@link DescriptionType }
	 * 
	 */
	public void setDescription(DescriptionType value) {
		this.description = value;
	}

	/**
	 * Gets the value of the locator property.
	 * 
	 * @return
	 *         possible object is {@link LocatorType }
	 * 
	 */
	public LocatorType getLocator() {
		return locator;
	}

	/**
	 * Sets the value of the locator property.
	 * 
	 * @param value
	 *        allowed object is {@link LocatorType }
	 * 
	 */
	public void setLocator(LocatorType value) {
		this.locator = value;
	}

}
