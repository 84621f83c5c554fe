/*
 * Holds the metadata fields of one package as a JAXB-bound bean: each XML child element maps onto
 * one field, which the binding reads and writes directly because the access type is FIELD, while
 * the getters and setters serve Java callers. The empty propOrder leaves the child elements free
 * to come in any order. An element absent from the input leaves its field null, and each setter
 * stores the given reference as is.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PackageFieldTypes complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PackageFieldTypes", propOrder = {

})
public class PackageFieldTypes {

    // AssetClass, AssetName, Verb and MetadataSpecVersion are kept as raw strings; this class
    // applies no format or value check to them.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    @XmlElement(name = "AssetName")
    protected String assetName;
    @XmlElement(name = "Verb")
    protected String verb;
    @XmlElement(name = "MetadataSpecVersion")
    protected String metadataSpecVersion;
    // Nested elements bind to their own schema types and stay null when missing, so a caller must
    // null-check before going deeper, e.g. getContent() on a package without a Content element
    // returns null.
    @XmlElement(name = "ApplicationInfo")
    protected ApplicationInfoType applicationInfo;
    @XmlElement(name = "Content")
    protected ContentType content;
    @XmlElement(name = "CreationInfo")
    protected CreationInfoType creationInfo;
    @XmlElement(name = "Description")
    protected DescriptionType description;
    @XmlElement(name = "Identifier")
    protected IdentifierType identifier;
    // OriginalFile reuses LocatorType instead of a type of its own, so a change to LocatorType
    // also changes what this element accepts.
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
    @XmlElement(name = "DistributionInfo")
    protected DistributionType distributionInfo;
    // Two separate elements share CustomFieldsType, CustomFields and CustomFields-CL1_1; the
    // hyphen in the second name cannot appear in a Java identifier, so only the name attribute on
    // the next field ties customFieldsCL11 to its element.
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;
    @XmlElement(name = "CustomFields-CL1_1")
    protected CustomFieldsType customFieldsCL11;

    // Getters hand back the field itself, null when the element was absent; nothing here is
    // created lazily, unlike the list getters in this package.
    public String getAssetClass() {
        return assetClass;
    }

    // Passing null clears the field, and JAXB leaves a null field out of the marshalled XML.
    public void setAssetClass(String value) {
        this.assetClass = value;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String value) {
        this.assetName = value;
    }

    public String getVerb() {
        return verb;
    }

    public void setVerb(String value) {
        this.verb = value;
    }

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

    public IdentifierType getIdentifier() {
        return identifier;
    }

    public void setIdentifier(IdentifierType value) {
        this.identifier = value;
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

    public DistributionType getDistributionInfo() {
        return distributionInfo;
    }

    public void setDistributionInfo(DistributionType value) {
        this.distributionInfo = value;
    }

    public CustomFieldsType getCustomFields() {
        return customFields;
    }

    public void setCustomFields(CustomFieldsType value) {
        this.customFields = value;
    }

    public CustomFieldsType getCustomFieldsCL11() {
        return customFieldsCL11;
    }

    // Sets the value written under CustomFields-CL1_1 only; it is independent of setCustomFields,
    // and both may hold values at once.
    public void setCustomFieldsCL11(CustomFieldsType value) {
        this.customFieldsCL11 = value;
    }

}
