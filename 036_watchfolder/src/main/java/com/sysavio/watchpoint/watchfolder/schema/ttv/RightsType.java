package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for RightsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RightsType", propOrder = {

})
public class RightsType {

  // Every element is optional and order is unconstrained, so absent ones leave their fields null.
  // With field access JAXB never calls these setters, so any check added to a setter will not run
  // during unmarshalling.
  @XmlElement(name = "Id")
  protected String id;
  // Each window bound is an independent optional xs:dateTime. Nothing here requires start before
  // end for either the licensing or the availability window, or requires both ends to be present.
  @XmlElement(name = "LicensingWindowStart")
  @XmlSchemaType(name = "dateTime")
  protected XMLGregorianCalendar licensingWindowStart;
  @XmlElement(name = "LicensingWindowEnd")
  @XmlSchemaType(name = "dateTime")
  protected XMLGregorianCalendar licensingWindowEnd;
  // The availability and licensing windows are stored separately and this class does not relate
  // them, so one may lie outside the other.
  @XmlElement(name = "AvailabilityWindowStart")
  @XmlSchemaType(name = "dateTime")
  protected XMLGregorianCalendar availabilityWindowStart;
  @XmlElement(name = "AvailabilityWindowEnd")
  @XmlSchemaType(name = "dateTime")
  protected XMLGregorianCalendar availabilityWindowEnd;
  // nonNegativeInteger applies to the schema mapping only, and the setter accepts a negative
  // BigInteger unchecked. BigInteger means large values cannot overflow. This class does not fix a
  // unit.
  @XmlElement(name = "NewReleaseWindow")
  @XmlSchemaType(name = "nonNegativeInteger")
  protected BigInteger newReleaseWindow;
  // This uses the same nonNegativeInteger mapping as the other counts. A null means the element
  // was absent, which is not the same as zero.
  @XmlElement(name = "MaxPlayCount")
  @XmlSchemaType(name = "nonNegativeInteger")
  protected BigInteger maxPlayCount;
  // ViewLimits is a nested object that may coexist with MaxViewingLimit, MinViewingLimit and
  // MaxView. Nothing here keeps them consistent.
  @XmlElement(name = "ViewLimits")
  protected ViewLimitsType viewLimits;
  // Nothing in this class orders min against max. For example, MinViewingLimit 5 with
  // MaxViewingLimit 2 is held as given.
  @XmlElement(name = "MaxViewingLimit")
  @XmlSchemaType(name = "nonNegativeInteger")
  protected BigInteger maxViewingLimit;
  @XmlElement(name = "MinViewingLimit")
  @XmlSchemaType(name = "nonNegativeInteger")
  protected BigInteger minViewingLimit;
  // Unlike the two viewing limits, this is held as text rather than a number, so a numeric
  // comparison needs parsing first.
  @XmlElement(name = "MaxView")
  protected String maxView;
  @XmlElement(name = "Contract")
  protected ContractType contract;
  // PreviewPeriod is a nested DurationType, not a javax.xml.datatype.Duration.
  @XmlElement(name = "PreviewPeriod")
  protected DurationType previewPeriod;
  // Unlike the count fields, this has no nonNegativeInteger mapping. It maps to xs:integer, so
  // negative values are in range.
  @XmlElement(name = "DisplayAsLastChance")
  protected BigInteger displayAsLastChance;
  @XmlElement(name = "HomeVideoWindow")
  @XmlSchemaType(name = "nonNegativeInteger")
  protected BigInteger homeVideoWindow;
  @XmlElement(name = "Value")
  protected String value;
  @XmlElement(name = "Locator")
  protected LocatorType locator;
  // A boxed Boolean, so an absent element gives null and unboxing it throws NullPointerException.
  // Callers reach it through isViewingCanBeResumed, which returns the boxed value, not a
  // primitive.
  @XmlElement(name = "ViewingCanBeResumed")
  protected Boolean viewingCanBeResumed;
  // This has the same xs:integer mapping as DisplayAsLastChance, so negative values are not
  // excluded.
  @XmlElement(name = "DaysToLastChance")
  protected BigInteger daysToLastChance;
  // Kept as a string, so the offset passes through unparsed in whatever format the document uses.
  @XmlElement(name = "DownloadWindowOffset")
  protected String downloadWindowOffset;
  @XmlElement(name = "DownloadPurchasePolicy")
  protected String downloadPurchasePolicy;
  // Maps to xs:integer with no lower bound declared here, so zero and negative values are
  // accepted.
  @XmlElement(name = "MaximumCopiesAllowed")
  protected BigInteger maximumCopiesAllowed;

