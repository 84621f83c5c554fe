package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Subscription information
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubscriptionType", propOrder = {

})
public class SubscriptionType {
	// ID of the VOI
	@XmlElement(name = "NavigationTargetId")
	protected String navigationTargetId;

	// Title of the VOD asset or other advanced content
	@XmlElement(name = "NavigationTargetText")
	protected String navigationTargetText;

	// Fields are bound directly, so the element name given here, not the field or getter name,
	// sets the XML tag. The empty propOrder leaves the order of these elements free.
	@XmlElement(name = "NavigationTargetVisibility")
	protected String navigationTargetVisibility;

	// Target device layout
	@XmlElement(name = "Layout")
	protected String layout;

	// If set, the Asset will only be delivered to the CPE
	// installed at the specified Location
	@XmlElement(name = "EnforceNetwork")
	protected Boolean enforceNetwork;

	// Value used to inform the source system, or its operator,
	// that it does not need to validate the contents of the video
	// and associated files as the provider has done this already.
	@XmlElement(name = "ContentsValidationDisabled")
	protected Boolean contentsValidationDisabled;

	/**
	 * ID of the VOI
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getNavigationTargetId() {
		// Null when NavigationTargetId was absent; no default is filled in.
		return navigationTargetId;
	}

	/**
	 * Sets the value of the navigationTargetId property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setNavigationTargetId(String value) {
		this.navigationTargetId = value;
	}

	/**
	 * Title of the VOD asset or other advanced content
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getNavigationTargetText() {
		return navigationTargetText;
	}

	/**
	 * Sets the value of the navigationTargetText property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setNavigationTargetText(String value) {
		this.navigationTargetText = value;
	}

	/**
	 * Gets the value of the navigationTargetVisibility property.
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getNavigationTargetVisibility() {
		return navigationTargetVisibility;
	}

	/**
	 * Sets the value of the navigationTargetVisibility property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setNavigationTargetVisibility(String value) {
		this.navigationTargetVisibility = value;
	}

	/**
	 * Target device layout
	 * 
	 * @return
	 *         possible object is {@link String }
	 * 
	 */
	public String getLayout() {
		return layout;
	}

	/**
	 * Sets the value of the layout property.
	 * 
	 * @param value
	 *        allowed object is {@link String }
	 * 
	 */
	public void setLayout(String value) {
		this.layout = value;
	}

	/**
	 * If set, the Asset will only be delivered to the CPE
	 * installed at the specified Location
	 * 
	 * @return
	 *         possible object is {@link Boolean }
	 * 
	 */
	public Boolean isEnforceNetwork() {
		// Returns null, not false, when EnforceNetwork was absent, so unboxing the result without
		// a null check throws.
		return enforceNetwork;
	}

	/**
	 * Sets the value of the enforceNetwork property.
	 * 
	 * @param value
	 *        allowed object is {@link Boolean }
	 * 
	 */
	public void setEnforceNetwork(Boolean value) {
		this.enforceNetwork = value;
	}

	/**
	 * Value used to inform the source system, or its operator,
	 * that it does not need to validate the contents of the video
	 * and associated files as the provider has done this already.
	 * 
	 * @return
	 *         possible object is {@link Boolean }
	 * 
	 */
	public Boolean isContentsValidationDisabled() {
		// Null means ContentsValidationDisabled was not given, which callers should keep apart
		// from an explicit false.
		return contentsValidationDisabled;
	}

	/**
	 * Sets the value of the contentsValidationDisabled property.
	 * 
	 * @param value
	 *        allowed object is {@link Boolean }
	 * 
	 */
	public void setContentsValidationDisabled(Boolean value) {
		this.contentsValidationDisabled = value;
	}

}
