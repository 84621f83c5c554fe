package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for MovieFieldTypes complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MovieFieldTypes", propOrder = {

})
public class MovieFieldTypes
{

	// The empty propOrder lets the schema's children arrive in any order. Each field maps one
	// element, is null when that element is absent, and is omitted when marshalled while null.
	@XmlElement(name = "AssetClass")
	protected String assetClass;
	@XmlElement(name = "AssetName")
	protected String assetName;
	// Profile identifiers are kept as text and are not looked up or checked against anything here.
	@XmlElement(name = "DeviceRestrictionProfileId")
	protected String deviceRestrictionProfileId;
	@XmlElement(name = "Verb")
	protected String verb;
	// PD is a Boolean object, so it has three states: true, false, and null for a missing element.
	// Unboxing it without a null check throws NullPointerException.
	@XmlElement(name = "PD")
	protected Boolean pd;
	@XmlElement(name = "PolicyProfileId")
	protected String policyProfileId;
	@XmlElement(name = "Profile")
	protected String profile;
	// Nested complex children are never created on demand. Their getters return null when the
	// element is absent, so chained calls need a null check at each step.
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
	@XmlElement(name = "Video")
	protected VideoType video;
	@XmlElement(name = "Playouts")
	protected PlayoutsType playouts;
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
	@XmlElement(name = "Categories")
	protected CategoriesType categories;
	@XmlElement(name = "ExternalIdentifiers")
	protected ExternalIdentifiersType externalIdentifiers;
	@XmlElement(name = "SubTitleLanguages")
	protected SubTitleLanguagesType subTitleLanguages;
	@XmlElement(name = "Languages")
	protected LanguagesType languages;
	@XmlElement(name = "DubbedLanguages")
	protected DubbedLanguagesType dubbedLanguages;
	@XmlElement(name = "CustomFields")
	protected CustomFieldsType customFields;
	// "CustomFields-CL1_1" is not a legal Java identifier, so it is bound to customFieldsCL11. It
	// shares CustomFieldsType with CustomFields, but the two fields are independent and both may
	// be present.
	@XmlElement(name = "CustomFields-CL1_1")
	protected CustomFieldsType customFieldsCL11;

	/**
	 * Gets the value of the assetClass property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAssetClass()
	{
		// AssetClass is free text; no set of allowed values is enforced by this class.
		return assetClass;
	}

	/**
	 * Sets the value of the assetClass property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAssetClass(String value)
	{
		this.assetClass = value;
	}

	/**
	 * Gets the value of the assetName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getAssetName()
	{
		return assetName;
	}

	/**
	 * Sets the value of the assetName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAssetName(String value)
	{
		this.assetName = value;
	}

	/**
	 * Gets the value of the deviceRestrictionProfileId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDeviceRestrictionProfileId()
	{
		return deviceRestrictionProfileId;
	}

	/**
	 * Sets the value of the deviceRestrictionProfileId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDeviceRestrictionProfileId(String value)
	{
		this.deviceRestrictionProfileId = value;
	}

	/**
	 * Gets the value of the verb property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVerb()
	{
		// Verb is returned as read, with no case normalisation, so comparisons must match the
		// exact text.
		return verb;
	}

	/**
	 * Sets the value of the verb property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVerb(String value)
	{
		this.verb = value;
	}

	/**
	 * Gets the value of the pd property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isPD()
	{
		// The is-prefix with a Boolean return still yields null when PD was absent, so callers
		// must handle null before testing the value.
		return pd;
	}

	/**
	 * Sets the value of the pd property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setPD(Boolean value)
	{
		// Passing null removes the PD element from output, which is different from writing false.
		this.pd = value;
	}

	/**
	 * Gets the value of the policyProfileId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPolicyProfileId()
	{
		return policyProfileId;
	}

	/**
	 * Sets the value of the policyProfileId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPolicyProfileId(String value)
	{
		this.policyProfileId = value;
	}

	/**
	 * Gets the value of the profile property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProfile()
	{
		return profile;
	}

	/**
	 * Sets the value of the profile property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProfile(String value)
	{
		this.profile = value;
	}

	/**
	 * Gets the value of the applicationInfo property.
	 * 
	 * @return possible object is {@link ApplicationInfoType }
	 * 
	 */
	public ApplicationInfoType getApplicationInfo()
	{
		// Returns null if ApplicationInfo was absent, rather than an empty object.
		return applicationInfo;
	}

	/**
	 * Sets the value of the applicationInfo property.
	 * 
	 * @param value
	 *            allowed object is {@link ApplicationInfoType }
	 * 
	 */
	public void setApplicationInfo(ApplicationInfoType value)
	{
		// The argument is stored by reference, so later changes to that object show up in this
		// instance and in any marshalled output.
		this.applicationInfo = value;
	}

