package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB sets these fields without going through the setters. The empty propOrder makes the children
 * unordered, so any subset of these elements may appear, in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BarkerFieldTypes", propOrder = {

})
public class BarkerFieldTypes {

	// AssetClass, AssetName and Verb are plain strings with no checks here. Each is null when its
	// element is absent.
	@XmlElement(name = "AssetClass")
	protected String assetClass;
	@XmlElement(name = "AssetName")
	protected String assetName;
	@XmlElement(name = "Verb")
	protected String verb;
	// Every nested object below is null unless its element is present in the XML. The getters
	// return that null as is, unlike the list getters elsewhere in this package, which create an
	// empty list.
	@XmlElement(name = "ApplicationInfo")
	protected ApplicationInfoType applicationInfo;
	@XmlElement(name = "Content")
	protected ContentType content;
	@XmlElement(name = "CreationInfo")
	protected CreationInfoType creationInfo;
	@XmlElement(name = "Description")
	protected DescriptionType description;
	// DurationType is a type from this package, not a standard library duration, and no unit
	// conversion happens here.
	@XmlElement(name = "Duration")
	protected DurationType duration;
	@XmlElement(name = "Encryption")
	protected EncryptionType encryption;
	@XmlElement(name = "Identifier")
	protected IdentifierType identifier;
	@XmlElement(name = "ProductInfo")
	protected ProductInfoType productInfo;
	@XmlElement(name = "ProviderInfo")
	protected ProviderInfoType providerInfo;
	@XmlElement(name = "Version")
	protected VersionType version;
	@XmlElement(name = "Video")
	protected VideoType video;
	@XmlElement(name = "Receiver")
	protected ReceiverType receiver;
	@XmlElement(name = "Vendor")
	protected VendorType vendor;
	@XmlElement(name = "ExternalIdentifiers")
	protected ExternalIdentifiersType externalIdentifiers;
	// SubTitleLanguages, Languages and DubbedLanguages are three distinct wrapper elements, and
	// each is bound independently of the others.
	@XmlElement(name = "SubTitleLanguages")
	protected SubTitleLanguagesType subTitleLanguages;
	@XmlElement(name = "Languages")
	protected LanguagesType languages;
	@XmlElement(name = "DubbedLanguages")
	protected DubbedLanguagesType dubbedLanguages;
	// CustomFields and CustomFields-CL1_1 share CustomFieldsType but are separate elements.
	// Content read into one never appears through the other's getter.
	@XmlElement(name = "CustomFields")
	protected CustomFieldsType customFields;
	// A Java identifier cannot hold the hyphen, so the field has a different name. The XML element
	// name comes only from this annotation, and renaming the field does not change the XML.
	@XmlElement(name = "CustomFields-CL1_1")
	protected CustomFieldsType customFieldsCL11;

	/**
	 * Gets the value of the assetClass property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getAssetClass() {
		return assetClass;
	}

	/**
	 * Sets the value of the assetClass property.
	 *
	 * @param value allowed object is {@link String }
	 *
	 */
	public void setAssetClass(String value) {
		// Passing null makes the marshaller omit the AssetClass element. The same holds for every
		// setter in this class.
		this.assetClass = value;
	}

	/**
	 * Gets the value of the assetName property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getAssetName() {
		return assetName;
	}

	/**
	 * Sets the value of the assetName property.
	 *
	 * @param value allowed object is {@link String }
	 *
	 */
	public void setAssetName(String value) {
		this.assetName = value;
	}

	/**
	 * Gets the value of the verb property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getVerb() {
		return verb;
	}

	/**
	 * Sets the value of the verb property.
	 *
	 * @param value allowed object is {@link String }
	 *
	 */
	public void setVerb(String value) {
		this.verb = value;
	}

	/**
	 * Gets the value of the applicationInfo property.
	 *
	 * @return possible object is {@link ApplicationInfoType }
	 *
	 */
	public ApplicationInfoType getApplicationInfo() {
		return applicationInfo;
	}

