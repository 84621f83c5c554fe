package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for ReviewType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReviewType", propOrder = {

})
public class ReviewType {

  // Field access binds these eight fields directly. Element order is unconstrained and each
  // element is optional, so every getter may return null.
  @XmlElement(name = "Type")
  protected String type;
  @XmlElement(name = "Value")
  protected String value;
  @XmlElement(name = "Author")
  protected String author;
  @XmlElement(name = "Language")
  protected LanguageType language;
  // Url is held as plain text and is neither parsed nor validated, so a malformed value passes
  // through unchanged.
  @XmlElement(name = "Url")
  protected String url;
  // This is an xs:dateTime whose timezone may be undefined when the document omits it. In that
  // case comparing two review dates can return DatatypeConstants.INDETERMINATE.
  @XmlElement(name = "Date")
  @XmlSchemaType(name = "dateTime")
  protected XMLGregorianCalendar date;
  @XmlElement(name = "Organization")
  protected String organization;
  // Ranking is a nested RankingType. Its numbers are boxed and may each be null even when the
  // Ranking element is present.
  @XmlElement(name = "Ranking")
  protected RankingType ranking;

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
    // The this. prefix is required because the parameter shadows the field of the same name.
    // Dropping it would leave the field unchanged.
    this.value = value;
  }

  /**
   * Gets the value of the author property.
   *
   * @return possible object is {@link String }
   */
  public String getAuthor() {
    return author;
  }

  /**
   * Sets the value of the author property.
   *
   * @param value allowed object is {@link String }
   */
  public void setAuthor(String value) {
    this.author = value;
  }

  /**
   * Gets the value of the language property.
   *
   * @return possible object is {@link LanguageType }
   */
  public LanguageType getLanguage() {
    return language;
  }

  /**
   * Sets the value of the language property.
   *
   * @param value allowed object is {@link LanguageType }
   */
  public void setLanguage(LanguageType value) {
    this.language = value;
  }

  /**
   * Gets the value of the url property.
   *
   * @return possible object is {@link String }
   */
  public String getUrl() {
    return url;
  }

  /**
   * Sets the value of the url property.
   *
   * @param value allowed object is {@link String }
   */
  public void setUrl(String value) {
    this.url = value;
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
   * Gets the value of the organization property.
   *
   * @return possible object is {@link String }
   */
  public String getOrganization() {
    return organization;
  }

  /**
   * Sets the value of the organization property.
   *
   * @param value allowed object is {@link String }
   */
  public void setOrganization(String value) {
    this.organization = value;
  }

  /**
   * Gets the value of the ranking property.
   *
   * @return possible object is {@link RankingType }
   */
  public RankingType getRanking() {
    return ranking;
  }

  /**
   * Sets the value of the ranking property.
   *
   * @param value allowed object is {@link RankingType }
   */
  public void setRanking(RankingType value) {
    this.ranking = value;
  }

}