	/**
	 * Gets the value of the avails property.
	 * 
	 * @return possible object is {@link AvailsType }
	 * 
	 */
	public AvailsType getAvails()
	{
		return avails;
	}

	/**
	 * Sets the value of the avails property.
	 * 
	 * @param value
	 *            allowed object is {@link AvailsType }
	 * 
	 */
	public void setAvails(AvailsType value)
	{
		this.avails = value;
	}

	/**
	 * Gets the value of the content property.
	 * 
	 * @return possible object is {@link ContentType }
	 * 
	 */
	public ContentType getContent()
	{
		return content;
	}

	/**
	 * Sets the value of the content property.
	 * 
	 * @param value
	 *            allowed object is {@link ContentType }
	 * 
	 */
	public void setContent(ContentType value)
	{
		this.content = value;
	}

	/**
	 * Gets the value of the copyright property.
	 * 
	 * @return possible object is {@link CopyrightType }
	 * 
	 */
	public CopyrightType getCopyright()
	{
		return copyright;
	}

	/**
	 * Sets the value of the copyright property.
	 * 
	 * @param value
	 *            allowed object is {@link CopyrightType }
	 * 
	 */
	public void setCopyright(CopyrightType value)
	{
		this.copyright = value;
	}

	/**
	 * Gets the value of the creationInfo property.
	 * 
	 * @return possible object is {@link CreationInfoType }
	 * 
	 */
	public CreationInfoType getCreationInfo()
	{
		return creationInfo;
	}

	/**
	 * Sets the value of the creationInfo property.
	 * 
	 * @param value
	 *            allowed object is {@link CreationInfoType }
	 * 
	 */
	public void setCreationInfo(CreationInfoType value)
	{
		this.creationInfo = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link DescriptionType }
	 * 
	 */
	public DescriptionType getDescription()
	{
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link DescriptionType }
	 * 
	 */
	public void setDescription(DescriptionType value)
	{
		this.description = value;
	}

	/**
	 * Gets the value of the duration property.
	 * 
	 * @return possible object is {@link DurationType }
	 * 
	 */
	public DurationType getDuration()
	{
		// Duration is a DurationType object, not text, so an absent element gives null rather than
		// an empty string.
		return duration;
	}

	/**
	 * Sets the value of the duration property.
	 * 
	 * @param value
	 *            allowed object is {@link DurationType }
	 * 
	 */
	public void setDuration(DurationType value)
	{
		this.duration = value;
	}

	/**
	 * Gets the value of the encryption property.
	 * 
	 * @return possible object is {@link EncryptionType }
	 * 
	 */
	public EncryptionType getEncryption()
	{
		return encryption;
	}

	/**
	 * Sets the value of the encryption property.
	 * 
	 * @param value
	 *            allowed object is {@link EncryptionType }
	 * 
	 */
	public void setEncryption(EncryptionType value)
	{
		this.encryption = value;
	}

	/**
	 * Gets the value of the equipCapabilityProfileList property.
	 * 
	 * @return possible object is {@link EquipCapabilityProfileListType }
	 * 
	 */
	public EquipCapabilityProfileListType getEquipCapabilityProfileList()
	{
		return equipCapabilityProfileList;
	}

	/**
	 * Sets the value of the equipCapabilityProfileList property.
	 * 
	 * @param value
	 *            allowed object is {@link EquipCapabilityProfileListType }
	 * 
	 */
	public void setEquipCapabilityProfileList(EquipCapabilityProfileListType value)
	{
		this.equipCapabilityProfileList = value;
	}

	/**
	 * Gets the value of the identifier property.
	 * 
	 * @return possible object is {@link IdentifierType }
	 * 
	 */
	public IdentifierType getIdentifier()
	{
		return identifier;
	}

	/**
	 * Sets the value of the identifier property.
	 * 
	 * @param value
	 *            allowed object is {@link IdentifierType }
	 * 
	 */
	public void setIdentifier(IdentifierType value)
	{
		this.identifier = value;
	}

	/**
	 * Gets the value of the productInfo property.
	 * 
	 * @return possible object is {@link ProductInfoType }
	 * 
	 */
	public ProductInfoType getProductInfo()
	{
		return productInfo;
	}

	/**
	 * Sets the value of the productInfo property.
	 * 
	 * @param value
	 *            allowed object is {@link ProductInfoType }
	 * 
	 */
	public void setProductInfo(ProductInfoType value)
	{
		this.productInfo = value;
	}

