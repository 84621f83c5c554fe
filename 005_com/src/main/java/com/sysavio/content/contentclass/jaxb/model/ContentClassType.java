package com.sysavio.content.contentclass.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 *
 * Declares the public generated type of requested content classes for a specified provider.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentClassType", propOrder = { "id", "name", "description", "usage", "metadata", "partners" })
public class ContentClassType {
    
    /**
     * An identifier
     * @uml.property  name="id"
     */
    private Long id;
    
    
    /**
     * @uml.property  name="name"
     */
    protected String name;
    /**
     * @uml.property  name="description"
     */
    protected String description;
    /**
     * @uml.property  name="usage"
     */
    protected String usage;
    /**
     * @uml.property  name="metadata"
     */
    protected MetadataType metadata;
    /**
     * @uml.property  name="partners"
     */
    protected ContentClassPartnerListType partners;
    /**
     * @uml.property  name="type"
     */
    @XmlAttribute
    protected Integer type;
    /**
     * @uml.property  name="isDefault"
     */
    @XmlAttribute
    protected Boolean isDefault;
    /**
     * @uml.property  name="version"
     */
    @XmlAttribute
    protected String version;

    /**
     * Gets the value of the name property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     * @uml.property  name="name"
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     * @uml.property  name="name"
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     * @uml.property  name="description"
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     * @uml.property  name="description"
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the usage property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     * @uml.property  name="usage"
     */
    public String getUsage() {
        return usage;
    }

    /**
     * Sets the value of the usage property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     * @uml.property  name="usage"
     */
    public void setUsage(String value) {
        this.usage = value;
    }

    /**
     * Gets the value of the metadata property.
     *
     * @return
     *     possible object is
     *     {@link com.sysavio.content.contentclass.jaxb.model.MetadataType }
     *
     * @uml.property  name="metadata"
     */
    public MetadataType getMetadata() {
        // Null when the metadata element was absent.
        return metadata;
    }

    /**
     * Sets the value of the metadata property.
     *
     * @param value
     *     allowed object is
     *     {@link com.sysavio.content.contentclass.jaxb.model.MetadataType }
     *
     * @uml.property  name="metadata"
     */
    public void setMetadata(MetadataType value) {
        this.metadata = value;
    }

    /**
     * Gets the value of the partners property.
     *
     * @return
     *     possible object is
     *     {@link com.sysavio.content.contentclass.jaxb.model.ContentClassPartnerListType}
     *
     * @uml.property  name="partners"
     */
    public ContentClassPartnerListType getPartners() {
        // Null when the partners element was absent.
        return partners;
    }

    /**
     * Sets the value of the partners property.
     *
     * @param value
     *     allowed object is
     *     {@link com.sysavio.content.contentclass.jaxb.model.ContentClassPartnerListType}
     *
     * @uml.property  name="partners"
     */
    public void setPartners(ContentClassPartnerListType value) {
        this.partners = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return
     *     possible object is
     *     {@link Integer }
     *
     * @uml.property  name="type"
     */
    public Integer getType() {
        // The type attribute is optional, so this returns null when it was absent from the XML.
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value
     *     allowed object is
     *     {@link Integer }
     *
     * @uml.property  name="type"
     */
    public void setType(Integer value) {
        this.type = value;
    }
    
    /**
     * Gets the value of the isDefault property
     */
    public Boolean isIsDefault() {
        // Returns the wrapper, so the value is null when the isDefault attribute is absent;
        // callers that unbox must check first. An is-prefixed getter counts as a JavaBeans
        // property only for primitive boolean, so bean-based tools may not find it. JAXB reads the
        // field directly because of FIELD access.
        return isDefault;
    }

    /**
     * Sets the value of the isDefault property
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     * @uml.property  name="isDefault"
     */
    public void setIsDefault(Boolean value) {
        this.isDefault = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     * @uml.property  name="version"
     */
    public String getVersion() {
        // This is the class's own version attribute, separate from the version attribute on
        // MetadataType.
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     * @uml.property  name="version"
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * get the value of the id poperty
     *
     * @return
     *     possible object is {@link Long}
     * @uml.property  name="id"
     */
    public Long getId() {
        // Null when no id was set, including when the constructor was given 0.
        return id;
    }

    /**
     * set the value of the id property.
     *
     * @param id
     *     allowed object is
     *     {@link Long }
     * @uml.property  name="id"
     */
    public void setId(Long id) {
        // Unlike the two-argument constructor, this keeps 0 as 0 instead of turning it into null.
        this.id = id;
    }

    // An id of 0 is stored as null, so 0 and null both mean "no id"; any other value is kept. For
    // example, new ContentClassType(0L, "x").getId() returns null, while (5L, "x") keeps 5.
    public ContentClassType(Long id, String name) {
        // The null test must come first: comparing a null Long with 0 unboxes it and throws
        // NullPointerException.
        if(id != null && id == 0)
            this.id = null;
        else
            this.id = id;
        this.name = name;
    }
    
    // JAXB needs a no-argument constructor to create instances while unmarshalling; every field
    // then starts null.
    public ContentClassType() {
        
    }

}
