package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RankingType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RankingType", propOrder = {

})
public class RankingType {

  // These are boxed so that an absent element reads as null rather than zero. Unboxing min, max or
  // avg without a null check throws NullPointerException. Nothing here enforces min <= avg <= max.
  @XmlElement(name = "Min")
  protected Float min;
  @XmlElement(name = "Max")
  protected Float max;
  @XmlElement(name = "Avg")
  protected Float avg;
  // nonNegativeInteger only shapes the schema mapping. setCount accepts any BigInteger, including
  // a negative one, without a check. BigInteger means a large count cannot overflow.
  @XmlElement(name = "Count")
  @XmlSchemaType(name = "nonNegativeInteger")
  protected BigInteger count;
  @XmlElement(name = "Source")
  protected String source;
  @XmlElement(name = "Measure")
  protected String measure;

  /**
   * Gets the value of the min property.
   *
   * @return possible object is {@link Float }
   */
  public Float getMin() {
    return min;
  }

  /**
   * Sets the value of the min property.
   *
   * @param value allowed object is {@link Float }
   */
  public void setMin(Float value) {
    this.min = value;
  }

  /**
   * Gets the value of the max property.
   *
   * @return possible object is {@link Float }
   */
  public Float getMax() {
    return max;
  }

  /**
   * Sets the value of the max property.
   *
   * @param value allowed object is {@link Float }
   */
  public void setMax(Float value) {
    this.max = value;
  }

  /**
   * Gets the value of the avg property.
   *
   * @return possible object is {@link Float }
   */
  public Float getAvg() {
    return avg;
  }

  /**
   * Sets the value of the avg property.
   *
   * @param value allowed object is {@link Float }
   */
  public void setAvg(Float value) {
    this.avg = value;
  }

  /**
   * Gets the value of the count property.
   *
   * @return possible object is {@link BigInteger }
   */
  public BigInteger getCount() {
    return count;
  }

  /**
   * Sets the value of the count property.
   *
   * @param value allowed object is {@link BigInteger }
   */
  public void setCount(BigInteger value) {
    this.count = value;
  }

  /**
   * Gets the value of the source property.
   *
   * @return possible object is {@link String }
   */
  public String getSource() {
    return source;
  }

  /**
   * Sets the value of the source property.
   *
   * @param value allowed object is {@link String }
   */
  public void setSource(String value) {
    this.source = value;
  }

  /**
   * Gets the value of the measure property.
   *
   * @return possible object is {@link String }
   */
  public String getMeasure() {
    return measure;
  }

  /**
   * Sets the value of the measure property.
   *
   * @param value allowed object is {@link String }
   */
  public void setMeasure(String value) {
    this.measure = value;
  }

}
