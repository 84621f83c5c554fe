/*
 * Holds the series-level fields as an object bound by JAXB, with every element optional and no
 * fixed order because propOrder is empty. Compared with SeasonFieldTypes it adds Verb,
 * MetadataSpecVersion, ApplicationInfo, CreationInfo, OriginalFile, Version and
 * ProviderContentTiers. It also has an ExternalSeriesID in place of a season id. SeriesType holds
 * one instance under Fields. JAXB fills the fields directly, and the accessors only expose them to
 * program code.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SeriesFieldTypes", propOrder = {

})
public class SeriesFieldTypes {

    // The string elements keep the raw text as read. Nothing here trims, validates or normalises
    // AssetClass, AssetName, Verb or MetadataSpecVersion.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    @XmlElement(name = "AssetName")
    protected String assetName;
    @XmlElement(name = "Verb")
    protected String verb;
    @XmlElement(name = "MetadataSpecVersion")
    protected String metadataSpecVersion;
    @XmlElement(name = "ApplicationInfo")
    protected ApplicationInfoType applicationInfo;
    @XmlElement(name = "Content")
    protected ContentType content;
    @XmlElement(name = "CreationInfo")
    protected CreationInfoType creationInfo;
    @XmlElement(name = "Description")
    protected DescriptionType description;
    @XmlElement(name = "ExternalSeriesID")
    protected IdentifierType externalSeriesID;
    // OriginalFile is a single LocatorType element, separate from the File list that SeriesType
    // holds, so at most one locator lives here.
    @XmlElement(name = "OriginalFile")
    protected LocatorType originalFile;
    @XmlElement(name = "ProductInfo")
    protected ProductInfoType productInfo;
    @XmlElement(name = "ProviderInfo")
    protected ProviderInfoType providerInfo;
    @XmlElement(name = "Version")
    protected VersionType version;
    @XmlElement(name = "ExternalIdentifiers")
    protected ExternalIdentifiersType externalIdentifiers;
    @XmlElement(name = "ProviderContentTiers")
    protected ProviderContentTiersType providerContentTiers;
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;
    // The hyphenated CustomFields-CL1_1 maps to a second CustomFieldsType field, read and written
    // separately from CustomFields.
    @XmlElement(name = "CustomFields-CL1_1")
    protected CustomFieldsType customFieldsCL11;

    public String getAssetClass() {
        return assetClass;
    }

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


    public void setAssetName(String value) {
        this.assetName = value;
    }


    // Returns null when the input had no Verb element. The value passes through as text, with no
    // check against a set of allowed verbs.
    public String getVerb() {
        return verb;
    }


    public void setVerb(String value) {
        this.verb = value;
    }


    // Returns the spec version exactly as read, or null if absent. Nothing here parses it into
    // numbers.
    public String getMetadataSpecVersion() {
        return metadataSpecVersion;
    }


    public void setMetadataSpecVersion(String value) {
        this.metadataSpecVersion = value;
    }


    public ApplicationInfoType getApplicationInfo() {
        return applicationInfo;
    }


    public void setApplicationInfo(ApplicationInfoType value) {
        this.applicationInfo = value;
    }


    public ContentType getContent() {
        return content;
    }


    public void setContent(ContentType value) {
        this.content = value;
    }


    public CreationInfoType getCreationInfo() {
        return creationInfo;
    }


    public void setCreationInfo(CreationInfoType value) {
        this.creationInfo = value;
    }


    public DescriptionType getDescription() {
        return description;
    }


    public void setDescription(DescriptionType value) {
        this.description = value;
    }


    public IdentifierType getExternalSeriesID() {
        return externalSeriesID;
    }


    // Stores the reference without copying, so later changes to the passed IdentifierType show up
    // when this object is marshalled.
    public void setExternalSeriesID(IdentifierType value) {
        this.externalSeriesID = value;
    }


    public LocatorType getOriginalFile() {
        return originalFile;
    }


    public void setOriginalFile(LocatorType value) {
        this.originalFile = value;
    }


    public ProductInfoType getProductInfo() {
        return productInfo;
    }


    public void setProductInfo(ProductInfoType value) {
        this.productInfo = value;
    }


    public ProviderInfoType getProviderInfo() {
        return providerInfo;
    }


    public void setProviderInfo(ProviderInfoType value) {
        this.providerInfo = value;
    }


    // Version is a structured VersionType element, distinct from the MetadataSpecVersion text.
    public VersionType getVersion() {
        return version;
    }


    public void setVersion(VersionType value) {
        this.version = value;
    }


    public ExternalIdentifiersType getExternalIdentifiers() {
        return externalIdentifiers;
    }


    public void setExternalIdentifiers(ExternalIdentifiersType value) {
        this.externalIdentifiers = value;
    }


    public ProviderContentTiersType getProviderContentTiers() {
        return providerContentTiers;
    }


    public void setProviderContentTiers(ProviderContentTiersType value) {
        this.providerContentTiers = value;
    }


    public CustomFieldsType getCustomFields() {
        return customFields;
    }


    // Both custom-field setters store the given object by reference. Passing null removes that
    // block from the output, while the other block keeps its value.
    public void setCustomFields(CustomFieldsType value) {
        this.customFields = value;
    }


    public CustomFieldsType getCustomFieldsCL11() {
        return customFieldsCL11;
    }


    public void setCustomFieldsCL11(CustomFieldsType value) {
        this.customFieldsCL11 = value;
    }

}
