package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AudioFieldTypes complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AudioFieldTypes">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="AssetClass" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="AssetName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ApplicationInfo" type="{}ApplicationInfoType" minOccurs="0"/>
 *         &lt;element name="Avails" type="{}AvailsType" minOccurs="0"/>
 *         &lt;element name="Content" type="{}ContentType" minOccurs="0"/>
 *         &lt;element name="Copyright" type="{}CopyrightType" minOccurs="0"/>
 *         &lt;element name="CreationInfo" type="{}CreationInfoType" minOccurs="0"/>
 *         &lt;element name="Description" type="{}DescriptionType" minOccurs="0"/>
 *         &lt;element name="Duration" type="{}DurationType" minOccurs="0"/>
 *         &lt;element name="Encryption" type="{}EncryptionType" minOccurs="0"/>
 *         &lt;element name="EquipCapabilityProfileList" type="{}EquipCapabilityProfileListType" minOccurs="0"/>
 *         &lt;element name="Identifier" type="{}IdentifierType" minOccurs="0"/>
 *         &lt;element name="ProductInfo" type="{}ProductInfoType" minOccurs="0"/>
 *         &lt;element name="ProviderInfo" type="{}ProviderInfoType" minOccurs="0"/>
 *         &lt;element name="Rating" type="{}RatingType" minOccurs="0"/>
 *         &lt;element name="Rights" type="{}RightsType" minOccurs="0"/>
 *         &lt;element name="Version" type="{}VersionType" minOccurs="0"/>
 *         &lt;element name="Audio" type="{}AudioType" minOccurs="0"/>
 *         &lt;element name="TrickModeRestrictions" type="{}TrickModeRestrictionsType" minOccurs="0"/>
 *         &lt;element name="Restriction" type="{}RestrictionType" minOccurs="0"/>
 *         &lt;element name="Derived" type="{}DerivedType" minOccurs="0"/>
 *         &lt;element name="Categories" type="{}CategoriesType" minOccurs="0"/>
 *         &lt;element name="ExternalIdentifiers" type="{}ExternalIdentifiersType" minOccurs="0"/>
 *         &lt;element name="Languages" type="{}LanguagesType" minOccurs="0"/>
 *         &lt;element name="DubbedLanguages" type="{}DubbedLanguagesType" minOccurs="0"/>
 *         &lt;element name="CustomFields" type="{}CustomFieldsType" minOccurs="0"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AudioFieldTypes", propOrder = {

})
public class AudioFieldTypes {

