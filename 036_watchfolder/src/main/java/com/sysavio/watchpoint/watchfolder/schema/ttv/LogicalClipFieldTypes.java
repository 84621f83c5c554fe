package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * LogicalClipFieldTypes.
 * type
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LogicalClipFieldTypes", propOrder = {

})
public class LogicalClipFieldTypes {

    // This is the main field block of a logical clip, reached through LogicalClipType.getFields().
    // The children form an unordered group, each child may appear at most once, and every field
    // may be null.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    // AssetName is independent of AssetClass and Verb. None of the three is checked against the
    // others here.
    @XmlElement(name = "AssetName")
    protected String assetName;
    // Verb is plain text. Codes such as AS or MD are compared as written, so "as" in a document is
    // not the same value as "AS".
    @XmlElement(name = "Verb")
    protected String verb;
    // ApplicationInfo, Content and CreationInfo are nested objects. Each getter returns the stored
    // instance, so editing it edits this clip.
    @XmlElement(name = "ApplicationInfo")
    protected ApplicationInfoType applicationInfo;
    @XmlElement(name = "Content")
    protected ContentType content;
    @XmlElement(name = "CreationInfo")
    protected CreationInfoType creationInfo;
    @XmlElement(name = "Description")
    protected DescriptionType description;
    // Identifier is a single object. A clip carries one Identifier element, and its Id need not be
    // unique across clips.
    @XmlElement(name = "Identifier")
    protected IdentifierType identifier;
    // This type is named Mark, without the Type suffix its siblings use. It maps to the Mark
    // element, and both of its times may be null.
    @XmlElement(name = "Mark")
    protected Mark mark;
    @XmlElement(name = "ProductInfo")
    protected ProductInfoType productInfo;
    @XmlElement(name = "ProviderInfo")
    protected ProviderInfoType providerInfo;
    // Derived is held as one object, so a clip stores a single Derived element. An ordered series
    // of stages has to be expressed inside DerivedType.
    @XmlElement(name = "Derived")
    protected DerivedType derived;
    @XmlElement(name = "Title")
    protected TitleType title;
    // Version is a single element. Tracking several revisions means replacing this object rather
    // than appending to it.
    @XmlElement(name = "Version")
    protected VersionType version;
    // ExternalIdentifiers is a separate element from Identifier. The two are stored and marshalled
    // independently.
    @XmlElement(name = "ExternalIdentifiers")
    protected ExternalIdentifiersType externalIdentifiers;
    // CustomFields and CustomFields-CL1_1 share a type but are different elements in separate
    // fields. Data set through one getter is never visible through the other.
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;
    // A hyphen cannot appear in a Java name, so the element name is given explicitly. The field is
    // named customFieldsCL11, and XML uses CustomFields-CL1_1.
    @XmlElement(name = "CustomFields-CL1_1")
    protected CustomFieldsType customFieldsCL11;

    /**
     * 		The string AssetClass provides the basis on which an atom can be partitioned into
     * 		logical clip units as identified by the verb. The classes that may be used are:
     * 		AdVOD, AssetVOD, ClipListVOD, GroupVod, NVOD
     * 		
     * 	
     *        
     *        
     * 		Always set this parameter to AssetVOD.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssetClass() {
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
        // Any string is accepted here. A value other than AssetVOD, or one outside the listed
        // classes, is stored and marshalled unchanged.
        this.assetClass = value;
    }

    /**
     * 		The string AssetName is the name, identified by the optional provider_asset_name
     * 		in the identifier sub card, a provider ascribes to an atom composed of one or several
     * 		TCP streams [a sample scenario would be a movie composed of an audio track and a
     * 		video stream with a separate language-specific audio track].
     * 		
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
     * 		The string Verb is an action acronym that identifies whether the content, media
     * 		essence, advertising, image, or data instances will be added (AS),
     * 		refreshed/republished (RS), retired (RT), or updated/metadata only (MD).
     * 		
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
        // Passing null removes Verb from the marshalled output.
        this.verb = value;
    }

    /**
     * 		This type is used to document the means of processing of a piece of content. Such
     * 		processing might be done as a transformation before delivery to an external entity, or
     * 		as internal manipulation before linking to bitraffic for storage (for example, the
     * 		conversion of a QuickTime object into a set of MPEG-2/AC3 MPTS) or on the content
     * 		as received in content provided by the content or rights owner.
     * 		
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
        this.applicationInfo = value;
    }

    /**
     * 		This type is used to identify the bit traffic associated with a certain atom.
     * 		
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
     * 		The Creation data type is used to identify the creator, owner, source, copyright, or submitter of the content.
     * 		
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
     * A sequence decidable description of the named instance to which the data dictionary
     * definition applies
     * 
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
     * Used to specify references to the data item. The identifier
     * when present, need not be unique.
     * 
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
     * 		This type is used to identify a portion of the underlying heaploaded content that is
     * 		appropriate for the playout being requested, for example, an SOM or an SOM and
     * 		an EOM, or just an EOM.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link Mark }
     *     
     */
    public Mark getMark() {
        return mark;
    }

    /**
     * Sets the value of the mark property.
     * 
     * @param value
     *     allowed object is
     *     {@link Mark }
     *     
     */
    public void setMark(Mark value) {
        this.mark = value;
    }

    /**
     * 		This type is used to identify the atom in the context of the production series, specific
     * 		episodes, productions, programs, or individual assets.
     * 		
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
     * 		This type is used to identify several specific asset and product aspects.
     * 		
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
     * Handles the derivation of a processed item from an unprocessed parts. It
     * would be used, for example, to track the provenance of a montage given that it is
     * derived from some obvious number of lower level still and vector graphic
     * elements. Derived is repeatable since processing is typically done in stages
     * producing an ordered series of derivations.
     * 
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
     * 		This type is used to identify one or more data carrying titles provided for an atom.
     * 		
     * 
     * @return
     *     possible object is
     *     {@link TitleType }
     *     
     */
    public TitleType getTitle() {
        return title;
    }

    /**
     * Sets the value of the title property.
     * 
     * @param value
     *     allowed object is
     *     {@link TitleType }
     *     
     */
    public void setTitle(TitleType value) {
        this.title = value;
    }

    /**
     * Provides the optional capability of representing a version type and
     * its counterpart, value, for use in tracking work through
     * revisions.
     * 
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
     * 		This type is used to identify other identifiers for this atom (then its own) from an
     * 		external system (including the original asset ID from the providing systems local
     * 		database (PLD).
     * 		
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
     * 		customFields Type contains custom fields that will be used in User applications
     * 		specific to each MSO or other entities downstream in the ETL chain.  The fields contained
     * 		in this group will have no semantics within the ETL process and will be completely
     * 		transparently carried throughout the ETL process.  The user of these custom fields will
     * 		have to write queries against the ETL database
     * 		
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
