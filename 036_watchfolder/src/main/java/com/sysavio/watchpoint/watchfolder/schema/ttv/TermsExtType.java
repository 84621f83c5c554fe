package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Extension of reusable XMLTV Terms/Conditions complex type
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TermsExtType", propOrder = {

})
public class TermsExtType {
	// Fields are bound directly by these element names, and the empty propOrder allows any order.
	// Each Authorized* element maps to its own wrapper type, and setting one to null leaves that
	// element out of the output.
	@XmlElement(name = "AuthorizedEquipmentBusinessClasses")
	protected AuthorizedEquipmentBusinessClassesType authorizedEquipmentBusinessClasses;

	@XmlElement(name = "AuthorizedEquipmentCapabilityProfiles")
	protected AuthorizedEquipmentCapabilityProfilesType authorizedEquipmentCapabilityProfiles;

	@XmlElement(name = "AuthorizedDeliveryMethods")
	protected AuthorizedDeliveryMethodsType authorizedDeliveryMethods;

	@XmlElement(name = "AuthorizedDeliveryNetworks")
	protected AuthorizedDeliveryNetworksType authorizedDeliveryNetworks;

	// Geolockings and Geoblockings are separate elements of distinct types. Both can be present
	// together, and this class does not reconcile them.
	@XmlElement(name = "Geolockings")
	protected GeolockingsType geolockings;

	@XmlElement(name = "Geoblockings")
	protected GeoblockingsType geoblockings;

	// Markets takes the extended MarketsExtType. Like the other wrappers here, its getter returns
	// null rather than an empty wrapper when the element is missing.
	@XmlElement(name = "Markets")
	protected MarketsExtType markets;

	/**
	 * Gets the value of the authorizedEquipmentBusinessClasses property.
	 * 
	 * @return
	 *         possible object is {@link AuthorizedEquipmentBusinessClassesType }
	 * 
	 */
	public AuthorizedEquipmentBusinessClassesType getAuthorizedEquipmentBusinessClasses() {
		// Returns the stored wrapper itself, so changes made to it show up when the object is
		// marshalled.
		return authorizedEquipmentBusinessClasses;
	}

	/**
	 * Sets the value of the authorizedEquipmentBusinessClasses property.
	 * 
	 * @param value
	 *        allowed object is {@link AuthorizedEquipmentBusinessClassesType }
	 * 
	 */
	public void setAuthorizedEquipmentBusinessClasses(AuthorizedEquipmentBusinessClassesType value) {
		this.authorizedEquipmentBusinessClasses = value;
	}

	/**
	 * Gets the value of the authorizedEquipmentCapabilityProfiles property.
	 * 
	 * @return
	 *         possible object is {@link AuthorizedEquipmentCapabilityProfilesType }
	 * 
	 */
	public AuthorizedEquipmentCapabilityProfilesType getAuthorizedEquipmentCapabilityProfiles() {
		return authorizedEquipmentCapabilityProfiles;
	}

	/**
	 * Sets the value of the authorizedEquipmentCapabilityProfiles property.
	 * 
	 * @param value
	 *        allowed object is {@link AuthorizedEquipmentCapabilityProfilesType }
	 * 
	 */
	public void setAuthorizedEquipmentCapabilityProfiles(AuthorizedEquipmentCapabilityProfilesType value) {
		this.authorizedEquipmentCapabilityProfiles = value;
	}

	/**
	 * Gets the value of the authorizedDeliveryMethods property.
	 * 
	 * @return
	 *         possible object is {@link AuthorizedDeliveryMethodsType }
	 * 
	 */
	public AuthorizedDeliveryMethodsType getAuthorizedDeliveryMethods() {
		return authorizedDeliveryMethods;
	}

	/**
	 * Sets the value of the authorizedDeliveryMethods property.
	 * 
	 * @param value
	 *        allowed object is {@link AuthorizedDeliveryMethodsType }
	 * 
	 */
	public void setAuthorizedDeliveryMethods(AuthorizedDeliveryMethodsType value) {
		this.authorizedDeliveryMethods = value;
	}

	/**
	 * Gets the value of the authorizedDeliveryNetworks property.
	 * 
	 * @return
	 *         possible object is {@link AuthorizedDeliveryNetworksType }
	 * 
	 */
	public AuthorizedDeliveryNetworksType getAuthorizedDeliveryNetworks() {
		return authorizedDeliveryNetworks;
	}

	/**
	 * Sets the value of the authorizedDeliveryNetworks property.
	 * 
	 * @param value
	 *        allowed object is {@link AuthorizedDeliveryNetworksType }
	 * 
	 */
	public void setAuthorizedDeliveryNetworks(AuthorizedDeliveryNetworksType value) {
		this.authorizedDeliveryNetworks = value;
	}

	/**
	 * Gets the value of the geolockings property.
	 * 
	 * @return
	 *         possible object is {@link GeolockingsType }
	 * 
	 */
	public GeolockingsType getGeolockings() {
		return geolockings;
	}

	/**
	 * Sets the value of the geolockings property.
	 * 
	 * @param value
	 *        allowed object is {@link GeolockingsType }
	 * 
	 */
	public void setGeolockings(GeolockingsType value) {
		this.geolockings = value;
	}

	/**
	 * Gets the value of the geoblockings property.
	 * 
	 * @return
	 *         possible object is {@link GeoblockingsType }
	 * 
	 */
	public GeoblockingsType getGeoblockings() {
		return geoblockings;
	}

	/**
	 * Sets the value of the geoblockings property.
	 * 
	 * @param value
	 *        allowed object is {@link GeoblockingsType }
	 * 
	 */
	public void setGeoblockings(GeoblockingsType value) {
		this.geoblockings = value;
	}

	/**
	 * Gets the value of the markets property.
	 * 
	 * @return
	 *         possible object is {@link MarketsExtType }
	 * 
	 */
	public MarketsExtType getMarkets() {
		return markets;
	}

	/**
	 * Sets the value of the markets property.
	 * 
	 * @param value
	 *        allowed object is {@link MarketsExtType }
	 * 
	 */
	public void setMarkets(MarketsExtType value) {
		this.markets = value;
	}

}
