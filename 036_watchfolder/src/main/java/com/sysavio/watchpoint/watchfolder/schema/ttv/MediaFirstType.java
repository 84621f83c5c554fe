package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * MediaFirstType.
 * 		This document type is used to identify the offering of an atom.
 * 		
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MediaFirstType", propOrder = {

})
public class MediaFirstType {

    // The children form an unordered group with each element at most once. OfferType is free text
    // and is not checked against pay-per-view, subscription or other kinds.
    @XmlElement(name = "OfferType")
    protected String offerType;
    // OfferQualityLevels is one wrapper object. The list of levels lives inside it, not in this
    // class.
    @XmlElement(name = "OfferQualityLevels")
    protected OfferQualityLevelsType offerQualityLevels;
    @XmlElement(name = "OfferGroups")
    protected OfferGroupsType offerGroups;
    @XmlElement(name = "OfferRestrictions")
    protected OfferRestrictionsType offerRestrictions;
    // OfferNetwork is held as one String, so a single offering element carries one network value.
    @XmlElement(name = "OfferNetwork")
    protected String offerNetwork;
    // GeoPolicyExternalIds is a single String despite the plural name. Several ids have to be
    // packed into that one text value by the caller.
    @XmlElement(name = "GeoPolicyExternalIds")
    protected String geoPolicyExternalIds;
    // This field has no XmlElement annotation, so JAXB uses the field name and the element is
    // isAdult, lower-case, unlike its capitalised siblings. Renaming the field would change the
    // element name.
    protected Boolean isAdult;
    // Quantity is an unbounded BigInteger and is not range-checked. It only makes sense together
    // with QuantityUnit, which is stored separately.
    @XmlElement(name = "Quantity")
    protected BigInteger quantity;
    // QuantityUnit is free text. Nothing links or validates it against Quantity, so a quantity can
    // be set without a unit.
    @XmlElement(name = "QuantityUnit")
    protected String quantityUnit;
    // StreamLimits and Subscription are nested objects. The getters return the stored instances,
    // so edits to them change this offering.
    @XmlElement(name = "StreamLimits")
    protected StreamLimitsType streamLimits;
    @XmlElement(name = "Subscription")
    protected SubscriptionType subscription;

    /**
     * The type of offering present. Used to denote whether an item is
     * offered on a pay-per-view, subscription, video on demand,
     * or other basis.
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOfferType() {
        return offerType;
    }

    /**
     * Sets the value of the offerType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOfferType(String value) {
        this.offerType = value;
    }

    /**
     * 		Each offering may be provided in a given quality level.
     * 		A single atom may be offered in a number of quality levels.
     * 	
     *        
     *        OfferQualityLevels is a list of the quality levels in which this atom is offered.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link OfferQualityLevelsType }
     *     
     */
    public OfferQualityLevelsType getOfferQualityLevels() {
        return offerQualityLevels;
    }

    /**
     * Sets the value of the offerQualityLevels property.
     * 
     * @param value
     *     allowed object is
     *     {@link OfferQualityLevelsType }
     *     
     */
    public void setOfferQualityLevels(OfferQualityLevelsType value) {
        this.offerQualityLevels = value;
    }

    /**
     * 		This is an open-ended group of high-level groups to which an offering may be assigned.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link OfferGroupsType }
     *     
     */
    public OfferGroupsType getOfferGroups() {
        return offerGroups;
    }

    /**
     * Sets the value of the offerGroups property.
     * 
     * @param value
     *     allowed object is
     *     {@link OfferGroupsType }
     *     
     */
    public void setOfferGroups(OfferGroupsType value) {
        this.offerGroups = value;
    }

    /**
     * The OfferRestrictions type is used for previously defined industry standard data
     * which is oriented around the absolute or implied presence of certain rating signals.
     * They are not detail oriented in that they do not, for example, provide object [face
     * form] specific markers, that is, "sex=red hands on blue guy" or "violence=boot
     * through picture tube". The rating data that is provided is qualified by the
     * OfferRestrictions.RatingSystem data field, which identifies the origin of the
     * OfferRestrictions.ScreenRating and OfferRestrictions.OfferRating data.
     * 
     * 
     * @return
     *     possible object is
     *     {@link OfferRestrictionsType }
     *     
     */
    public OfferRestrictionsType getOfferRestrictions() {
        return offerRestrictions;
    }

    /**
     * Sets the value of the offerRestrictions property.
     * 
     * @param value
     *     allowed object is
     *     {@link OfferRestrictionsType }
     *     
     */
    public void setOfferRestrictions(OfferRestrictionsType value) {
        this.offerRestrictions = value;
    }

    /**
     * 		This is an open-ended group of high-level metadata groups to which an offering may be
     * 		assigned. A single atom may be part of several catalogs.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOfferNetwork() {
        return offerNetwork;
    }

    /**
     * Sets the value of the offerNetwork property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOfferNetwork(String value) {
        this.offerNetwork = value;
    }

    /**
     * 		Every atom may have a number of external IDs attached to it. These are meaningless
     * 		values used to key the atom to external systems.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeoPolicyExternalIds() {
        return geoPolicyExternalIds;
    }

    /**
     * Sets the value of the geoPolicyExternalIds property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeoPolicyExternalIds(String value) {
        this.geoPolicyExternalIds = value;
    }

    /**
     * 		If true, the atom should be locked if its parent is adult-locked or if the system is in
     * 		adult-locked mode.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsAdult() {
        // A null result means the element was absent, which is different from an explicit false.
        // Callers must handle all three cases.
        return isAdult;
    }

    /**
     * Sets the value of the isAdult property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsAdult(Boolean value) {
        this.isAdult = value;
    }

    /**
     * 		The quantity is used in an offering that is sold on, for example, a pay-per-episode basis.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setQuantity(BigInteger value) {
        this.quantity = value;
    }

    /**
     * 		The unit in which the quantity is volunteered.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQuantityUnit() {
        return quantityUnit;
    }

    /**
     * Sets the value of the quantityUnit property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQuantityUnit(String value) {
        this.quantityUnit = value;
    }

    /**
     * 		This group specifies the limits within which the service can operate.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link StreamLimitsType }
     *     
     */
    public StreamLimitsType getStreamLimits() {
        return streamLimits;
    }

    /**
     * Sets the value of the streamLimits property.
     * 
     * @param value
     *     allowed object is
     *     {@link StreamLimitsType }
     *     
     */
    public void setStreamLimits(StreamLimitsType value) {
        this.streamLimits = value;
    }

    /**
     * 		This type is used to identify the specific way in which a subscriber can trigger a play
     * 		event.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link SubscriptionType }
     *     
     */
    public SubscriptionType getSubscription() {
        return subscription;
    }

    /**
     * Sets the value of the subscription property.
     * 
     * @param value
     *     allowed object is
     *     {@link SubscriptionType }
     *     
     */
    public void setSubscription(SubscriptionType value) {
        this.subscription = value;
    }

}
