package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TrickFieldTypes complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrickFieldTypes", propOrder = {})
public class TrickFieldTypes {

    // With FIELD access, JAXB reads and writes these fields directly and never calls the setters
    // below. The empty propOrder lets the child elements arrive in any order. Each field is null
    // when its element is absent.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    // The name attribute, not the field name, sets the XML tag. Renaming a field leaves documents
    // unchanged, but editing the name attribute stops existing documents from binding to it.
    @XmlElement(name = "AssetName")
    protected String assetName;
    // Verb and TrickMode are plain strings, not enums. Any text is accepted when reading, so code
    // that compares them must handle unexpected values and null.
    @XmlElement(name = "Verb")
    protected String verb;
    @XmlElement(name = "TrickMode")
    protected String trickMode;
    // Nested elements bind to their own types. An absent element leaves the reference null rather
    // than pointing to an empty object, so check it before reading deeper.
    @XmlElement(name = "ApplicationInfo")
    protected ApplicationInfoType applicationInfo;
    @XmlElement(name = "Content")
    protected ContentType content;
    @XmlElement(name = "CreationInfo")
    protected CreationInfoType creationInfo;
    @XmlElement(name = "Description")
    protected DescriptionType description;
    @XmlElement(name = "Duration")
    protected DurationType duration;
    @XmlElement(name = "Identifier")
    protected IdentifierType identifier;
    @XmlElement(name = "ProductInfo")
    protected ProductInfoType productInfo;
    @XmlElement(name = "ProviderInfo")
    protected ProviderInfoType providerInfo;
    @XmlElement(name = "Vendor")
    protected VendorType vendor;
    @XmlElement(name = "Version")
    protected VersionType version;
    @XmlElement(name = "Video")
    protected VideoType video;
    @XmlElement(name = "ExternalIdentifiers")
    protected ExternalIdentifiersType externalIdentifiers;
    // CustomFields and CustomFields-CL1_1 use the same type but are separate elements. Content in
    // one is never copied into the other.
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;
    // This tag holds a hyphen and an underscore, which a Java name cannot, so the field name
    // differs. The name attribute must keep this exact spelling or the element stops binding.
    @XmlElement(name = "CustomFields-CL1_1")
    protected CustomFieldsType customFieldsCL11;

    /**
     * Gets the value of the assetClass property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAssetClass() {
        // Returns null when AssetClass was absent; no default value is supplied.
        return assetClass;
    }

    /**
     * Sets the value of the assetClass property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAssetClass(String value) {
        // Stores the reference as given. Setting null makes the element disappear from marshalled
        // output.
        this.assetClass = value;
    }

    /**
     * Gets the value of the assetName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAssetName() {
        return assetName;
    }

    /**
     * Sets the value of the assetName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAssetName(String value) {
        this.assetName = value;
    }

    /**
     * Gets the value of the verb property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getVerb() {
        return verb;
    }

    /**
     * Sets the value of the verb property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setVerb(String value) {
        this.verb = value;
    }

    /**
     * Gets the value of the trickMode property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTrickMode() {
        // Returns null when TrickMode was absent; an empty element gives an empty string instead.
        return trickMode;
    }

    /**
     * Sets the value of the trickMode property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTrickMode(String value) {
        this.trickMode = value;
    }

    /**
     * Gets the value of the applicationInfo property.
     *
     * @return
     *     possible object is
     *     {@link ApplicationInfoType }
     *
     */
    public ApplicationInfoType getApplicationInfo() {
        return applicationInfo;
    }

    /**
     * Sets the value of the applicationInfo property.
     *
     * @param value
     *     allowed object is
     *     {@link ApplicationInfoType }
     *
     */
    public void setApplicationInfo(ApplicationInfoType value) {
        this.applicationInfo = value;
    }

    /**
     * Gets the value of the content property.
     *
     * @return
     *     possible object is
     *     {@link ContentType }
     *
     */
    public ContentType getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     *
     * @param value
     *     allowed object is
     *     {@link ContentType }
     *
     */
    public void setContent(ContentType value) {
        // Replaces the whole Content subtree; nothing from the previous object is merged in.
        this.content = value;
    }

    /**
     * Gets the value of the creationInfo property.
     *
     * @return
     *     possible object is
     *     {@link CreationInfoType }
     *
     */
    public CreationInfoType getCreationInfo() {
        return creationInfo;
    }