  /**
   * Gets the value of the id property.
   *
   * @return possible object is {@link String }
   */
  public String getId() {
    return id;
  }

  /**
   * Sets the value of the id property.
   *
   * @param value allowed object is {@link String }
   */
  public void setId(String value) {
    this.id = value;
  }

  /**
   * Gets the value of the licensingWindowStart property.
   *
   * @return possible object is {@link XMLGregorianCalendar }
   */
  public XMLGregorianCalendar getLicensingWindowStart() {
    return licensingWindowStart;
  }

  /**
   * Sets the value of the licensingWindowStart property.
   *
   * @param value allowed object is {@link XMLGregorianCalendar }
   */
  public void setLicensingWindowStart(XMLGregorianCalendar value) {
    this.licensingWindowStart = value;
  }

  /**
   * Gets the value of the licensingWindowEnd property.
   *
   * @return possible object is {@link XMLGregorianCalendar }
   */
  public XMLGregorianCalendar getLicensingWindowEnd() {
    return licensingWindowEnd;
  }

  /**
   * Sets the value of the licensingWindowEnd property.
   *
   * @param value allowed object is {@link XMLGregorianCalendar }
   */
  public void setLicensingWindowEnd(XMLGregorianCalendar value) {
    this.licensingWindowEnd = value;
  }

  /**
   * Gets the value of the availabilityWindowStart property.
   *
   * @return possible object is {@link XMLGregorianCalendar }
   */
  public XMLGregorianCalendar getAvailabilityWindowStart() {
    return availabilityWindowStart;
  }

  /**
   * Sets the value of the availabilityWindowStart property.
   *
   * @param value allowed object is {@link XMLGregorianCalendar }
   */
  public void setAvailabilityWindowStart(XMLGregorianCalendar value) {
    this.availabilityWindowStart = value;
  }

  /**
   * Gets the value of the availabilityWindowEnd property.
   *
   * @return possible object is {@link XMLGregorianCalendar }
   */
  public XMLGregorianCalendar getAvailabilityWindowEnd() {
    return availabilityWindowEnd;
  }

  /**
   * Sets the value of the availabilityWindowEnd property.
   *
   * @param value allowed object is {@link XMLGregorianCalendar }
   */
  public void setAvailabilityWindowEnd(XMLGregorianCalendar value) {
    this.availabilityWindowEnd = value;
  }

  /**
   * Gets the value of the newReleaseWindow property.
   *
   * @return possible object is {@link BigInteger }
   */
  public BigInteger getNewReleaseWindow() {
    return newReleaseWindow;
  }

  /**
   * Sets the value of the newReleaseWindow property.
   *
   * @param value allowed object is {@link BigInteger }
   */
  public void setNewReleaseWindow(BigInteger value) {
    this.newReleaseWindow = value;
  }

  /**
   * Gets the value of the maxPlayCount property.
   *
   * @return possible object is {@link BigInteger }
   */
  public BigInteger getMaxPlayCount() {
    return maxPlayCount;
  }

  /**
   * Sets the value of the maxPlayCount property.
   *
   * @param value allowed object is {@link BigInteger }
   */
  public void setMaxPlayCount(BigInteger value) {
    this.maxPlayCount = value;
  }

  /**
   * Gets the value of the viewLimits property.
   *
   * @return possible object is {@link ViewLimitsType }
   */
  public ViewLimitsType getViewLimits() {
    return viewLimits;
  }

  /**
   * Sets the value of the viewLimits property.
   *
   * @param value allowed object is {@link ViewLimitsType }
   */
  public void setViewLimits(ViewLimitsType value) {
    this.viewLimits = value;
  }

  /**
   * Gets the value of the maxViewingLimit property.
   *
   * @return possible object is {@link BigInteger }
   */
  public BigInteger getMaxViewingLimit() {
    return maxViewingLimit;
  }

  /**
   * Sets the value of the maxViewingLimit property.
   *
   * @param value allowed object is {@link BigInteger }
   */
  public void setMaxViewingLimit(BigInteger value) {
    this.maxViewingLimit = value;
  }

  /**
   * Gets the value of the minViewingLimit property.
   *
   * @return possible object is {@link BigInteger }
   */
  public BigInteger getMinViewingLimit() {
    return minViewingLimit;
  }