    // With field access these fields are bound directly and the setters are not used while
    // parsing. The all group lets children appear in any order, and each element may occur at most
    // once, so each field holds one value or null when its element is missing.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    // AssetClass and AssetName are the only plain strings here. An empty element gives an empty
    // string, while an absent one gives null.
    @XmlElement(name = "AssetName")
    protected String assetName;
    @XmlElement(name = "ApplicationInfo")
    protected ApplicationInfoType applicationInfo;
    @XmlElement(name = "Avails")
    protected AvailsType avails;
    @XmlElement(name = "Content")
    protected ContentType content;
    @XmlElement(name = "Copyright")
    protected CopyrightType copyright;
    @XmlElement(name = "CreationInfo")
    protected CreationInfoType creationInfo;
    @XmlElement(name = "Description")
    protected DescriptionType description;
    // Duration is held as its own nested type, not a number. Any arithmetic depends on that type's
    // contents.
    @XmlElement(name = "Duration")
    protected DurationType duration;
    @XmlElement(name = "Encryption")
    protected EncryptionType encryption;
    @XmlElement(name = "EquipCapabilityProfileList")
    protected EquipCapabilityProfileListType equipCapabilityProfileList;
    @XmlElement(name = "Identifier")
    protected IdentifierType identifier;
    @XmlElement(name = "ProductInfo")
    protected ProductInfoType productInfo;
    @XmlElement(name = "ProviderInfo")
    protected ProviderInfoType providerInfo;
    @XmlElement(name = "Rating")
    protected RatingType rating;
    @XmlElement(name = "Rights")
    protected RightsType rights;
    @XmlElement(name = "Version")
    protected VersionType version;
    // Audio holds exactly one AudioType because the all group allows only a single occurrence.
    // More than one track cannot be carried here; AudioInfosType holds a list of the same type.
    @XmlElement(name = "Audio")
    protected AudioType audio;
    @XmlElement(name = "TrickModeRestrictions")
    protected TrickModeRestrictionsType trickModeRestrictions;
    // Restriction and TrickModeRestrictions are separate elements that are set independently.
    // Either may be present without the other.
    @XmlElement(name = "Restriction")
    protected RestrictionType restriction;
    @XmlElement(name = "Derived")
    protected DerivedType derived;
    @XmlElement(name = "Categories")
    protected CategoriesType categories;
    @XmlElement(name = "ExternalIdentifiers")
    protected ExternalIdentifiersType externalIdentifiers;
    // Languages and DubbedLanguages are distinct elements with their own types. Filling one does
    // not populate the other.
    @XmlElement(name = "Languages")
    protected LanguagesType languages;
    @XmlElement(name = "DubbedLanguages")
    protected DubbedLanguagesType dubbedLanguages;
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
        // Returns null when AssetClass was not in the document.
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
        // Passing null removes AssetClass from marshalled output.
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
        // The object is stored by reference without a copy. Setting the same instance on two
        // parents writes it in both places.
        this.applicationInfo = value;
    }

    /**
     * Gets the value of the avails property.
     * 
     * @return
     *     possible object is
     *     {@link AvailsType }
     *     
     */
    public AvailsType getAvails() {
        return avails;
    }

    /**
     * Sets the value of the avails property.
     * 
     * @param value
     *     allowed object is
     *     {@link AvailsType }
     *     
     */
    public void setAvails(AvailsType value) {
        this.avails = value;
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
     * Gets the value of the copyright property.
     * 
     * @return
     *     possible object is
     *     {@link CopyrightType }
     *     
     */
    public CopyrightType getCopyright() {
        return copyright;
    }

    /**
     * Sets the value of the copyright property.
     * 
     * @param value
     *     allowed object is
     *     {@link CopyrightType }
     *     
     */
    public void setCopyright(CopyrightType value) {
        this.copyright = value;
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
     * Gets the value of the encryption property.
     * 
     * @return
     *     possible object is
     *     {@link EncryptionType }
     *     
     */
    public EncryptionType getEncryption() {
        return encryption;
    }

    /**
     * Sets the value of the encryption property.
     * 
     * @param value
     *     allowed object is
     *     {@link EncryptionType }
     *     
     */
    public void setEncryption(EncryptionType value) {
        this.encryption = value;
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
     * Gets the value of the rating property.
     * 
     * @return
     *     possible object is
     *     {@link RatingType }
     *     
     */
    public RatingType getRating() {
        return rating;
    }

    /**
     * Sets the value of the rating property.
     * 
     * @param value
     *     allowed object is
     *     {@link RatingType }
     *     
     */
    public void setRating(RatingType value) {
        this.rating = value;
    }

    /**
     * Gets the value of the rights property.
     * 
     * @return
     *     possible object is
     *     {@link RightsType }
     *     
     */
    public RightsType getRights() {
        return rights;
    }

    /**
     * Sets the value of the rights property.
     * 
     * @param value
     *     allowed object is
     *     {@link RightsType }
     *     
     */
    public void setRights(RightsType value) {
        this.rights = value;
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
     * Gets the value of the audio property.
     * 
     * @return
     *     possible object is
     *     {@link AudioType }
     *     
     */
    public AudioType getAudio() {
        // Null when no Audio element was present. Chained calls such as getAudio().getCodec() need
        // a null check first.
        return audio;
    }

    /**
     * Sets the value of the audio property.
     * 
     * @param value
     *     allowed object is
     *     {@link AudioType }
     *     
     */
    public void setAudio(AudioType value) {
        this.audio = value;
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

    /**
     * Gets the value of the restriction property.
     * 
     * @return
     *     possible object is
     *     {@link RestrictionType }
     *     
     */
    public RestrictionType getRestriction() {
        return restriction;
    }

    /**
     * Sets the value of the restriction property.
     * 
     * @param value
     *     allowed object is
     *     {@link RestrictionType }
     *     
     */
    public void setRestriction(RestrictionType value) {
        this.restriction = value;
    }

    /**
     * Gets the value of the derived property.
     * 
     * @return
     *     possible object is
     *     {@link DerivedType }
     *     
     */
    public DerivedType getDerived() {
        return derived;
    }

    /**
     * Sets the value of the derived property.
     * 
     * @param value
     *     allowed object is
     *     {@link DerivedType }
     *     
     */
    public void setDerived(DerivedType value) {
        this.derived = value;
    }

    /**
     * Gets the value of the categories property.
     * 
     * @return
     *     possible object is
     *     {@link CategoriesType }
     *     
     */
    public CategoriesType getCategories() {
        return categories;
    }

    /**
     * Sets the value of the categories property.
     * 
     * @param value
     *     allowed object is
     *     {@link CategoriesType }
     *     
     */
    public void setCategories(CategoriesType value) {
        this.categories = value;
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
     * Gets the value of the languages property.
     * 
     * @return
     *     possible object is
     *     {@link LanguagesType }
     *     
     */
    public LanguagesType getLanguages() {
        return languages;
    }

    /**
     * Sets the value of the languages property.
     * 
     * @param value
     *     allowed object is
     *     {@link LanguagesType }
     *     
     */
    public void setLanguages(LanguagesType value) {
        this.languages = value;
    }

    /**
     * Gets the value of the dubbedLanguages property.
     * 
     * @return
     *     possible object is
     *     {@link DubbedLanguagesType }
     *     
     */
    public DubbedLanguagesType getDubbedLanguages() {
        return dubbedLanguages;
    }

    /**
     * Sets the value of the dubbedLanguages property.
     * 
     * @param value
     *     allowed object is
     *     {@link DubbedLanguagesType }
     *     
     */
    public void setDubbedLanguages(DubbedLanguagesType value) {
        this.dubbedLanguages = value;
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
        // Null when CustomFields is absent. Its contents are whatever its own type allows.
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
