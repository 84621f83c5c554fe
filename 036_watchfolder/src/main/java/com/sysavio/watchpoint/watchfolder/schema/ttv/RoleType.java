package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RoleType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoleType", propOrder = {

})
public class RoleType {

  // Name and Locator are child elements, while value is an XML attribute on the Role element
  // itself. Element order is unconstrained.
  @XmlElement(name = "Name")
  protected String name;
  @XmlElement(name = "Locator")
  protected LocatorType locator;
  // This is read from the attribute named value, not from element text. An absent attribute leaves
  // it null.
  @XmlAttribute(name = "value")
  protected String value;

  /**
   * Gets the value of the name property.
   *
   * @return possible object is {@link String }
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the value of the name property.
   *
   * @param value allowed object is {@link String }
   */
  public void setName(String value) {
    this.name = value;
  }

  /**
   * Gets the value of the locator property.
   *
   * @return possible object is {@link LocatorType }
   */
  public LocatorType getLocator() {
    return locator;
  }

  /**
   * Sets the value of the locator property.
   *
   * @param value allowed object is {@link LocatorType }
   */
  public void setLocator(LocatorType value) {
    this.locator = value;
  }

  /**
   * Gets the value of the value property.
   *
   * @return possible object is {@link String }
   */
  public String getValue() {
    return value;
  }

  /**
   * Sets the value of the value property.
   *
   * @param value allowed object is {@link String }
   */
  public void setValue(String value) {
    // The this. prefix is required because the parameter shadows the field named value; without it
    // the field would never change.
    this.value = value;
  }

}
