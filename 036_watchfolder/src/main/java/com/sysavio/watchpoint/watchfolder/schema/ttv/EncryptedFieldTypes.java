/*
 * Carries the descriptive fields of an encrypted asset: plain text values for asset class, name
 * and verb, plus nested objects for timing, encryption, identifiers, ESNI data, capability
 * profiles and custom fields. The empty propOrder lets the child elements appear in any order.
 * Every field is null until its element is read or a setter stores a value. The object is reached
 * through EncryptedType.getFields, and several nested types are those shown alongside it:
 * DurationType, EncryptionType, ESNIType and EquipCapabilityProfileListType.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EncryptedFieldTypes", propOrder = { })
public class EncryptedFieldTypes {

    // AssetClass, AssetName and Verb are kept as raw strings with no check on their content, so
    // any text in the document is accepted as is.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    @XmlElement(name = "AssetName")
    protected String assetName;
    @XmlElement(name = "Verb")
    protected String verb;
    // Nested types are held by reference, not copied. Changing an object returned by a getter
    // changes what this object writes.
    @XmlElement(name = "ApplicationInfo")
    protected ApplicationInfoType applicationInfo;
    @XmlElement(name = "Avails")
    protected AvailsType avails;
    @XmlElement(name = "Content")
    protected ContentType content;
    @XmlElement(name = "CreationInfo")
    protected CreationInfoType creationInfo;
    @XmlElement(name = "Description")
    protected DescriptionType description;
    // Duration is a DurationType, so its StartOffset follows xs:time while its other two values
    // stay strings.
    @XmlElement(name = "Duration")
    protected DurationType duration;
    // Encryption holds a single EncryptionType directly here, not wrapped in EncryptionsType.
    @XmlElement(name = "Encryption")
    protected EncryptionType encryption;
    // Identifier uses IdentifierType, the same type EncryptionType uses for its Asset child.
    @XmlElement(name = "Identifier")
    protected IdentifierType identifier;
    @XmlElement(name = "ProductInfo")
    protected ProductInfoType productInfo;
    @XmlElement(name = "ProviderInfo")
    protected ProviderInfoType providerInfo;
    @XmlElement(name = "Receiver")
    protected ReceiverType receiver;
    @XmlElement(name = "Vendor")
    protected VendorType vendor;
    @XmlElement(name = "Version")
    protected VersionType version;
    @XmlElement(name = "Video")
    protected VideoType video;
    @XmlElement(name = "Playouts")
    protected PlayoutsType playouts;
    @XmlElement(name = "Restriction")
    protected RestrictionType restriction;
    @XmlElement(name = "Derived")
    protected DerivedType derived;
    // The element name is all capitals, while the field and its accessors use esni and
    // getESNI/setESNI. JAXB binds by the field, so the accessor names do not affect mapping.
    @XmlElement(name = "ESNI")
    protected ESNIType esni;
    // Points to EquipCapabilityProfileListType, whose list of profile strings is created lazily
    // and never null once fetched.
    @XmlElement(name = "EquipCapabilityProfileList")
    protected EquipCapabilityProfileListType equipCapabilityProfileList;
    @XmlElement(name = "ExternalIdentifiers")
    protected ExternalIdentifiersType externalIdentifiers;
    // CustomFields and CustomFields-CL1_1 are two distinct elements of the same CustomFieldsType.
    // Each has its own field, so a document may carry either, both or neither.
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;
    // The hyphen and dot-free suffix of the XML name cannot appear in a Java identifier, so the
    // field name differs. The annotation's name, not the field, decides which element is read.
    @XmlElement(name = "CustomFields-CL1_1")
    protected CustomFieldsType customFieldsCL11;

    // All accessors below are plain reads and writes of their field. None of them creates
    // defaults, so callers must handle null for any absent element.
    public String getAssetClass() {
        return assetClass;
    }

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


    public ApplicationInfoType getApplicationInfo() {
        return applicationInfo;
    }


    public void setApplicationInfo(ApplicationInfoType value) {
        this.applicationInfo = value;
    }


    public AvailsType getAvails() {
        return avails;
    }


    public void setAvails(AvailsType value) {
        this.avails = value;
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


    public DurationType getDuration() {
        return duration;
    }


    public void setDuration(DurationType value) {
        this.duration = value;
    }


    public EncryptionType getEncryption() {
        return encryption;
    }


    public void setEncryption(EncryptionType value) {
        this.encryption = value;
    }


    public IdentifierType getIdentifier() {
        return identifier;
    }


    public void setIdentifier(IdentifierType value) {
        this.identifier = value;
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


    public ReceiverType getReceiver() {
        return receiver;
    }


    public void setReceiver(ReceiverType value) {
        this.receiver = value;
    }


    public VendorType getVendor() {
        return vendor;
    }


    public void setVendor(VendorType value) {
        this.vendor = value;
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


    public PlayoutsType getPlayouts() {
        return playouts;
    }


    public void setPlayouts(PlayoutsType value) {
        this.playouts = value;
    }


    public RestrictionType getRestriction() {
        return restriction;
    }


    public void setRestriction(RestrictionType value) {
        this.restriction = value;
    }


    public DerivedType getDerived() {
        return derived;
    }


    public void setDerived(DerivedType value) {
        this.derived = value;
    }


    public ESNIType getESNI() {
        return esni;
    }


    public void setESNI(ESNIType value) {
        this.esni = value;
    }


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


    public CustomFieldsType getCustomFields() {
        return customFields;
    }


    public void setCustomFields(CustomFieldsType value) {
        this.customFields = value;
    }


    // Returns the object read from CustomFields-CL1_1, which is separate from getCustomFields even
    // though both share one type.
    public CustomFieldsType getCustomFieldsCL11() {
        return customFieldsCL11;
    }


    public void setCustomFieldsCL11(CustomFieldsType value) {
        this.customFieldsCL11 = value;
    }

}