  /**
   * Sets the value of the minViewingLimit property.
   *
   * @param value allowed object is {@link BigInteger }
   */
  public void setMinViewingLimit(BigInteger value) {
    this.minViewingLimit = value;
  }

  /**
   * Gets the value of the maxView property.
   *
   * @return possible object is {@link String }
   */
  public String getMaxView() {
    return maxView;
  }

  /**
   * Sets the value of the maxView property.
   *
   * @param value allowed object is {@link String }
   */
  public void setMaxView(String value) {
    this.maxView = value;
  }

  /**
   * Gets the value of the contract property.
   *
   * @return possible object is {@link ContractType }
   */
  public ContractType getContract() {
    return contract;
  }

  /**
   * Sets the value of the contract property.
   *
   * @param value allowed object is {@link ContractType }
   */
  public void setContract(ContractType value) {
    this.contract = value;
  }

  /**
   * Gets the value of the previewPeriod property.
   *
   * @return possible object is {@link DurationType }
   */
  public DurationType getPreviewPeriod() {
    return previewPeriod;
  }

  /**
   * Sets the value of the previewPeriod property.
   *
   * @param value allowed object is {@link DurationType }
   */
  public void setPreviewPeriod(DurationType value) {
    this.previewPeriod = value;
  }

  /**
   * Gets the value of the displayAsLastChance property.
   *
   * @return possible object is {@link BigInteger }
   */
  public BigInteger getDisplayAsLastChance() {
    return displayAsLastChance;
  }

  /**
   * Sets the value of the displayAsLastChance property.
   *
   * @param value allowed object is {@link BigInteger }
   */
  public void setDisplayAsLastChance(BigInteger value) {
    this.displayAsLastChance = value;
  }

  /**
   * Gets the value of the homeVideoWindow property.
   *
   * @return possible object is {@link BigInteger }
   */
  public BigInteger getHomeVideoWindow() {
    return homeVideoWindow;
  }

  /**
   * Sets the value of the homeVideoWindow property.
   *
   * @param value allowed object is {@link BigInteger }
   */
  public void setHomeVideoWindow(BigInteger value) {
    this.homeVideoWindow = value;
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
    // The this. prefix is required because the parameter shadows the field named value.
    this.value = value;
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
   * Gets the value of the viewingCanBeResumed property.
   *
   * @return possible object is {@link Boolean }
   */
  public Boolean isViewingCanBeResumed() {
    return viewingCanBeResumed;
  }

  /**
   * Sets the value of the viewingCanBeResumed property.
   *
   * @param value allowed object is {@link Boolean }
   */
  public void setViewingCanBeResumed(Boolean value) {
    this.viewingCanBeResumed = value;
  }

  /**
   * Gets the value of the daysToLastChance property.
   *
   * @return possible object is {@link BigInteger }
   */
  public BigInteger getDaysToLastChance() {
    return daysToLastChance;
  }

  /**
   * Sets the value of the daysToLastChance property.
   *
   * @param value allowed object is {@link BigInteger }
   */
  public void setDaysToLastChance(BigInteger value) {
    this.daysToLastChance = value;
  }

  /**
   * Gets the value of the downloadWindowOffset property.
   *
   * @return possible object is {@link String }
   */
  public String getDownloadWindowOffset() {
    return downloadWindowOffset;
  }

  /**
   * Sets the value of the downloadWindowOffset property.
   *
   * @param value allowed object is {@link String }
   */
  public void setDownloadWindowOffset(String value) {
    this.downloadWindowOffset = value;
  }

  /**
   * Gets the value of the downloadPurchasePolicy property.
   *
   * @return possible object is {@link String }
   */
  public String getDownloadPurchasePolicy() {
    return downloadPurchasePolicy;
  }

  /**
   * Sets the value of the downloadPurchasePolicy property.
   *
   * @param value allowed object is {@link String }
   */
  public void setDownloadPurchasePolicy(String value) {
    this.downloadPurchasePolicy = value;
  }

  /**
   * Gets the value of the maximumCopiesAllowed property.
   *
   * @return possible object is {@link BigInteger }
   */
  public BigInteger getMaximumCopiesAllowed() {
    return maximumCopiesAllowed;
  }

  /**
   * Sets the value of the maximumCopiesAllowed property.
   *
   * @param value allowed object is {@link BigInteger }
   */
  public void setMaximumCopiesAllowed(BigInteger value) {
    this.maximumCopiesAllowed = value;
  }

}
