package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly, and the empty propOrder lets the seven children come in any
 * order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BillingInfoType", propOrder = {

})
public class BillingInfoType {

    // The field is Boolean, not boolean, so an absent CreateOffer stays null.
    @XmlElement(name = "CreateOffer")
    protected Boolean createOffer;
    @XmlElement(name = "SuggestedPrice")
    protected CostType suggestedPrice;
    // AggregatorId, ProviderId and Identifier all use IdentifierType but are separate elements,
    // and each is null when missing.
    @XmlElement(name = "AggregatorId")
    protected IdentifierType aggregatorId;
    @XmlElement(name = "ProviderId")
    protected IdentifierType providerId;
    @XmlElement(name = "Identifier")
    protected IdentifierType identifier;
    // AdAvail and ContentReference are optional nested objects, left null when their elements are
    // absent.
    @XmlElement(name = "AdAvail")
    protected AdAvailType adAvail;
    @XmlElement(name = "ContentReference")
    protected ContentReferenceType contentReference;

    /**
     * Gets the value of the createOffer property.
     *
     * @return possible object is {@link Boolean }
     *
     */
    public Boolean isCreateOffer() {
        // Returns null, not false, when the element is absent. Unboxing the result in a condition
        // then throws NullPointerException, so use Boolean.TRUE.equals to treat a missing value as
        // false.
        return createOffer;
    }

    /**
     * Sets the value of the createOffer property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setCreateOffer(Boolean value) {
        this.createOffer = value;
    }

    /**
     * Gets the value of the suggestedPrice property.
     *
     * @return possible object is {@link CostType }
     *
     */
    public CostType getSuggestedPrice() {
        return suggestedPrice;
    }

    /**
     * Sets the value of the suggestedPrice property.
     *
     * @param value allowed object is {@link CostType }
     *
     */
    public void setSuggestedPrice(CostType value) {
        this.suggestedPrice = value;
    }

    /**
     * Gets the value of the aggregatorId property.
     *
     * @return possible object is {@link IdentifierType }
     *
     */
    public IdentifierType getAggregatorId() {
        return aggregatorId;
    }

    /**
     * Sets the value of the aggregatorId property.
     *
     * @param value allowed object is {@link IdentifierType }
     *
     */
    public void setAggregatorId(IdentifierType value) {
        this.aggregatorId = value;
    }

    /**
     * Gets the value of the providerId property.
     *
     * @return possible object is {@link IdentifierType }
     *
     */
    public IdentifierType getProviderId() {
        return providerId;
    }

    /**
     * Sets the value of the providerId property.
     *
     * @param value allowed object is {@link IdentifierType }
     *
     */
    public void setProviderId(IdentifierType value) {
        this.providerId = value;
    }

    /**
     * Gets the value of the identifier property.
     *
     * @return possible object is {@link IdentifierType }
     *
     */
    public IdentifierType getIdentifier() {
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     *
     * @param value allowed object is {@link IdentifierType }
     *
     */
    public void setIdentifier(IdentifierType value) {
        this.identifier = value;
    }

    /**
     * Gets the value of the adAvail property.
     *
     * @return possible object is {@link AdAvailType }
     *
     */
    public AdAvailType getAdAvail() {
        return adAvail;
    }

    /**
     * Sets the value of the adAvail property.
     *
     * @param value allowed object is {@link AdAvailType }
     *
     */
    public void setAdAvail(AdAvailType value) {
        this.adAvail = value;
    }

    /**
     * Gets the value of the contentReference property.
     *
     * @return possible object is {@link ContentReferenceType }
     *
     */
    public ContentReferenceType getContentReference() {
        return contentReference;
    }

    /**
     * Sets the value of the contentReference property.
     *
     * @param value allowed object is {@link ContentReferenceType }
     *
     */
    public void setContentReference(ContentReferenceType value) {
        this.contentReference = value;
    }

}
