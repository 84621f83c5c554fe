package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ResourceReferenceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResourceReferenceType", propOrder = {

})
public class ResourceReferenceType {

  // All four values are plain strings, and this class enforces no enumeration or format, so any
  // text the document holds is accepted. An absent element leaves null, which is distinct from the
  // empty string of an empty element.
  @XmlElement(name = "ResourceType")
  protected String resourceType;
  @XmlElement(name = "Relation")
  protected String relation;
  // ExternalIdScope and ExternalId are separate optional elements. Nothing here requires one when
  // the other is set.
  @XmlElement(name = "ExternalIdScope")
  protected String externalIdScope;
  @XmlElement(name = "ExternalId")
  protected String externalId;

  /**
   * Gets the value of the resourceType property.
   *
   * @return possible object is {@link String }
   */
  public String getResourceType() {
    return resourceType;
  }

  /**
   * Sets the value of the resourceType property.
   *
   * @param value allowed object is {@link String }
   */
  public void setResourceType(String value) {
    this.resourceType = value;
  }

  /**
   * Gets the value of the relation property.
   *
   * @return possible object is {@link String }
   */
  public String getRelation() {
    return relation;
  }

  /**
   * Sets the value of the relation property.
   *
   * @param value allowed object is {@link String }
   */
  public void setRelation(String value) {
    this.relation = value;
  }

  /**
   * Gets the value of the externalIdScope property.
   *
   * @return possible object is {@link String }
   */
  public String getExternalIdScope() {
    return externalIdScope;
  }

  /**
   * Sets the value of the externalIdScope property.
   *
   * @param value allowed object is {@link String }
   */
  public void setExternalIdScope(String value) {
    this.externalIdScope = value;
  }

  /**
   * Gets the value of the externalId property.
   *
   * @return possible object is {@link String }
   */
  public String getExternalId() {
    return externalId;
  }

  /**
   * Sets the value of the externalId property.
   *
   * @param value allowed object is {@link String }
   */
  public void setExternalId(String value) {
    this.externalId = value;
  }

}