	/**
	 * Sets the value of the applicationInfo property.
	 *
	 * @param value allowed object is {@link ApplicationInfoType }
	 *
	 */
	public void setApplicationInfo(ApplicationInfoType value) {
		this.applicationInfo = value;
	}

	/**
	 * Gets the value of the content property.
	 *
	 * @return possible object is {@link ContentType }
	 *
	 */
	public ContentType getContent() {
		return content;
	}

	/**
	 * Sets the value of the content property.
	 *
	 * @param value allowed object is {@link ContentType }
	 *
	 */
	public void setContent(ContentType value) {
		this.content = value;
	}

	/**
	 * Gets the value of the creationInfo property.
	 *
	 * @return possible object is {@link CreationInfoType }
	 *
	 */
	public CreationInfoType getCreationInfo() {
		return creationInfo;
	}

	/**
	 * Sets the value of the creationInfo property.
	 *
	 * @param value allowed object is {@link CreationInfoType }
	 *
	 */
	public void setCreationInfo(CreationInfoType value) {
		this.creationInfo = value;
	}

	/**
	 * Gets the value of the description property.
	 *
	 * @return possible object is {@link DescriptionType }
	 *
	 */
	public DescriptionType getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 *
	 * @param value allowed object is {@link DescriptionType }
	 *
	 */
	public void setDescription(DescriptionType value) {
		this.description = value;
	}

	/**
	 * Gets the value of the duration property.
	 *
	 * @return possible object is {@link DurationType }
	 *
	 */
	public DurationType getDuration() {
		return duration;
	}

	/**
	 * Sets the value of the duration property.
	 *
	 * @param value allowed object is {@link DurationType }
	 *
	 */
	public void setDuration(DurationType value) {
		this.duration = value;
	}

	/**
	 * Gets the value of the encryption property.
	 *
	 * @return possible object is {@link EncryptionType }
	 *
	 */
	public EncryptionType getEncryption() {
		return encryption;
	}

	/**
	 * Sets the value of the encryption property.
	 *
	 * @param value allowed object is {@link EncryptionType }
	 *
	 */
	public void setEncryption(EncryptionType value) {
		this.encryption = value;
	}

	/**
	 * Gets the value of the identifier property.
	 *
	 * @return possible object is {@link IdentifierType }
	 *
	 */
	public IdentifierType getIdentifier() {
		return identifier;
	}

	/**
	 * Sets the value of the identifier property.
	 *
	 * @param value allowed object is {@link IdentifierType }
	 *
	 */
	public void setIdentifier(IdentifierType value) {
		this.identifier = value;
	}

	/**
	 * Gets the value of the productInfo property.
	 *
	 * @return possible object is {@link ProductInfoType }
	 *
	 */
	public ProductInfoType getProductInfo() {
		return productInfo;
	}

	/**
	 * Sets the value of the productInfo property.
	 *
	 * @param value allowed object is {@link ProductInfoType }
	 *
	 */
	public void setProductInfo(ProductInfoType value) {
		this.productInfo = value;
	}

	/**
	 * Gets the value of the providerInfo property.
	 *
	 * @return possible object is {@link ProviderInfoType }
	 *
	 */
	public ProviderInfoType getProviderInfo() {
		return providerInfo;
	}

	/**
	 * Sets the value of the providerInfo property.
	 *
	 * @param value allowed object is {@link ProviderInfoType }
	 *
	 */
	public void setProviderInfo(ProviderInfoType value) {
		this.providerInfo = value;
	}

	/**
	 * Gets the value of the version property.
	 *
	 * @return possible object is {@link VersionType }
	 *
	 */
	public VersionType getVersion() {
		return version;
	}

	/**
	 * Sets the value of the version property.
	 *
	 * @param value allowed object is {@link VersionType }
	 *
	 */
	public void setVersion(VersionType value) {
		this.version = value;
	}

	/**
	 * Gets the value of the video property.
	 *
	 * @return possible object is {@link VideoType }
	 *
	 */
	public VideoType getVideo() {
		return video;
	}

