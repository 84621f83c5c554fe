package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ReceiverType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReceiverType", propOrder = {

})
public class ReceiverType {

  // Both elements are optional and may appear in either order, and a missing one leaves its field
  // null. Version is a nested VersionType object, not text.
  @XmlElement(name = "Type")
  protected String type;
  @XmlElement(name = "Version")
  protected VersionType version;

  /**
   * Gets the value of the type property.
   *
   * @return possible object is {@link String }
   */
  public String getType() {
    return type;
  }

  /**
   * Sets the value of the type property.
   *
   * @param value allowed object is {@link String }
   */
  public void setType(String value) {
    this.type = value;
  }

  /**
   * Gets the value of the version property.
   *
   * @return possible object is {@link VersionType }
   */
  public VersionType getVersion() {
    return version;
  }

  /**
   * Sets the value of the version property.
   *
   * @param value allowed object is {@link VersionType }
   */
  public void setVersion(VersionType value) {
    this.version = value;
  }

}