	/**
	 * Gets the value of the providerInfo property.
	 * 
	 * @return possible object is {@link ProviderInfoType }
	 * 
	 */
	public ProviderInfoType getProviderInfo()
	{
		return providerInfo;
	}

	/**
	 * Sets the value of the providerInfo property.
	 * 
	 * @param value
	 *            allowed object is {@link ProviderInfoType }
	 * 
	 */
	public void setProviderInfo(ProviderInfoType value)
	{
		this.providerInfo = value;
	}

	/**
	 * Gets the value of the rating property.
	 * 
	 * @return possible object is {@link RatingType }
	 * 
	 */
	public RatingType getRating()
	{
		return rating;
	}

	/**
	 * Sets the value of the rating property.
	 * 
	 * @param value
	 *            allowed object is {@link RatingType }
	 * 
	 */
	public void setRating(RatingType value)
	{
		this.rating = value;
	}

	/**
	 * Gets the value of the rights property.
	 * 
	 * @return possible object is {@link RightsType }
	 * 
	 */
	public RightsType getRights()
	{
		// Returns null when no Rights element was present; callers reading nested values must
		// check first.
		return rights;
	}

	/**
	 * Sets the value of the rights property.
	 * 
	 * @param value
	 *            allowed object is {@link RightsType }
	 * 
	 */
	public void setRights(RightsType value)
	{
		this.rights = value;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * @return possible object is {@link VersionType }
	 * 
	 */
	public VersionType getVersion()
	{
		return version;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value
	 *            allowed object is {@link VersionType }
	 * 
	 */
	public void setVersion(VersionType value)
	{
		this.version = value;
	}

	/**
	 * Gets the value of the video property.
	 * 
	 * @return possible object is {@link VideoType }
	 * 
	 */
	public VideoType getVideo()
	{
		return video;
	}

	/**
	 * Sets the value of the video property.
	 * 
	 * @param value
	 *            allowed object is {@link VideoType }
	 * 
	 */
	public void setVideo(VideoType value)
	{
		this.video = value;
	}

	/**
	 * Gets the value of the playouts property.
	 * 
	 * @return possible object is {@link PlayoutsType }
	 * 
	 */
	public PlayoutsType getPlayouts()
	{
		return playouts;
	}

	/**
	 * Sets the value of the playouts property.
	 * 
	 * @param value
	 *            allowed object is {@link PlayoutsType }
	 * 
	 */
	public void setPlayouts(PlayoutsType value)
	{
		this.playouts = value;
	}

	/**
	 * Gets the value of the trickModeRestrictions property.
	 * 
	 * @return possible object is {@link TrickModeRestrictionsType }
	 * 
	 */
	public TrickModeRestrictionsType getTrickModeRestrictions()
	{
		return trickModeRestrictions;
	}

	/**
	 * Sets the value of the trickModeRestrictions property.
	 * 
	 * @param value
	 *            allowed object is {@link TrickModeRestrictionsType }
	 * 
	 */
	public void setTrickModeRestrictions(TrickModeRestrictionsType value)
	{
		this.trickModeRestrictions = value;
	}

	/**
	 * Gets the value of the restriction property.
	 * 
	 * @return possible object is {@link RestrictionType }
	 * 
	 */
	public RestrictionType getRestriction()
	{
		// Restriction and TrickModeRestrictions are separate elements with separate fields;
		// setting one does not affect the other.
		return restriction;
	}

	/**
	 * Sets the value of the restriction property.
	 * 
	 * @param value
	 *            allowed object is {@link RestrictionType }
	 * 
	 */
	public void setRestriction(RestrictionType value)
	{
		this.restriction = value;
	}

	/**
	 * Gets the value of the derived property.
	 * 
	 * @return possible object is {@link DerivedType }
	 * 
	 */
	public DerivedType getDerived()
	{
		return derived;
	}

	/**
	 * Sets the value of the derived property.
	 * 
	 * @param value
	 *            allowed object is {@link DerivedType }
	 * 
	 */
	public void setDerived(DerivedType value)
	{
		this.derived = value;
	}

	/**
	 * Gets the value of the receiver property.
	 * 
	 * @return possible object is {@link ReceiverType }
	 * 
	 */
	public ReceiverType getReceiver()
	{
		return receiver;
	}

	/**
	 * Sets the value of the receiver property.
	 * 
	 * @param value
	 *            allowed object is {@link ReceiverType }
	 * 
	 */
	public void setReceiver(ReceiverType value)
	{
		this.receiver = value;
	}

	/**
	 * Gets the value of the vendor property.
	 * 
	 * @return possible object is {@link VendorType }
	 * 
	 */
	public VendorType getVendor()
	{
		return vendor;
	}

	/**
	 * Sets the value of the vendor property.
	 * 
	 * @param value
	 *            allowed object is {@link VendorType }
	 * 
	 */
	public void setVendor(VendorType value)
	{
		this.vendor = value;
	}

	/**
	 * Gets the value of the esni property.
	 * 
	 * @return possible object is {@link ESNIType }
	 * 
	 */
	public ESNIType getESNI()
	{
		return esni;
	}

	/**
	 * Sets the value of the esni property.
	 * 
	 * @param value
	 *            allowed object is {@link ESNIType }
	 * 
	 */
	public void setESNI(ESNIType value)
	{
		this.esni = value;
	}

	/**
	 * Gets the value of the categories property.
	 * 
	 * @return possible object is {@link CategoriesType }
	 * 
	 */
	public CategoriesType getCategories()
	{
		return categories;
	}

	/**
	 * Sets the value of the categories property.
	 * 
	 * @param value
	 *            allowed object is {@link CategoriesType }
	 * 
	 */
	public void setCategories(CategoriesType value)
	{
		this.categories = value;
	}

	/**
	 * Gets the value of the externalIdentifiers property.
	 * 
	 * @return possible object is {@link ExternalIdentifiersType }
	 * 
	 */
	public ExternalIdentifiersType getExternalIdentifiers()
	{
		return externalIdentifiers;
	}

	/**
	 * Sets the value of the externalIdentifiers property.
	 * 
	 * @param value
	 *            allowed object is {@link ExternalIdentifiersType }
	 * 
	 */
	public void setExternalIdentifiers(ExternalIdentifiersType value)
	{
		this.externalIdentifiers = value;
	}

	/**
	 * Gets the value of the subTitleLanguages property.
	 * 
	 * @return possible object is {@link SubTitleLanguagesType }
	 * 
	 */
	public SubTitleLanguagesType getSubTitleLanguages()
	{
		return subTitleLanguages;
	}

	/**
	 * Sets the value of the subTitleLanguages property.
	 * 
	 * @param value
	 *            allowed object is {@link SubTitleLanguagesType }
	 * 
	 */
	public void setSubTitleLanguages(SubTitleLanguagesType value)
	{
		this.subTitleLanguages = value;
	}

	/**
	 * Gets the value of the languages property.
	 * 
	 * @return possible object is {@link LanguagesType }
	 * 
	 */
	public LanguagesType getLanguages()
	{
		// Languages, SubTitleLanguages and DubbedLanguages are three independent elements; each
		// may be null while the others are set.
		return languages;
	}

	/**
	 * Sets the value of the languages property.
	 * 
	 * @param value
	 *            allowed object is {@link LanguagesType }
	 * 
	 */
	public void setLanguages(LanguagesType value)
	{
		this.languages = value;
	}

	/**
	 * Gets the value of the dubbedLanguages property.
	 * 
	 * @return possible object is {@link DubbedLanguagesType }
	 * 
	 */
	public DubbedLanguagesType getDubbedLanguages()
	{
		return dubbedLanguages;
	}

	/**
	 * Sets the value of the dubbedLanguages property.
	 * 
	 * @param value
	 *            allowed object is {@link DubbedLanguagesType }
	 * 
	 */
	public void setDubbedLanguages(DubbedLanguagesType value)
	{
		this.dubbedLanguages = value;
	}

	/**
	 * Gets the value of the customFields property.
	 * 
	 * @return possible object is {@link CustomFieldsType }
	 * 
	 */
	public CustomFieldsType getCustomFields()
	{
		// Returns only the CustomFields element; values under CustomFields-CL1_1 are read through
		// getCustomFieldsCL11.
		return customFields;
	}

	/**
	 * Sets the value of the customFields property.
	 * 
	 * @param value
	 *            allowed object is {@link CustomFieldsType }
	 * 
	 */
	public void setCustomFields(CustomFieldsType value)
	{
		this.customFields = value;
	}

	/**
	 * Gets the value of the customFieldsCL11 property.
	 * 
	 * @return possible object is {@link CustomFieldsType }
	 * 
	 */
	public CustomFieldsType getCustomFieldsCL11()
	{
		// Null unless a CustomFields-CL1_1 element was present, even when plain CustomFields
		// exists.
		return customFieldsCL11;
	}

	/**
	 * Sets the value of the customFieldsCL11 property.
	 * 
	 * @param value
	 *            allowed object is {@link CustomFieldsType }
	 * 
	 */
	public void setCustomFieldsCL11(CustomFieldsType value)
	{
		// Setting this field leaves customFields untouched; both can be marshalled side by side.
		this.customFieldsCL11 = value;
	}

}
