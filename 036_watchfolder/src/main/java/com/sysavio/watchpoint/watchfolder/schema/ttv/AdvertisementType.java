package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AdvertisementType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AdvertisementType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="AdvertisementTierType" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="BrandAndProduct" type="{}AdIdBrandAndProductType" minOccurs="0"/>
 *         &lt;element name="Code" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Contact" type="{}ContactType" minOccurs="0"/>
 *         &lt;element name="AdsExtContact" type="{}AdsExtContactType" minOccurs="0"/>
 *         &lt;element name="Prefix" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="Slate" type="{}AdIdSlateType" minOccurs="0"/>
 *         &lt;element name="Ext" type="{}AdIdExtType" minOccurs="0"/>
 *         &lt;element name="Cid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AdvertisementType", propOrder = {

})
public class AdvertisementType {

    // Field access means JAXB reads and writes these fields directly, so the setters below are
    // bypassed during unmarshalling and any logic added to them would not run for parsed
    // documents. The empty propOrder matches the schema's all group, so child elements may arrive
    // in any order and none is imposed when writing.
    @XmlElement(name = "AdvertisementTierType")
    protected String advertisementTierType;
    // Every element here is optional, so each field stays null when its element is missing.
    // Callers walking into nested values such as getBrandAndProduct() must check for null at each
    // level.
    @XmlElement(name = "BrandAndProduct")
    protected AdIdBrandAndProductType brandAndProduct;
    @XmlElement(name = "Code")
    protected String code;
    @XmlElement(name = "Contact")
    protected ContactType contact;
    @XmlElement(name = "AdsExtContact")
    protected AdsExtContactType adsExtContact;
    // Prefix, Code and Cid are plain strings with no format check. An empty element such as
    // <Code/> unmarshals to an empty string, while a missing one leaves null, so the two cases
    // stay distinguishable.
    @XmlElement(name = "Prefix")
    protected String prefix;
    @XmlElement(name = "Slate")
    protected AdIdSlateType slate;
    @XmlElement(name = "Ext")
    protected AdIdExtType ext;
    @XmlElement(name = "Cid")
    protected String cid;

    /**
     * Gets the value of the advertisementTierType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAdvertisementTierType() {
        // Null means the element was absent, not that it was empty.
        return advertisementTierType;
    }

    /**
     * Sets the value of the advertisementTierType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAdvertisementTierType(String value) {
        this.advertisementTierType = value;
    }

    /**
     * Gets the value of the brandAndProduct property.
     * 
     * @return
     *     possible object is
     *     {@link AdIdBrandAndProductType }
     *     
     */
    public AdIdBrandAndProductType getBrandAndProduct() {
        return brandAndProduct;
    }

    /**
     * Sets the value of the brandAndProduct property.
     * 
     * @param value
     *     allowed object is
     *     {@link AdIdBrandAndProductType }
     *     
     */
    public void setBrandAndProduct(AdIdBrandAndProductType value) {
        // The reference is stored as given with no copy, so later changes to the passed object
        // show up here. Passing null makes the element disappear from marshalled output.
        this.brandAndProduct = value;
    }

    /**
     * Gets the value of the code property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCode(String value) {
        this.code = value;
    }

    /**
     * Gets the value of the contact property.
     * 
     * @return
     *     possible object is
     *     {@link ContactType }
     *     
     */
    public ContactType getContact() {
        return contact;
    }

    /**
     * Sets the value of the contact property.
     * 
     * @param value
     *     allowed object is
     *     {@link ContactType }
     *     
     */
    public void setContact(ContactType value) {
        this.contact = value;
    }

    /**
     * Gets the value of the adsExtContact property.
     * 
     * @return
     *     possible object is
     *     {@link AdsExtContactType }
     *     
     */
    public AdsExtContactType getAdsExtContact() {
        return adsExtContact;
    }

    /**
     * Sets the value of the adsExtContact property.
     * 
     * @param value
     *     allowed object is
     *     {@link AdsExtContactType }
     *     
     */
    public void setAdsExtContact(AdsExtContactType value) {
        this.adsExtContact = value;
    }

    /**
     * Gets the value of the prefix property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * Sets the value of the prefix property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrefix(String value) {
        this.prefix = value;
    }

    /**
     * Gets the value of the slate property.
     * 
     * @return
     *     possible object is
     *     {@link AdIdSlateType }
     *     
     */
    public AdIdSlateType getSlate() {
        return slate;
    }

    /**
     * Sets the value of the slate property.
     * 
     * @param value
     *     allowed object is
     *     {@link AdIdSlateType }
     *     
     */
    public void setSlate(AdIdSlateType value) {
        this.slate = value;
    }

    /**
     * Gets the value of the ext property.
     * 
     * @return
     *     possible object is
     *     {@link AdIdExtType }
     *     
     */
    public AdIdExtType getExt() {
        return ext;
    }

    /**
     * Sets the value of the ext property.
     * 
     * @param value
     *     allowed object is
     *     {@link AdIdExtType }
     *     
     */
    public void setExt(AdIdExtType value) {
        this.ext = value;
    }

    /**
     * Gets the value of the cid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCid() {
        return cid;
    }

    /**
     * Sets the value of the cid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCid(String value) {
        this.cid = value;
    }

}
