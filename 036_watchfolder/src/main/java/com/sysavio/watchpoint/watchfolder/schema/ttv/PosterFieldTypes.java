package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PosterFieldTypes complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PosterFieldTypes", propOrder = {

})
public class PosterFieldTypes {

    // Simple text elements are stored unparsed; profile identifiers are plain strings here and are
    // not resolved against any profile list by this class.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    @XmlElement(name = "AssetName")
    protected String assetName;
    // DeviceRestrictionProfileId and PolicyProfileId are separate strings, and neither is checked
    // against the other or against Profile.
    @XmlElement(name = "DeviceRestrictionProfileId")
    protected String deviceRestrictionProfileId;
    @XmlElement(name = "Verb")
    protected String verb;
    @XmlElement(name = "PolicyProfileId")
    protected String policyProfileId;
    @XmlElement(name = "Profile")
    protected String profile;
    // PosterImageType is free text with no fixed set of values enforced here.
    @XmlElement(name = "PosterImageType")
    protected String posterImageType;
    @XmlElement(name = "ApplicationInfo")
    protected ApplicationInfoType applicationInfo;
    @XmlElement(name = "Content")
    protected ContentType content;
    @XmlElement(name = "Copyright")
    protected CopyrightType copyright;
    @XmlElement(name = "CreationInfo")
    protected CreationInfoType creationInfo;
    @XmlElement(name = "Description")
    protected DescriptionType description;
    // Unlike PolicyType, where Duration is a string, the Duration element here binds to
    // DurationType, so the two classes read the same element name differently.
    @XmlElement(name = "Duration")
    protected DurationType duration;
    @XmlElement(name = "Identifier")
    protected IdentifierType identifier;
    // Image and Video are independent nested objects; a poster may carry either, both or neither,
    // and the class does not enforce any combination.
    @XmlElement(name = "Image")
    protected ImageType image;
    @XmlElement(name = "ProductInfo")
    protected ProductInfoType productInfo;
    @XmlElement(name = "ProviderInfo")
    protected ProviderInfoType providerInfo;
    // Rating binds to a single RatingType object, not a list.
    @XmlElement(name = "Rating")
    protected RatingType rating;
    @XmlElement(name = "Version")
    protected VersionType version;
    @XmlElement(name = "Video")
    protected VideoType video;
    // Derived is stored like any other nested element; nothing in this class computes its content
    // from the other fields.
    @XmlElement(name = "Derived")
    protected DerivedType derived;
    // EquipCapabilityProfileList and Languages are wrapper types; their entries live inside those
    // objects, so an absent wrapper here means null rather than an empty list.
    @XmlElement(name = "EquipCapabilityProfileList")
    protected EquipCapabilityProfileListType equipCapabilityProfileList;
    @XmlElement(name = "ExternalIdentifiers")
    protected ExternalIdentifiersType externalIdentifiers;
    @XmlElement(name = "Languages")
    protected LanguagesType languages;
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;
    // CustomFields-CL1_1 binds to customFieldsCL11 through the name attribute alone, because the
    // hyphen in the element name cannot appear in a Java identifier; it is a separate element from
    // CustomFields, with the same type.
    @XmlElement(name = "CustomFields-CL1_1")
    protected CustomFieldsType customFieldsCL11;

    // Each getter returns the field reference itself, null when the element was absent, and
    // creates nothing on demand.
    public String getAssetClass() {
        return assetClass;
    }

    // Each setter stores the reference without copying, so later changes to a passed-in nested
    // object show up in this bean; passing null leaves that element out of the marshalled XML.
    public void setAssetClass(String value) {
        this.assetClass = value;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String value) {
        this.assetName = value;
    }

    public String getDeviceRestrictionProfileId() {
        return deviceRestrictionProfileId;
    }

    public void setDeviceRestrictionProfileId(String value) {
        this.deviceRestrictionProfileId = value;
    }

    public String getVerb() {
        return verb;
    }

    public void setVerb(String value) {
        this.verb = value;
    }

    public String getPolicyProfileId() {
        return policyProfileId;
    }

    public void setPolicyProfileId(String value) {
        this.policyProfileId = value;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String value) {
        this.profile = value;
    }

    public String getPosterImageType() {
        return posterImageType;
    }

    public void setPosterImageType(String value) {
        this.posterImageType = value;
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

    public CopyrightType getCopyright() {
        return copyright;
    }

    public void setCopyright(CopyrightType value) {
        this.copyright = value;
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

    // Returns the structured DurationType; callers moving a duration between this class and
    // PolicyType must convert between the object and the string form themselves.
    public DurationType getDuration() {
        return duration;
    }

    public void setDuration(DurationType value) {
        this.duration = value;
    }

    public IdentifierType getIdentifier() {
        return identifier;
    }

    public void setIdentifier(IdentifierType value) {
        this.identifier = value;
    }

    public ImageType getImage() {
        return image;
    }

    public void setImage(ImageType value) {
        this.image = value;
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

    public RatingType getRating() {
        return rating;
    }

    public void setRating(RatingType value) {
        this.rating = value;
    }

    public VersionType getVersion() {
        return version;
    }

    public void setVersion(VersionType value) {
        this.version = value;
    }

    public VideoType getVideo() {
        return video;
    }

    public void setVideo(VideoType value) {
        this.video = value;
    }

    public DerivedType getDerived() {
        return derived;
    }

    public void setDerived(DerivedType value) {
        this.derived = value;
    }

    // Returns the wrapper object or null; callers must check it before reading its entries.
    public EquipCapabilityProfileListType getEquipCapabilityProfileList() {
        return equipCapabilityProfileList;
    }

    public void setEquipCapabilityProfileList(EquipCapabilityProfileListType value) {
        this.equipCapabilityProfileList = value;
    }

    public ExternalIdentifiersType getExternalIdentifiers() {
        return externalIdentifiers;
    }

    public void setExternalIdentifiers(ExternalIdentifiersType value) {
        this.externalIdentifiers = value;
    }

    public LanguagesType getLanguages() {
        return languages;
    }

    public void setLanguages(LanguagesType value) {
        this.languages = value;
    }

    public CustomFieldsType getCustomFields() {
        return customFields;
    }

    public void setCustomFields(CustomFieldsType value) {
        this.customFields = value;
    }

    // Returns the value read from CustomFields-CL1_1, which is independent of getCustomFields.
    public CustomFieldsType getCustomFieldsCL11() {
        return customFieldsCL11;
    }

    // Setting this field does not touch customFields, so both elements can be written side by
    // side.
    public void setCustomFieldsCL11(CustomFieldsType value) {
        this.customFieldsCL11 = value;
    }

}
