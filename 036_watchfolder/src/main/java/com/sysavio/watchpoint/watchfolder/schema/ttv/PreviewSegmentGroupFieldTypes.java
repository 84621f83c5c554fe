package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Description of the metadata found in a 'Preview' 'SegmentGroup' element.
 * 
 * <p>Java class for PreviewSegmentGroupFieldTypes complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PreviewSegmentGroupFieldTypes", propOrder = {

})
public class PreviewSegmentGroupFieldTypes {

    // Fields are bound directly (FIELD access), so JAXB fills them without calling the setters.
    // The empty propOrder fixes no element sequence. Any element absent from the document leaves
    // its field null.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    @XmlElement(name = "AssetName")
    protected String assetName;
    // Verb is free text with no allowed set checked by the binding.
    @XmlElement(name = "Verb")
    protected String verb;
    // SegmentGroupUsage and SegmentGroupType are plain strings. Any value is accepted, and the two
    // are not checked against each other.
    @XmlElement(name = "SegmentGroupUsage")
    protected String segmentGroupUsage;
    @XmlElement(name = "SegmentGroupType")
    protected String segmentGroupType;
    // Kept as a String, so the playlist id arrives exactly as written, including leading zeros or
    // non-digit characters.
    @XmlElement(name = "VodPlaylistId")
    protected String vodPlaylistId;
    // These nested types are the same ones PreviewFieldTypes uses. A change to any of them affects
    // both the preview and the segment group bindings.
    @XmlElement(name = "ApplicationInfo")
    protected ApplicationInfoType applicationInfo;
    @XmlElement(name = "CreationInfo")
    protected CreationInfoType creationInfo;
    @XmlElement(name = "Content")
    protected ContentType content;
    @XmlElement(name = "Description")
    protected DescriptionType description;
    @XmlElement(name = "EquipCapabilityProfileList")
    protected EquipCapabilityProfileListType equipCapabilityProfileList;
    @XmlElement(name = "ExternalIdentifiers")
    protected ExternalIdentifiersType externalIdentifiers;
    @XmlElement(name = "Identifier")
    protected IdentifierType identifier;
    @XmlElement(name = "ProductInfo")
    protected ProductInfoType productInfo;
    @XmlElement(name = "ProviderInfo")
    protected ProviderInfoType providerInfo;
    @XmlElement(name = "Version")
    protected VersionType version;
    // Only the plain CustomFields element is bound here. A CustomFields-CL1_1 element has no field
    // in this class, so its content is not kept on this object.
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;

    /**
     * Gets the value of the assetClass property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssetClass() {
        // Returns null when AssetClass was absent.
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
     * Gets the value of the segmentGroupUsage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSegmentGroupUsage() {
        // Returns the raw text, or null when the element was absent.
        return segmentGroupUsage;
    }

    /**
     * Sets the value of the segmentGroupUsage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSegmentGroupUsage(String value) {
        this.segmentGroupUsage = value;
    }

    /**
     * Gets the value of the segmentGroupType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSegmentGroupType() {
        return segmentGroupType;
    }

    /**
     * Sets the value of the segmentGroupType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSegmentGroupType(String value) {
        this.segmentGroupType = value;
    }

    /**
     * Gets the value of the vodPlaylistId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVodPlaylistId() {
        return vodPlaylistId;
    }

    /**
     * Sets the value of the vodPlaylistId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVodPlaylistId(String value) {
        this.vodPlaylistId = value;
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
        // Returns the stored instance, not a copy. Changes made through it are marshalled with
        // this object.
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
        // Stores the reference as given. Null omits ApplicationInfo from the output.
        this.applicationInfo = value;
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
        this.content = value;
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
     * Gets the value of the equipCapabilityProfileList property.
     * 
     * @return
     *     possible object is
     *     {@link EquipCapabilityProfileListType }
     *     
     */
    public EquipCapabilityProfileListType getEquipCapabilityProfileList() {
        return equipCapabilityProfileList;
    }

    /**
     * Sets the value of the equipCapabilityProfileList property.
     * 
     * @param value
     *     allowed object is
     *     {@link EquipCapabilityProfileListType }
     *     
     */
    public void setEquipCapabilityProfileList(EquipCapabilityProfileListType value) {
        this.equipCapabilityProfileList = value;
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
     * Gets the value of the customFields property.
     * 
     * @return
     *     possible object is
     *     {@link CustomFieldsType }
     *     
     */
    public CustomFieldsType getCustomFields() {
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

}
