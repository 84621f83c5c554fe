package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RoyaltyInfoType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RoyaltyInfoType", propOrder = {

})
public class RoyaltyInfoType {

  // Boxed Float, so an absent element reads as null rather than 0, and unboxing without a null
  // check throws NullPointerException. No range is enforced, so a percent above 100 or below zero
  // is accepted.
  @XmlElement(name = "RoyaltyPercent")
  protected Float royaltyPercent;
  // This class does not decide how the minimum, the flat rate and the percent combine. All three
  // may be set at once.
  @XmlElement(name = "RoyaltyMinimum")
  protected Float royaltyMinimum;
  @XmlElement(name = "RoyaltyFlatRate")
  protected Float royaltyFlatRate;

  /**
   * Gets the value of the royaltyPercent property.
   *
   * @return possible object is {@link Float }
   */
  public Float getRoyaltyPercent() {
    return royaltyPercent;
  }

  /**
   * Sets the value of the royaltyPercent property.
   *
   * @param value allowed object is {@link Float }
   */
  public void setRoyaltyPercent(Float value) {
    this.royaltyPercent = value;
  }

  /**
   * Gets the value of the royaltyMinimum property.
   *
   * @return possible object is {@link Float }
   */
  public Float getRoyaltyMinimum() {
    return royaltyMinimum;
  }

  /**
   * Sets the value of the royaltyMinimum property.
   *
   * @param value allowed object is {@link Float }
   */
  public void setRoyaltyMinimum(Float value) {
    this.royaltyMinimum = value;
  }

  /**
   * Gets the value of the royaltyFlatRate property.
   *
   * @return possible object is {@link Float }
   */
  public Float getRoyaltyFlatRate() {
    return royaltyFlatRate;
  }

  /**
   * Sets the value of the royaltyFlatRate property.
   *
   * @param value allowed object is {@link Float }
   */
  public void setRoyaltyFlatRate(Float value) {
    this.royaltyFlatRate = value;
  }

}
