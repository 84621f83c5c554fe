package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RatingValuesType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RatingValuesType", propOrder = {
    "ratingValue"
})
public class RatingValuesType {

  // Null until it is first read through getRatingValue or filled by JAXB from at least one
  // RatingValue element. JAXB sets the field directly.
  @XmlElement(name = "RatingValue")
  protected List<RatingValueType> ratingValue;

  /**
   * Gets the value of the ratingValue property.
   *
   * <p>This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the ratingValue property.
   *
   * <p>For example, to add a new item, do as follows:
   * <pre>
   *    getRatingValue().add(newItem);
   * </pre>
   *
   *
   * <p>Objects of the following type(s) are allowed in the list
   * {@link RatingValueType }
   */
  public List<RatingValueType> getRatingValue() {
    // Creating the list here guarantees a non-null live list. Whatever is added through it is what
    // marshalling writes out.
    if (ratingValue == null) {
      ratingValue = new ArrayList<RatingValueType>();
    }
    return this.ratingValue;
  }

}
