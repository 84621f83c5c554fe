package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RatingType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RatingType", propOrder = {

})
public class RatingType {

  // Each child is an optional wrapper object. When its element is absent the getter returns null,
  // so callers must check before descending, as in getRatingValues().getRatingValue(). Element
  // order is unconstrained by the empty propOrder.
  @XmlElement(name = "RatingValues")
  protected RatingValuesType ratingValues;
  @XmlElement(name = "ContentAdvisories")
  protected ContentAdvisoriesType contentAdvisories;
  @XmlElement(name = "TargetAudiences")
  protected TargetAudiencesType targetAudiences;
  // The element name is MSORatings while the field is msoRatings. The XmlElement name, not the
  // field name, decides what is read and written. Renaming the field is harmless, but changing the
  // name string stops existing documents from binding.
  @XmlElement(name = "MSORatings")
  protected MSORatingsType msoRatings;
  @XmlElement(name = "Labels")
  protected LabelsType labels;

  /**
   * Gets the value of the ratingValues property.
   *
   * @return possible object is {@link RatingValuesType }
   */
  public RatingValuesType getRatingValues() {
    return ratingValues;
  }

  /**
   * Sets the value of the ratingValues property.
   *
   * @param value allowed object is {@link RatingValuesType }
   */
  public void setRatingValues(RatingValuesType value) {
    this.ratingValues = value;
  }

  /**
   * Gets the value of the contentAdvisories property.
   *
   * @return possible object is {@link ContentAdvisoriesType }
   */
  public ContentAdvisoriesType getContentAdvisories() {
    return contentAdvisories;
  }

  /**
   * Sets the value of the contentAdvisories property.
   *
   * @param value allowed object is {@link ContentAdvisoriesType }
   */
  public void setContentAdvisories(ContentAdvisoriesType value) {
    this.contentAdvisories = value;
  }

  /**
   * Gets the value of the targetAudiences property.
   *
   * @return possible object is {@link TargetAudiencesType }
   */
  public TargetAudiencesType getTargetAudiences() {
    return targetAudiences;
  }

  /**
   * Sets the value of the targetAudiences property.
   *
   * @param value allowed object is {@link TargetAudiencesType }
   */
  public void setTargetAudiences(TargetAudiencesType value) {
    this.targetAudiences = value;
  }

  /**
   * Gets the value of the msoRatings property.
   *
   * @return possible object is {@link MSORatingsType }
   */
  public MSORatingsType getMSORatings() {
    // The getter and setter keep the upper-case MSO prefix, so bean-style property lookups see
    // MSORatings rather than msoRatings.
    return msoRatings;
  }

  /**
   * Sets the value of the msoRatings property.
   *
   * @param value allowed object is {@link MSORatingsType }
   */
  public void setMSORatings(MSORatingsType value) {
    this.msoRatings = value;
  }

  /**
   * Gets the value of the labels property.
   *
   * @return possible object is {@link LabelsType }
   */
  public LabelsType getLabels() {
    return labels;
  }

  /**
   * Sets the value of the labels property.
   *
   * @param value allowed object is {@link LabelsType }
   */
  public void setLabels(LabelsType value) {
    this.labels = value;
  }

}
