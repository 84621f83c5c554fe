package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for BoxcoverFieldTypes complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BoxcoverFieldTypes", propOrder = {

})
public class BoxcoverFieldTypes {

    // The empty propOrder fixes no order for these child elements. Field access means JAXB reads
    // and writes the fields directly, so the accessors below take no part in unmarshalling. Every
    // field stays null when its element is absent from the input.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    @XmlElement(name = "AssetName")
    protected String assetName;
    // Verb is kept as plain text. This class checks it against no list of allowed values.
    @XmlElement(name = "Verb")
    protected String verb;
    // Each nested block maps to its own type and stays null when missing. Check for null before
    // descending: getContent() on a document without Content returns null, not an empty
    // ContentType.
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
    @XmlElement(name = "Image")
    protected ImageType image;
    @XmlElement(name = "ProductInfo")
    protected ProductInfoType productInfo;
    // ProviderInfoType is also used by CategoryPathType.provider, so a change to that type affects
    // both places.
    @XmlElement(name = "ProviderInfo")
    protected ProviderInfoType providerInfo;
    @XmlElement(name = "Version")
    protected VersionType version;
    @XmlElement(name = "Derived")
    protected DerivedType derived;
    @XmlElement(name = "EquipCapabilityProfileList")
    protected EquipCapabilityProfileListType equipCapabilityProfileList;
    @XmlElement(name = "ExternalIdentifiers")
    protected ExternalIdentifiersType externalIdentifiers;
    @XmlElement(name = "Languages")
    protected LanguagesType languages;
    // CustomFields and CustomFields-CL1_1 are two separate elements that share CustomFieldsType.
    // Nothing here merges one into the other.
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;
    // The hyphen and underscore in the element name cannot appear in a Java identifier, so the
    // field is named customFieldsCL11. Renaming the field is harmless, but the XML name must stay
    // exactly as written.
    @XmlElement(name = "CustomFields-CL1_1")
    protected CustomFieldsType customFieldsCL11;

    /**
     * Gets the value of the assetClass property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getAssetClass() {
        // Returns null when AssetClass was absent. No default value is supplied.
        return assetClass;
    }

    /**
     * Sets the value of the assetClass property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setAssetClass(String value) {
        // Setting null leaves the AssetClass element out of marshalled output, because the element
        // is not declared nillable.
        this.assetClass = value;
    }

    /**
     * Gets the value of the assetName property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getAssetName() {
        return assetName;
    }

    /**
     * Sets the value of the assetName property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setAssetName(String value) {
        this.assetName = value;
    }

    /**
     * Gets the value of the verb property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getVerb() {
        return verb;
    }

    /**
     * Sets the value of the verb property.
     *
     * @param value allowed object is
     *              {@link String }
     *
     */
    public void setVerb(String value) {
        this.verb = value;
    }

    /**
     * Gets the value of the applicationInfo property.
     *
     * @return possible object is
     *         {@link ApplicationInfoType }
     *
     */
    public ApplicationInfoType getApplicationInfo() {
        // Returns the same instance the object holds, so changes made through the returned
        // ApplicationInfoType show up in this object.
        return applicationInfo;
    }

    /**
     * Sets the value of the applicationInfo property.
     *
     * @param value allowed object is
     *              {@link ApplicationInfoType }
     *
     */
    public void setApplicationInfo(ApplicationInfoType value) {
        // Stores the reference as given. The caller and this object then share one
        // ApplicationInfoType.
        this.applicationInfo = value;
    }

    /**
     * Gets the value of the content property.
     *
     * @return possible object is
     *         {@link ContentType }
     *
     */
    public ContentType getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     *
     * @param value allowed object is
     *              {@link ContentType }
     *
     */
    public void setContent(ContentType value) {
        this.content = value;
    }

    /**
     * Gets the value of the creationInfo property.
     *
     * @return possible object is
     *         {@link CreationInfoType }
     *
     */
    public CreationInfoType getCreationInfo() {
        return creationInfo;
    }

