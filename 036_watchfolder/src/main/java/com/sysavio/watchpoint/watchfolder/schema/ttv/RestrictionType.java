package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RestrictionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RestrictionType", propOrder = {

})
public class RestrictionType {

  // Element order is free and every element is optional, so absent ones read back as null.
  @XmlElement(name = "Roll")
  protected String roll;
  // Content is kept as plain text and no structure is parsed from it.
  @XmlElement(name = "Content")
  protected String content;
  // Delivery methods and networks are nested wrapper objects. A null here means the element was
  // absent. A present but empty element still yields a non-null object, so callers should not
  // treat null and empty alike.
  @XmlElement(name = "AuthorizedDeliveryMethods")
  protected AuthorizedDeliveryMethodsType authorizedDeliveryMethods;
  @XmlElement(name = "AuthorizedDeliveryNetworks")
  protected AuthorizedDeliveryNetworksType authorizedDeliveryNetworks;

  /**
   * Gets the value of the roll property.
   *
   * @return possible object is {@link String }
   */
  public String getRoll() {
    return roll;
  }

  /**
   * Sets the value of the roll property.
   *
   * @param value allowed object is {@link String }
   */
  public void setRoll(String value) {
    this.roll = value;
  }

  /**
   * Gets the value of the content property.
   *
   * @return possible object is {@link String }
   */
  public String getContent() {
    return content;
  }

  /**
   * Sets the value of the content property.
   *
   * @param value allowed object is {@link String }
   */
  public void setContent(String value) {
    this.content = value;
  }

  /**
   * Gets the value of the authorizedDeliveryMethods property.
   *
   * @return possible object is {@link AuthorizedDeliveryMethodsType }
   */
  public AuthorizedDeliveryMethodsType getAuthorizedDeliveryMethods() {
    return authorizedDeliveryMethods;
  }

  /**
   * Sets the value of the authorizedDeliveryMethods property.
   *
   * @param value allowed object is {@link AuthorizedDeliveryMethodsType }
   */
  public void setAuthorizedDeliveryMethods(AuthorizedDeliveryMethodsType value) {
    this.authorizedDeliveryMethods = value;
  }

  /**
   * Gets the value of the authorizedDeliveryNetworks property.
   *
   * @return possible object is {@link AuthorizedDeliveryNetworksType }
   */
  public AuthorizedDeliveryNetworksType getAuthorizedDeliveryNetworks() {
    return authorizedDeliveryNetworks;
  }

  /**
   * Sets the value of the authorizedDeliveryNetworks property.
   *
   * @param value allowed object is {@link AuthorizedDeliveryNetworksType }
   */
  public void setAuthorizedDeliveryNetworks(AuthorizedDeliveryNetworksType value) {
    this.authorizedDeliveryNetworks = value;
  }

}
