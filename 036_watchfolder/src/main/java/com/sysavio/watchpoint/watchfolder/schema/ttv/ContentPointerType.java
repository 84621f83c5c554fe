package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for ContentPointerType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentPointerType", propOrder = {

})
public class ContentPointerType {

    // The empty propOrder makes these children an unordered set, so input may give them in any
    // order. Each field is null until its element is read or set.
    @XmlElement(name = "ProviderInfo")
    protected ProviderInfoType providerInfo;
    @XmlElement(name = "AssetId")
    protected IdentifierType assetId;
    // Start is bound as xs:time, so only a time of day with an optional zone is carried. With no
    // date part, an End earlier than Start cannot be told apart from one falling on the next day
    // by these fields alone.
    @XmlElement(name = "Start")
    @XmlSchemaType(name = "time")
    protected XMLGregorianCalendar start;
    @XmlElement(name = "End")
    @XmlSchemaType(name = "time")
    protected XMLGregorianCalendar end;
    // Boolean rather than boolean, so an absent element stays null, distinct from false. Unboxing
    // it without a null check throws NullPointerException.
    @XmlElement(name = "AmsValidate")
    protected Boolean amsValidate;
    @XmlElement(name = "ResumeViewAllowed")
    protected Boolean resumeViewAllowed;
    @XmlElement(name = "TrickModeRestrictions")
    protected TrickModeRestrictionsType trickModeRestrictions;

    /**
     * Gets the value of the providerInfo property.
     * 
     * @return
     *     possible object is
     *     {@link ProviderInfoType }
     *     
     */
    public ProviderInfoType getProviderInfo() {
        return providerInfo;
    }

    /**
     * Sets the value of the providerInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProviderInfoType }
     *     
     */
    public void setProviderInfo(ProviderInfoType value) {
        // Passing null removes ProviderInfo from the marshalled output.
        this.providerInfo = value;
    }

    /**
     * Gets the value of the assetId property.
     * 
     * @return
     *     possible object is
     *     {@link IdentifierType }
     *     
     */
    public IdentifierType getAssetId() {
        return assetId;
    }

    /**
     * Sets the value of the assetId property.
     * 
     * @param value
     *     allowed object is
     *     {@link IdentifierType }
     *     
     */
    public void setAssetId(IdentifierType value) {
        this.assetId = value;
    }

    /**
     * Gets the value of the start property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStart() {
        return start;
    }

    /**
     * Sets the value of the start property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStart(XMLGregorianCalendar value) {
        // Keeps the caller's calendar object, not a copy, so later changes to it show up here and
        // when marshalling.
        this.start = value;
    }

    /**
     * Gets the value of the end property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getEnd() {
        return end;
    }

    /**
     * Sets the value of the end property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setEnd(XMLGregorianCalendar value) {
        this.end = value;
    }

    /**
     * Gets the value of the amsValidate property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAmsValidate() {
        // The is prefix follows the JAXB convention for Boolean properties. With field access the
        // XML name comes from the field annotation, not from this accessor.
        return amsValidate;
    }

    /**
     * Sets the value of the amsValidate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAmsValidate(Boolean value) {
        this.amsValidate = value;
    }

    /**
     * Gets the value of the resumeViewAllowed property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isResumeViewAllowed() {
        return resumeViewAllowed;
    }

    /**
     * Sets the value of the resumeViewAllowed property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setResumeViewAllowed(Boolean value) {
        this.resumeViewAllowed = value;
    }

    /**
     * Gets the value of the trickModeRestrictions property.
     * 
     * @return
     *     possible object is
     *     {@link TrickModeRestrictionsType }
     *     
     */
    public TrickModeRestrictionsType getTrickModeRestrictions() {
        return trickModeRestrictions;
    }

    /**
     * Sets the value of the trickModeRestrictions property.
     * 
     * @param value
     *     allowed object is
     *     {@link TrickModeRestrictionsType }
     *     
     */
    public void setTrickModeRestrictions(TrickModeRestrictionsType value) {
        this.trickModeRestrictions = value;
    }

}
