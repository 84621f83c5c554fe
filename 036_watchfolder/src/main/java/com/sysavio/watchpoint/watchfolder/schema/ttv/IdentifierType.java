package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * IdentifierType.
 * identifierGroup
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentifierType", propOrder = {

})
public class IdentifierType {

    // The empty propOrder makes this an unordered group: each child element may appear at most
    // once, in any order. Every field is optional, and a null field means the element is left out
    // when marshalling.
    @XmlElement(name = "PublicId")
    protected String publicId;
    @XmlElement(name = "PrivateId")
    protected String privateId;
    // Id is the one identifier here that need not be unique, so it cannot key a lookup alone. Its
    // provenance is read from Organization.
    @XmlElement(name = "Id")
    protected String id;
    // Organization is held as a single String, so one identifier carries at most one organization
    // value. It is not checked against any list or length here.
    @XmlElement(name = "Organization")
    protected String organization;
    // FieldType is free text. No set of allowed values is checked when it is set or unmarshalled.
    @XmlElement(name = "FieldType")
    protected String fieldType;
    // Locator and Description are nested objects. The getters return the same instance that is
    // stored, so changes to the returned object change this identifier directly.
    @XmlElement(name = "Locator")
    protected LocatorType locator;
    @XmlElement(name = "Description")
    protected DescriptionType description;

    /**
     * 		A proprietary public identifier that may be used to expose the instance to users. A
     * 		public ID is unique.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPublicId() {
        return publicId;
    }

    /**
     * Sets the value of the publicId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPublicId(String value) {
        // Passing null clears PublicId, and the element is then omitted on the next marshal.
        this.publicId = value;
    }

    /**
     * A proprietary private identifier that may be used to associate the instance with
     * something provided few people (of the exposed users) are authorized to see [that
     * is, a secret]. A private ID is unique but need not be permanent.
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrivateId() {
        return privateId;
    }

    /**
     * Sets the value of the privateId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrivateId(String value) {
        // Passing null clears PrivateId. Nothing here checks uniqueness, so a caller reusing a
        // value is not detected.
        this.privateId = value;
    }

    /**
     * 		An identifier for the instance whose provenance can be correctly attributed to an
     * 		organization identified through the use of the organization data element. The ID,
     * 		however, need not be unique.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * The organization with correctly attributable provenance form the id. The value,
     * when present, identifies the organization to which requests for scope definition
     * should be directed. That, however, is the only circumstance in which this
     * information is used. The organization may be specified either through unstructured
     * text (as indicated by the string tag although it is not limited to 256 characters) or
     * as dual identified conceptual names. Organization is repeatable if a single number
     * or other identifying string is shared among multiple organizations [an unlikely but
     * perplexing circumstance].
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * Sets the value of the organization property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOrganization(String value) {
        this.organization = value;
    }

    /**
     * Allows for the association of description metadata that is specific to the field
     * type field (for example - secondary_audio_locator [wherein a series description
     * might be "sexually explicit side bar"]). It may be used in combination with the
     * field_type field or by it self.
     * 
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFieldType() {
        return fieldType;
    }

    /**
     * Sets the value of the fieldType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFieldType(String value) {
        this.fieldType = value;
    }

    /**
     * Allows for definition of underlying locators used to manage tags such as the disk
     * based events locator [wherein a RAID block might be identified as the storage
     * location in which an annotation is stored]. It may be used in combination with
     * description_locator or by it self.
     * 
     * 
     * @return
     *     possible object is
     *     {@link LocatorType }
     *     
     */
    public LocatorType getLocator() {
        return locator;
    }

    /**
     * Sets the value of the locator property.
     * 
     * @param value
     *     allowed object is
     *     {@link LocatorType }
     *     
     */
    public void setLocator(LocatorType value) {
        this.locator = value;
    }

    /**
     * A sequence decidable description of the named instance to which the data dictionary
     * definition applies
     * 
     * 
     * @return
     *     possible object is
     *     {@link DescriptionType }
     *     
     */
    public DescriptionType getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link DescriptionType }
     *     
     */
    public void setDescription(DescriptionType value) {
        this.description = value;
    }

}
