package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ReviewsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReviewsType", propOrder = {
    "review"
})
public class ReviewsType {

  @XmlElement(name = "Review")
  protected List<ReviewType> review;

  /**
   * Gets the value of the review property.
   *
   * <p>This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the review property.
   *
   * <p>For example, to add a new item, do as follows:
   * <pre>
   *    getReview().add(newItem);
   * </pre>
   *
   *
   * <p>Objects of the following type(s) are allowed in the list
   * {@link ReviewType }
   */
  public List<ReviewType> getReview() {
    if (review == null) {
      review = new ArrayList<ReviewType>();
    }
    return this.review;
  }

}