	/**
	 * Sets the value of the video property.
	 *
	 * @param value allowed object is {@link VideoType }
	 *
	 */
	public void setVideo(VideoType value) {
		this.video = value;
	}

	/**
	 * Gets the value of the receiver property.
	 *
	 * @return possible object is {@link ReceiverType }
	 *
	 */
	public ReceiverType getReceiver() {
		return receiver;
	}

	/**
	 * Sets the value of the receiver property.
	 *
	 * @param value allowed object is {@link ReceiverType }
	 *
	 */
	public void setReceiver(ReceiverType value) {
		this.receiver = value;
	}

	/**
	 * Gets the value of the vendor property.
	 *
	 * @return possible object is {@link VendorType }
	 *
	 */
	public VendorType getVendor() {
		return vendor;
	}

	/**
	 * Sets the value of the vendor property.
	 *
	 * @param value allowed object is {@link VendorType }
	 *
	 */
	public void setVendor(VendorType value) {
		this.vendor = value;
	}

	/**
	 * Gets the value of the externalIdentifiers property.
	 *
	 * @return possible object is {@link ExternalIdentifiersType }
	 *
	 */
	public ExternalIdentifiersType getExternalIdentifiers() {
		return externalIdentifiers;
	}

	/**
	 * Sets the value of the externalIdentifiers property.
	 *
	 * @param value allowed object is {@link ExternalIdentifiersType }
	 *
	 */
	public void setExternalIdentifiers(ExternalIdentifiersType value) {
		this.externalIdentifiers = value;
	}

	/**
	 * Gets the value of the subTitleLanguages property.
	 *
	 * @return possible object is {@link SubTitleLanguagesType }
	 *
	 */
	public SubTitleLanguagesType getSubTitleLanguages() {
		return subTitleLanguages;
	}

	/**
	 * Sets the value of the subTitleLanguages property.
	 *
	 * @param value allowed object is {@link SubTitleLanguagesType }
	 *
	 */
	public void setSubTitleLanguages(SubTitleLanguagesType value) {
		this.subTitleLanguages = value;
	}

	/**
	 * Gets the value of the languages property.
	 *
	 * @return possible object is {@link LanguagesType }
	 *
	 */
	public LanguagesType getLanguages() {
		return languages;
	}

	/**
	 * Sets the value of the languages property.
	 *
	 * @param value allowed object is {@link LanguagesType }
	 *
	 */
	public void setLanguages(LanguagesType value) {
		this.languages = value;
	}

	/**
	 * Gets the value of the dubbedLanguages property.
	 *
	 * @return possible object is {@link DubbedLanguagesType }
	 *
	 */
	public DubbedLanguagesType getDubbedLanguages() {
		return dubbedLanguages;
	}

	/**
	 * Sets the value of the dubbedLanguages property.
	 *
	 * @param value allowed object is {@link DubbedLanguagesType }
	 *
	 */
	public void setDubbedLanguages(DubbedLanguagesType value) {
		this.dubbedLanguages = value;
	}

	/**
	 * Gets the value of the customFields property.
	 *
	 * @return possible object is {@link CustomFieldsType }
	 *
	 */
	public CustomFieldsType getCustomFields() {
		return customFields;
	}

	/**
	 * Sets the value of the customFields property.
	 *
	 * @param value allowed object is {@link CustomFieldsType }
	 *
	 */
	public void setCustomFields(CustomFieldsType value) {
		// Setting this does not touch customFieldsCL11. The two fields are written as separate
		// elements.
		this.customFields = value;
	}

	/**
	 * Gets the value of the customFieldsCL11 property.
	 *
	 * @return possible object is {@link CustomFieldsType }
	 *
	 */
	public CustomFieldsType getCustomFieldsCL11() {
		return customFieldsCL11;
	}

	/**
	 * Sets the value of the customFieldsCL11 property.
	 *
	 * @param value allowed object is {@link CustomFieldsType }
	 *
	 */
	public void setCustomFieldsCL11(CustomFieldsType value) {
		this.customFieldsCL11 = value;
	}

}
