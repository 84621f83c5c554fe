package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Description of the metadata found in a 'Preview' element.
 * 
 * <p>Java class for PreviewFieldTypes complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PreviewFieldTypes", propOrder = {

})
public class PreviewFieldTypes {

    // Fields are bound directly (FIELD access), so JAXB populates them during unmarshalling
    // without calling the setters. Validation or side effects placed in a setter never run for
    // parsed documents. The empty propOrder binds no child element to a position, so this class
    // does not enforce an element sequence.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    // Every field is a single optional child. An element absent from the document leaves its field
    // null, so callers must null-check each getter before reading through it.
    @XmlElement(name = "AssetName")
    protected String assetName;
    @XmlElement(name = "DeviceRestrictionProfileId")
    protected String deviceRestrictionProfileId;
    // Verb is kept as free text. The binding checks no set of allowed values, so any string in the
    // document arrives unchanged.
    @XmlElement(name = "Verb")
    protected String verb;
    // Boolean wrapper rather than boolean, so a missing PD element stays null and can be told
    // apart from an explicit false.
    @XmlElement(name = "PD")
    protected Boolean pd;
    @XmlElement(name = "PolicyProfileId")
    protected String policyProfileId;
    @XmlElement(name = "Profile")
    protected String profile;
    // From here on the fields hold nested complex types. Each field holds at most one child, and
    // the class has no list for repeats of the same element name.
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
    @XmlElement(name = "Duration")
    protected DurationType duration;
    // Shares EncryptionType with PreEncryptionType.encryptionInfo, so a change to that type
    // affects both places.
    @XmlElement(name = "Encryption")
    protected EncryptionType encryption;
    @XmlElement(name = "EquipCapabilityProfileList")
    protected EquipCapabilityProfileListType equipCapabilityProfileList;
    // Identifier and ExternalIdentifiers are separate elements with separate types. Filling one
    // never fills the other.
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
    // Shares VersionType with PreEncryptionType.targetVersion and with the segment group fields.
    @XmlElement(name = "Version")
    protected VersionType version;
    @XmlElement(name = "Video")
    protected VideoType video;
    @XmlElement(name = "Playouts")
    protected PlayoutsType playouts;
    // TrickModeRestrictions and Restriction are independent elements. Neither field is derived
    // from the other.
    @XmlElement(name = "TrickModeRestrictions")
    protected TrickModeRestrictionsType trickModeRestrictions;
    @XmlElement(name = "Restriction")
    protected RestrictionType restriction;
    @XmlElement(name = "Derived")
    protected DerivedType derived;
    @XmlElement(name = "Receiver")
    protected ReceiverType receiver;
    @XmlElement(name = "Vendor")
    protected VendorType vendor;
    @XmlElement(name = "ESNI")
    protected ESNIType esni;
    @XmlElement(name = "ExternalIdentifiers")
    protected ExternalIdentifiersType externalIdentifiers;
    @XmlElement(name = "SubTitleLanguages")
    protected SubTitleLanguagesType subTitleLanguages;
    @XmlElement(name = "Languages")
    protected LanguagesType languages;
    @XmlElement(name = "DubbedLanguages")
    protected DubbedLanguagesType dubbedLanguages;
    // CustomFields and CustomFields-CL1_1 bind to the same CustomFieldsType but are distinct
    // elements, matched by exact, case-sensitive name.
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;
    // The hyphen in the element name cannot appear in a Java identifier, which is why the field is
    // named customFieldsCL11. The XML name comes only from this annotation, so renaming the field
    // leaves the document format unchanged.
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
        // Returns the stored value, which is null when AssetClass was absent from the input.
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
     * Gets the value of the deviceRestrictionProfileId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDeviceRestrictionProfileId() {
        return deviceRestrictionProfileId;
    }

    /**
     * Sets the value of the deviceRestrictionProfileId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDeviceRestrictionProfileId(String value) {
        this.deviceRestrictionProfileId = value;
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
     * Gets the value of the pd property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isPD() {
        // Returns the wrapper as stored. Unboxing it to boolean, for example in an if condition,
        // throws NullPointerException when PD was absent. JavaBeans introspection accepts the is
        // prefix only for primitive boolean, so bean-based tools may not list this as a readable
        // property.
        return pd;
    }

    /**
     * Sets the value of the pd property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPD(Boolean value) {
        // Passing null leaves no PD element in the output. Boolean.FALSE writes an explicit false.
        this.pd = value;
    }

    /**
     * Gets the value of the policyProfileId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPolicyProfileId() {
        return policyProfileId;
    }

    /**
     * Sets the value of the policyProfileId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPolicyProfileId(String value) {
        this.policyProfileId = value;
    }

    /**
     * Gets the value of the profile property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProfile() {
        return profile;
    }

    /**
     * Sets the value of the profile property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProfile(String value) {
        this.profile = value;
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
        // Returns the live nested object, not a copy. Edits made through it appear in this object
        // and in any later marshalling.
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
        // Keeps the reference passed in. If one instance is set on two parents, a change made
        // through either shows in both.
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
     * Gets the value of the playouts property.
     * 
     * @return
     *     possible object is
     *     {@link PlayoutsType }
     *     
     */
    public PlayoutsType getPlayouts() {
        return playouts;
    }

    /**
     * Sets the value of the playouts property.
     * 
     * @param value
     *     allowed object is
     *     {@link PlayoutsType }
     *     
     */
    public void setPlayouts(PlayoutsType value) {
        this.playouts = value;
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
     * Gets the value of the receiver property.
     * 
     * @return
     *     possible object is
     *     {@link ReceiverType }
     *     
     */
    public ReceiverType getReceiver() {
        return receiver;
    }

    /**
     * Sets the value of the receiver property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReceiverType }
     *     
     */
    public void setReceiver(ReceiverType value) {
        this.receiver = value;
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
     * Gets the value of the esni property.
     * 
     * @return
     *     possible object is
     *     {@link ESNIType }
     *     
     */
    public ESNIType getESNI() {
        return esni;
    }

    /**
     * Sets the value of the esni property.
     * 
     * @param value
     *     allowed object is
     *     {@link ESNIType }
     *     
     */
    public void setESNI(ESNIType value) {
        this.esni = value;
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
     * Gets the value of the subTitleLanguages property.
     * 
     * @return
     *     possible object is
     *     {@link SubTitleLanguagesType }
     *     
     */
    public SubTitleLanguagesType getSubTitleLanguages() {
        return subTitleLanguages;
    }

    /**
     * Sets the value of the subTitleLanguages property.
     * 
     * @param value
     *     allowed object is
     *     {@link SubTitleLanguagesType }
     *     
     */
    public void setSubTitleLanguages(SubTitleLanguagesType value) {
        this.subTitleLanguages = value;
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
        // Uses the same type as getCustomFields but reads a separate element. Reading one never
        // yields the other's content.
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
        this.customFieldsCL11 = value;
    }

}
