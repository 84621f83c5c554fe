package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for PublicationType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PublicationType", propOrder = {

})
public class PublicationType {

  // Field access means JAXB reads and writes these fields directly and never calls the setters.
  // The empty propOrder leaves child element order unconstrained. Any element that is absent
  // leaves its field null.
  @XmlElement(name = "Type")
  protected String type;
  // Mapped as xs:dateTime. The calendar's timezone may be undefined when the document omits it.
  @XmlElement(name = "Date")
  @XmlSchemaType(name = "dateTime")
  protected XMLGregorianCalendar date;
  @XmlElement(name = "PublicationIds")
  protected PublicationIdsType publicationIds;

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
   * Gets the value of the date property.
   *
   * @return possible object is {@link XMLGregorianCalendar }
   */
  public XMLGregorianCalendar getDate() {
    return date;
  }

  /**
   * Sets the value of the date property.
   *
   * @param value allowed object is {@link XMLGregorianCalendar }
   */
  public void setDate(XMLGregorianCalendar value) {
    this.date = value;
  }

  /**
   * Gets the value of the publicationIds property.
   *
   * @return possible object is {@link PublicationIdsType }
   */
  public PublicationIdsType getPublicationIds() {
    return publicationIds;
  }

  /**
   * Sets the value of the publicationIds property.
   *
   * @param value allowed object is {@link PublicationIdsType }
   */
  public void setPublicationIds(PublicationIdsType value) {
    this.publicationIds = value;
  }

}