    /**
     * Sets the value of the creationInfo property.
     *
     * @param value allowed object is
     *              {@link CreationInfoType }
     *
     */
    public void setCreationInfo(CreationInfoType value) {
        this.creationInfo = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is
     *         {@link DescriptionType }
     *
     */
    public DescriptionType getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value allowed object is
     *              {@link DescriptionType }
     *
     */
    public void setDescription(DescriptionType value) {
        this.description = value;
    }

    /**
     * Gets the value of the identifier property.
     *
     * @return possible object is
     *         {@link IdentifierType }
     *
     */
    public IdentifierType getIdentifier() {
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     *
     * @param value allowed object is
     *              {@link IdentifierType }
     *
     */
    public void setIdentifier(IdentifierType value) {
        this.identifier = value;
    }

    /**
     * Gets the value of the image property.
     *
     * @return possible object is
     *         {@link ImageType }
     *
     */
    public ImageType getImage() {
        return image;
    }

    /**
     * Sets the value of the image property.
     *
     * @param value allowed object is
     *              {@link ImageType }
     *
     */
    public void setImage(ImageType value) {
        this.image = value;
    }

    /**
     * Gets the value of the productInfo property.
     *
     * @return possible object is
     *         {@link ProductInfoType }
     *
     */
    public ProductInfoType getProductInfo() {
        return productInfo;
    }

    /**
     * Sets the value of the productInfo property.
     *
     * @param value allowed object is
     *              {@link ProductInfoType }
     *
     */
    public void setProductInfo(ProductInfoType value) {
        this.productInfo = value;
    }

    /**
     * Gets the value of the providerInfo property.
     *
     * @return possible object is
     *         {@link ProviderInfoType }
     *
     */
    public ProviderInfoType getProviderInfo() {
        return providerInfo;
    }

    /**
     * Sets the value of the providerInfo property.
     *
     * @param value allowed object is
     *              {@link ProviderInfoType }
     *
     */
    public void setProviderInfo(ProviderInfoType value) {
        this.providerInfo = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return possible object is
     *         {@link VersionType }
     *
     */
    public VersionType getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value allowed object is
     *              {@link VersionType }
     *
     */
    public void setVersion(VersionType value) {
        this.version = value;
    }

    /**
     * Gets the value of the derived property.
     *
     * @return possible object is
     *         {@link DerivedType }
     *
     */
    public DerivedType getDerived() {
        return derived;
    }

    /**
     * Sets the value of the derived property.
     *
     * @param value allowed object is
     *              {@link DerivedType }
     *
     */
    public void setDerived(DerivedType value) {
        this.derived = value;
    }

    /**
     * Gets the value of the equipCapabilityProfileList property.
     *
     * @return possible object is
     *         {@link EquipCapabilityProfileListType }
     *
     */
    public EquipCapabilityProfileListType getEquipCapabilityProfileList() {
        return equipCapabilityProfileList;
    }

    /**
     * Sets the value of the equipCapabilityProfileList property.
     *
     * @param value allowed object is
     *              {@link EquipCapabilityProfileListType }
     *
     */
    public void setEquipCapabilityProfileList(EquipCapabilityProfileListType value) {
        this.equipCapabilityProfileList = value;
    }

    /**
     * Gets the value of the externalIdentifiers property.
     *
     * @return possible object is
     *         {@link ExternalIdentifiersType }
     *
     */
    public ExternalIdentifiersType getExternalIdentifiers() {
        return externalIdentifiers;
    }

    /**
     * Sets the value of the externalIdentifiers property.
     *
     * @param value allowed object is
     *              {@link ExternalIdentifiersType }
     *
     */
    public void setExternalIdentifiers(ExternalIdentifiersType value) {
        this.externalIdentifiers = value;
    }

    /**
     * Gets the value of the languages property.
     *
     * @return possible object is
     *         {@link LanguagesType }
     *
     */
    public LanguagesType getLanguages() {
        return languages;
    }

    /**
     * Sets the value of the languages property.
     *
     * @param value allowed object is
     *              {@link LanguagesType }
     *
     */
    public void setLanguages(LanguagesType value) {
        this.languages = value;
    }

    /**
     * Gets the value of the customFields property.
     *
     * @return possible object is
     *         {@link CustomFieldsType }
     *
     */
    public CustomFieldsType getCustomFields() {
        return customFields;
    }

    /**
     * Sets the value of the customFields property.
     *
     * @param value allowed object is
     *              {@link CustomFieldsType }
     *
     */
    public void setCustomFields(CustomFieldsType value) {
        this.customFields = value;
    }

    /**
     * Gets the value of the customFieldsCL11 property.
     *
     * @return possible object is
     *         {@link CustomFieldsType }
     *
     */
    public CustomFieldsType getCustomFieldsCL11() {
        // Reads the CustomFields-CL1_1 element only. Use getCustomFields for the plain
        // CustomFields element.
        return customFieldsCL11;
    }

    /**
     * Sets the value of the customFieldsCL11 property.
     *
     * @param value allowed object is
     *              {@link CustomFieldsType }
     *
     */
    public void setCustomFieldsCL11(CustomFieldsType value) {
        // Setting null removes only the CustomFields-CL1_1 element. CustomFields is left as it
        // was.
        this.customFieldsCL11 = value;
    }

}