    /**
     * Sets the value of the creationInfo property.
     *
     * @param value
     *     allowed object is
     *     {@link CreationInfoType }
     *
     */
    public void setCreationInfo(CreationInfoType value) {
        this.creationInfo = value;
    }

    /**
     * Gets the value of the description property.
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

    /**
     * Gets the value of the duration property.
     *
     * @return
     *     possible object is
     *     {@link DurationType }
     *
     */
    public DurationType getDuration() {
        return duration;
    }

    /**
     * Sets the value of the duration property.
     *
     * @param value
     *     allowed object is
     *     {@link DurationType }
     *
     */
    public void setDuration(DurationType value) {
        this.duration = value;
    }

    /**
     * Gets the value of the identifier property.
     *
     * @return
     *     possible object is
     *     {@link IdentifierType }
     *
     */
    public IdentifierType getIdentifier() {
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     *
     * @param value
     *     allowed object is
     *     {@link IdentifierType }
     *
     */
    public void setIdentifier(IdentifierType value) {
        this.identifier = value;
    }

    /**
     * Gets the value of the productInfo property.
     *
     * @return
     *     possible object is
     *     {@link ProductInfoType }
     *
     */
    public ProductInfoType getProductInfo() {
        return productInfo;
    }

    /**
     * Sets the value of the productInfo property.
     *
     * @param value
     *     allowed object is
     *     {@link ProductInfoType }
     *
     */
    public void setProductInfo(ProductInfoType value) {
        this.productInfo = value;
    }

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
        this.providerInfo = value;
    }

    /**
     * Gets the value of the vendor property.
     *
     * @return
     *     possible object is
     *     {@link VendorType }
     *
     */
    public VendorType getVendor() {
        return vendor;
    }

    /**
     * Sets the value of the vendor property.
     *
     * @param value
     *     allowed object is
     *     {@link VendorType }
     *
     */
    public void setVendor(VendorType value) {
        this.vendor = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return
     *     possible object is
     *     {@link VersionType }
     *
     */
    public VersionType getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value
     *     allowed object is
     *     {@link VersionType }
     *
     */
    public void setVersion(VersionType value) {
        this.version = value;
    }

    /**
     * Gets the value of the video property.
     *
     * @return
     *     possible object is
     *     {@link VideoType }
     *
     */
    public VideoType getVideo() {
        return video;
    }

    /**
     * Sets the value of the video property.
     *
     * @param value
     *     allowed object is
     *     {@link VideoType }
     *
     */
    public void setVideo(VideoType value) {
        this.video = value;
    }

    /**
     * Gets the value of the externalIdentifiers property.
     *
     * @return
     *     possible object is
     *     {@link ExternalIdentifiersType }
     *
     */
    public ExternalIdentifiersType getExternalIdentifiers() {
        return externalIdentifiers;
    }

    /**
     * Sets the value of the externalIdentifiers property.
     *
     * @param value
     *     allowed object is
     *     {@link ExternalIdentifiersType }
     *
     */
    public void setExternalIdentifiers(ExternalIdentifiersType value) {
        this.externalIdentifiers = value;
    }

    /**
     * Gets the value of the customFields property.
     *
     * @return
     *     possible object is
     *     {@link CustomFieldsType }
     *
     */
    public CustomFieldsType getCustomFields() {
        // Returns only the CustomFields element; CustomFields-CL1_1 is read through
        // getCustomFieldsCL11.
        return customFields;
    }

    /**
     * Sets the value of the customFields property.
     *
     * @param value
     *     allowed object is
     *     {@link CustomFieldsType }
     *
     */
    public void setCustomFields(CustomFieldsType value) {
        this.customFields = value;
    }

    /**
     * Gets the value of the customFieldsCL11 property.
     *
     * @return
     *     possible object is
     *     {@link CustomFieldsType }
     *
     */
    public CustomFieldsType getCustomFieldsCL11() {
        // Null when CustomFields-CL1_1 was absent, even if CustomFields was present.
        return customFieldsCL11;
    }

    /**
     * Sets the value of the customFieldsCL11 property.
     *
     * @param value
     *     allowed object is
     *     {@link CustomFieldsType }
     *
     */
    public void setCustomFieldsCL11(CustomFieldsType value) {
        // Changes only CustomFields-CL1_1; the customFields field is left as it was.
        this.customFieldsCL11 = value;
    }

}
