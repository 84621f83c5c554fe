package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java-Klasse für TitleFieldTypes complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TitleFieldTypes", propOrder = {
    
})
public class TitleFieldTypes {

    // Binding is on the fields, not the accessors. Each field's @XmlElement name is the exact
    // element name that is read and written. Those names start with a capital letter while the
    // fields do not, so removing a name attribute would bind the lower-case field name and the
    // element would stop matching. The class's empty propOrder lets these children appear in any
    // order, each at most once.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    // AssetName and Name are separate elements with separate fields. Setting one never fills the
    // other.
    @XmlElement(name = "AssetName")
    protected String assetName;
    // All String fields here hold the element text as given. No allowed set of values, length or
    // format is checked in this class.
    @XmlElement(name = "Name")
    protected String name;
    @XmlElement(name = "Verb")
    protected String verb;
    // The field is isan, but its accessors are getISAN and setISAN. Renaming the accessors does
    // not change the XML, because binding goes through the field. The same holds for ISCI, OSVOD,
    // TSTV and TV.
    @XmlElement(name = "ISAN")
    protected String isan;
    // BigInteger holds any integer the element carries, so a large value cannot overflow while
    // stored. Null means the element was absent. No sign or range is checked here.
    @XmlElement(name = "PropagationPriority")
    protected BigInteger propagationPriority;
    // The Boolean wrapper allows three states: true, false, and null for an absent element.
    // AutoImport, AutoDeploy, AutoDelete, RdpApp, RulesApplied and EncryptionRequired all follow
    // this rule. Absent is not the same as false.
    @XmlElement(name = "AutoImport")
    protected Boolean autoImport;
    @XmlElement(name = "AutoDeploy")
    protected Boolean autoDeploy;
    @XmlElement(name = "AutoDelete")
    protected Boolean autoDelete;
    // The ContentType element is a plain String. The class named ContentType is bound to the
    // Content element further down. The two share a name but carry unrelated data.
    @XmlElement(name = "ContentType")
    protected String contentType;
    @XmlElement(name = "DeviceRestrictionProfileId")
    protected String deviceRestrictionProfileId;
    @XmlElement(name = "PolicyProfileId")
    protected String policyProfileId;
    @XmlElement(name = "RdpApp")
    protected Boolean rdpApp;
    @XmlElement(name = "RulesApplied")
    protected Boolean rulesApplied;
    @XmlElement(name = "ShowType")
    protected String showType;
    @XmlElement(name = "SongTitle")
    protected String songTitle;
    @XmlElement(name = "TitleArtist")
    protected String titleArtist;
    @XmlElement(name = "Flags")
    protected FlagsType flags;
    // Keyword is one String. It is a separate element from ContentKeywords, which holds a
    // ContentKeywordsType.
    @XmlElement(name = "Keyword")
    protected String keyword;
    @XmlElement(name = "ResultFilter")
    protected String resultFilter;
    @XmlElement(name = "TargetingProfileId")
    protected String targetingProfileId;
    @XmlElement(name = "AdId")
    protected String adId;
    @XmlElement(name = "ISCI")
    protected String isci;
    @XmlElement(name = "TermsType")
    protected String termsType;
    @XmlElement(name = "EncryptionRequired")
    protected Boolean encryptionRequired;
    // From here on most children are nested complex types held by reference. Nothing is copied on
    // get or set, so a change made through a returned object shows up in this object and in its
    // marshalled output.
    @XmlElement(name = "ApplicationInfo")
    protected ApplicationInfoType applicationInfo;
    @XmlElement(name = "Awards")
    protected AwardsType awards;
    @XmlElement(name = "BillingInfo")
    protected BillingInfoType billingInfo;
    @XmlElement(name = "BoxOffice")
    protected BoxOfficeType boxOffice;
    @XmlElement(name = "Caption")
    protected CaptionType caption;
    @XmlElement(name = "Categorization")
    protected CategorizationType categorization;
    // Categorization, CategoryTheme and Categories are three distinct elements with three distinct
    // types. Filling one leaves the others null.
    @XmlElement(name = "CategoryTheme")
    protected CategoryThemeType categoryTheme;
    // The Content element is bound to the ContentType class. getContentType, by contrast, returns
    // the String from the ContentType element.
    @XmlElement(name = "Content")
    protected ContentType content;
    @XmlElement(name = "Copyright")
    protected CopyrightType copyright;
    @XmlElement(name = "CreationInfo")
    protected CreationInfoType creationInfo;
    @XmlElement(name = "Distributor")
    protected DistributorType distributor;
    @XmlElement(name = "Description")
    protected DescriptionType description;
    @XmlElement(name = "Duration")
    protected DurationType duration;
    @XmlElement(name = "Episode")
    protected EpisodeType episode;
    @XmlElement(name = "Identifier")
    protected IdentifierType identifier;
    @XmlElement(name = "Locator")
    protected LocatorType locator;
    @XmlElement(name = "OSVOD")
    protected OSVODType osvod;
    @XmlElement(name = "ProductInfo")
    protected ProductInfoType productInfo;
    @XmlElement(name = "ProviderInfo")
    protected ProviderInfoType providerInfo;
    @XmlElement(name = "ProviderQAContact")
    protected ProviderQAContactType providerQAContact;
    @XmlElement(name = "Rating")
    protected RatingType rating;
    @XmlElement(name = "ResourceReference")
    protected ResourceReferenceType resourceReference;
    // Review (a single ReviewType) and Reviews (a ReviewsType) are two distinct elements. A
    // document may carry either or both, and each is read into its own field.
    @XmlElement(name = "Review")
    protected ReviewType review;
    @XmlElement(name = "Rights")
    protected RightsType rights;
    @XmlElement(name = "Rules")
    protected RulesType rules;
    @XmlElement(name = "Summary")
    protected SummaryType summary;
    @XmlElement(name = "TermsDescription")
    protected TermsDescriptionType termsDescription;
    @XmlElement(name = "TermsExt")
    protected TermsExtType termsExt;
    // TitleType extends AbstractTitleType and declares no members of its own. Every Title child
    // therefore comes from the parent type.
    @XmlElement(name = "Title")
    protected TitleType title;
    @XmlElement(name = "TrickModeRestrictions")
    protected TrickModeRestrictionsType trickModeRestrictions;
    @XmlElement(name = "TSTV")
    protected TSTVType tstv;
    @XmlElement(name = "TV")
    protected TVType tv;
    @XmlElement(name = "TvId")
    protected TvIdType tvId;
    // VersionType is also the type of ToolType's Version element. A change to VersionType alters
    // both places.
    @XmlElement(name = "Version")
    protected VersionType version;
    @XmlElement(name = "Receiver")
    protected ReceiverType receiver;
    @XmlElement(name = "Categories")
    protected CategoriesType categories;
    // The class name Labels has no Type suffix, and neither does Windows below. Both are used here
    // as they stand. CulturedLabels is a separate element with its own type.
    @XmlElement(name = "Labels")
    protected Labels labels;
    @XmlElement(name = "CulturedLabels")
    protected CulturedLabelsType culturedLabels;
    @XmlElement(name = "Chapters")
    protected ChaptersType chapters;
    @XmlElement(name = "ExternalIdentifiers")
    protected ExternalIdentifiersType externalIdentifiers;
    @XmlElement(name = "ExternalProvider")
    protected ExternalProviderType externalProvider;
    @XmlElement(name = "Genres")
    protected GenresType genres;
    @XmlElement(name = "ContentKeywords")
    protected ContentKeywordsType contentKeywords;
    @XmlElement(name = "Languages")
    protected LanguagesType languages;
    @XmlElement(name = "ContentMoods")
    protected ContentMoodsType contentMoods;
    @XmlElement(name = "ContentClassificationTypes")
    protected ContentClassificationTypesType contentClassificationTypes;
    @XmlElement(name = "Publications")
    protected PublicationsType publications;
    @XmlElement(name = "Sources")
    protected SourcesType sources;
    @XmlElement(name = "ContentThemes")
    protected ContentThemesType contentThemes;
    @XmlElement(name = "ContentTones")
    protected ContentTonesType contentTones;
    @XmlElement(name = "Reviews")
    protected ReviewsType reviews;
    @XmlElement(name = "Windows")
    protected Windows windows;
    @XmlElement(name = "MediaFirst")
    protected MediaFirstType mediaFirst;
    @XmlElement(name = "LiveEvent")
    protected LiveEventType liveEvent;
    @XmlElement(name = "Production")
    protected ProductionType production;
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;
    // The element name contains a hyphen and an underscore, which no Java identifier can hold. The
    // field name customFieldsCL11 therefore differs from it, and only this annotation ties the two
    // together. The field shares CustomFieldsType with CustomFields, but each element is stored in
    // its own field, so setting one does not affect the other.
    @XmlElement(name = "CustomFields-CL1_1")
    protected CustomFieldsType customFieldsCL11;
    @XmlElement(name = "Advertisements")
    protected AdvertisementsType advertisements;

    /**
     * Ruft den Wert der assetClass-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssetClass() {
        // Returns null when the element was absent. No default is supplied by any getter in this
        // class.
        return assetClass;
    }

    /**
     * Legt den Wert der assetClass-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssetClass(String value) {
        // Stores the value as given, with no check against the schema. Passing null clears the
        // field, and the element is then left out when marshalling.
        this.assetClass = value;
    }

    /**
     * Ruft den Wert der assetName-Eigenschaft ab.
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
     * Legt den Wert der assetName-Eigenschaft fest.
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
     * Ruft den Wert der name-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Legt den Wert der name-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Ruft den Wert der verb-Eigenschaft ab.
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
     * Legt den Wert der verb-Eigenschaft fest.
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
     * Ruft den Wert der isan-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getISAN() {
        // Because the name is all capitals, JavaBeans introspection derives the property name
        // ISAN, not isan. By the same rule, getTV gives TV, while getTvId gives tvId.
        return isan;
    }

    /**
     * Legt den Wert der isan-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setISAN(String value) {
        this.isan = value;
    }

    /**
     * Ruft den Wert der propagationPriority-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getPropagationPriority() {
        // Compare BigInteger values with compareTo or equals, not ==. intValue keeps only the low
        // 32 bits, so 2^32 + 5 would come back as 5.
        return propagationPriority;
    }

    /**
     * Legt den Wert der propagationPriority-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setPropagationPriority(BigInteger value) {
        this.propagationPriority = value;
    }

    /**
     * Ruft den Wert der autoImport-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAutoImport() {
        // May return null. Writing if (t.isAutoImport()) unboxes and throws NullPointerException
        // when the element is absent. Boolean.TRUE.equals(...) treats absent as false.
        return autoImport;
    }

    /**
     * Legt den Wert der autoImport-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAutoImport(Boolean value) {
        this.autoImport = value;
    }

    /**
     * Ruft den Wert der autoDeploy-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAutoDeploy() {
        // Null when AutoDeploy was absent. Unboxing it directly throws NullPointerException.
        return autoDeploy;
    }

    /**
     * Legt den Wert der autoDeploy-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAutoDeploy(Boolean value) {
        this.autoDeploy = value;
    }

    /**
     * Ruft den Wert der autoDelete-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isAutoDelete() {
        // Null when AutoDelete was absent. Unboxing it directly throws NullPointerException.
        return autoDelete;
    }

    /**
     * Legt den Wert der autoDelete-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setAutoDelete(Boolean value) {
        this.autoDelete = value;
    }

    /**
     * Ruft den Wert der contentType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContentType() {
        // Returns the String text of the ContentType element. It does not return the ContentType
        // object held by getContent.
        return contentType;
    }

    /**
     * Legt den Wert der contentType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContentType(String value) {
        this.contentType = value;
    }

    /**
     * Ruft den Wert der deviceRestrictionProfileId-Eigenschaft ab.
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
     * Legt den Wert der deviceRestrictionProfileId-Eigenschaft fest.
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
     * Ruft den Wert der policyProfileId-Eigenschaft ab.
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
     * Legt den Wert der policyProfileId-Eigenschaft fest.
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
     * Ruft den Wert der rdpApp-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRdpApp() {
        // Null when RdpApp was absent. Unboxing it directly throws NullPointerException.
        return rdpApp;
    }

    /**
     * Legt den Wert der rdpApp-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRdpApp(Boolean value) {
        this.rdpApp = value;
    }

    /**
     * Ruft den Wert der rulesApplied-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isRulesApplied() {
        // Null when RulesApplied was absent. Unboxing it directly throws NullPointerException.
        return rulesApplied;
    }

    /**
     * Legt den Wert der rulesApplied-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRulesApplied(Boolean value) {
        this.rulesApplied = value;
    }

    /**
     * Ruft den Wert der showType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getShowType() {
        return showType;
    }

    /**
     * Legt den Wert der showType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setShowType(String value) {
        this.showType = value;
    }

    /**
     * Ruft den Wert der songTitle-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSongTitle() {
        return songTitle;
    }

    /**
     * Legt den Wert der songTitle-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSongTitle(String value) {
        this.songTitle = value;
    }

    /**
     * Ruft den Wert der titleArtist-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTitleArtist() {
        return titleArtist;
    }

    /**
     * Legt den Wert der titleArtist-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTitleArtist(String value) {
        this.titleArtist = value;
    }

    /**
     * Ruft den Wert der flags-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link FlagsType }
     *     
     */
    public FlagsType getFlags() {
        // Returns the held FlagsType itself, not a copy. Edits made through it change this object.
        return flags;
    }

    /**
     * Legt den Wert der flags-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link FlagsType }
     *     
     */
    public void setFlags(FlagsType value) {
        this.flags = value;
    }

    /**
     * Ruft den Wert der keyword-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * Legt den Wert der keyword-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKeyword(String value) {
        this.keyword = value;
    }

    /**
     * Ruft den Wert der resultFilter-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResultFilter() {
        return resultFilter;
    }

    /**
     * Legt den Wert der resultFilter-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResultFilter(String value) {
        this.resultFilter = value;
    }

    /**
     * Ruft den Wert der targetingProfileId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetingProfileId() {
        return targetingProfileId;
    }

    /**
     * Legt den Wert der targetingProfileId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetingProfileId(String value) {
        this.targetingProfileId = value;
    }

    /**
     * Ruft den Wert der adId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAdId() {
        return adId;
    }

    /**
     * Legt den Wert der adId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAdId(String value) {
        this.adId = value;
    }

    /**
     * Ruft den Wert der isci-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getISCI() {
        // The all-capitals name gives the JavaBeans property ISCI, the same rule as for getISAN.
        return isci;
    }

    /**
     * Legt den Wert der isci-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setISCI(String value) {
        this.isci = value;
    }

    /**
     * Ruft den Wert der termsType-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTermsType() {
        return termsType;
    }

    /**
     * Legt den Wert der termsType-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTermsType(String value) {
        this.termsType = value;
    }

    /**
     * Ruft den Wert der encryptionRequired-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isEncryptionRequired() {
        // Null when EncryptionRequired was absent. Code that must decide on encryption needs to
        // choose what null means before unboxing.
        return encryptionRequired;
    }

    /**
     * Legt den Wert der encryptionRequired-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEncryptionRequired(Boolean value) {
        this.encryptionRequired = value;
    }

    /**
     * Ruft den Wert der applicationInfo-Eigenschaft ab.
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
     * Legt den Wert der applicationInfo-Eigenschaft fest.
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
     * Ruft den Wert der awards-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AwardsType }
     *     
     */
    public AwardsType getAwards() {
        return awards;
    }

    /**
     * Legt den Wert der awards-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AwardsType }
     *     
     */
    public void setAwards(AwardsType value) {
        this.awards = value;
    }

    /**
     * Ruft den Wert der billingInfo-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BillingInfoType }
     *     
     */
    public BillingInfoType getBillingInfo() {
        return billingInfo;
    }

    /**
     * Legt den Wert der billingInfo-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BillingInfoType }
     *     
     */
    public void setBillingInfo(BillingInfoType value) {
        this.billingInfo = value;
    }

    /**
     * Ruft den Wert der boxOffice-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link BoxOfficeType }
     *     
     */
    public BoxOfficeType getBoxOffice() {
        return boxOffice;
    }

    /**
     * Legt den Wert der boxOffice-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link BoxOfficeType }
     *     
     */
    public void setBoxOffice(BoxOfficeType value) {
        this.boxOffice = value;
    }

    /**
     * Ruft den Wert der caption-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link CaptionType }
     *     
     */
    public CaptionType getCaption() {
        return caption;
    }

    /**
     * Legt den Wert der caption-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link CaptionType }
     *     
     */
    public void setCaption(CaptionType value) {
        this.caption = value;
    }

    /**
     * Ruft den Wert der categorization-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link CategorizationType }
     *     
     */
    public CategorizationType getCategorization() {
        return categorization;
    }

    /**
     * Legt den Wert der categorization-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link CategorizationType }
     *     
     */
    public void setCategorization(CategorizationType value) {
        this.categorization = value;
    }

    /**
     * Ruft den Wert der categoryTheme-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link CategoryThemeType }
     *     
     */
    public CategoryThemeType getCategoryTheme() {
        return categoryTheme;
    }

    /**
     * Legt den Wert der categoryTheme-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link CategoryThemeType }
     *     
     */
    public void setCategoryTheme(CategoryThemeType value) {
        this.categoryTheme = value;
    }

    /**
     * Ruft den Wert der content-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ContentType }
     *     
     */
    public ContentType getContent() {
        // Returns the object bound to the Content element. The ContentType element's text comes
        // from getContentType instead.
        return content;
    }

    /**
     * Legt den Wert der content-Eigenschaft fest.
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
     * Ruft den Wert der copyright-Eigenschaft ab.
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
     * Legt den Wert der copyright-Eigenschaft fest.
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
     * Ruft den Wert der creationInfo-Eigenschaft ab.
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
     * Legt den Wert der creationInfo-Eigenschaft fest.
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
     * Ruft den Wert der distributor-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link DistributorType }
     *     
     */
    public DistributorType getDistributor() {
        return distributor;
    }

    /**
     * Legt den Wert der distributor-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link DistributorType }
     *     
     */
    public void setDistributor(DistributorType value) {
        this.distributor = value;
    }

    /**
     * Ruft den Wert der description-Eigenschaft ab.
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
     * Legt den Wert der description-Eigenschaft fest.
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
     * Ruft den Wert der duration-Eigenschaft ab.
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
     * Legt den Wert der duration-Eigenschaft fest.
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
     * Ruft den Wert der episode-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link EpisodeType }
     *     
     */
    public EpisodeType getEpisode() {
        return episode;
    }

    /**
     * Legt den Wert der episode-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link EpisodeType }
     *     
     */
    public void setEpisode(EpisodeType value) {
        this.episode = value;
    }

    /**
     * Ruft den Wert der identifier-Eigenschaft ab.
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
     * Legt den Wert der identifier-Eigenschaft fest.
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
     * Ruft den Wert der locator-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link LocatorType }
     *     
     */
    public LocatorType getLocator() {
        return locator;
    }

    /**
     * Legt den Wert der locator-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link LocatorType }
     *     
     */
    public void setLocator(LocatorType value) {
        this.locator = value;
    }

    /**
     * Ruft den Wert der osvod-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link OSVODType }
     *     
     */
    public OSVODType getOSVOD() {
        // The all-capitals name gives the JavaBeans property OSVOD.
        return osvod;
    }

    /**
     * Legt den Wert der osvod-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link OSVODType }
     *     
     */
    public void setOSVOD(OSVODType value) {
        this.osvod = value;
    }

    /**
     * Ruft den Wert der productInfo-Eigenschaft ab.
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
     * Legt den Wert der productInfo-Eigenschaft fest.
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
     * Ruft den Wert der providerInfo-Eigenschaft ab.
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
     * Legt den Wert der providerInfo-Eigenschaft fest.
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
     * Ruft den Wert der providerQAContact-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ProviderQAContactType }
     *     
     */
    public ProviderQAContactType getProviderQAContact() {
        return providerQAContact;
    }

    /**
     * Legt den Wert der providerQAContact-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ProviderQAContactType }
     *     
     */
    public void setProviderQAContact(ProviderQAContactType value) {
        this.providerQAContact = value;
    }

    /**
     * Ruft den Wert der rating-Eigenschaft ab.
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
     * Legt den Wert der rating-Eigenschaft fest.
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
     * Ruft den Wert der resourceReference-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ResourceReferenceType }
     *     
     */
    public ResourceReferenceType getResourceReference() {
        return resourceReference;
    }

    /**
     * Legt den Wert der resourceReference-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ResourceReferenceType }
     *     
     */
    public void setResourceReference(ResourceReferenceType value) {
        this.resourceReference = value;
    }

    /**
     * Ruft den Wert der review-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ReviewType }
     *     
     */
    public ReviewType getReview() {
        // Returns only the singular Review element. The Reviews element is read through
        // getReviews.
        return review;
    }

    /**
     * Legt den Wert der review-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ReviewType }
     *     
     */
    public void setReview(ReviewType value) {
        this.review = value;
    }

    /**
     * Ruft den Wert der rights-Eigenschaft ab.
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
     * Legt den Wert der rights-Eigenschaft fest.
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
     * Ruft den Wert der rules-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link RulesType }
     *     
     */
    public RulesType getRules() {
        return rules;
    }

    /**
     * Legt den Wert der rules-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link RulesType }
     *     
     */
    public void setRules(RulesType value) {
        this.rules = value;
    }

    /**
     * Ruft den Wert der summary-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link SummaryType }
     *     
     */
    public SummaryType getSummary() {
        return summary;
    }

    /**
     * Legt den Wert der summary-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link SummaryType }
     *     
     */
    public void setSummary(SummaryType value) {
        this.summary = value;
    }

    /**
     * Ruft den Wert der termsDescription-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link TermsDescriptionType }
     *     
     */
    public TermsDescriptionType getTermsDescription() {
        return termsDescription;
    }

    /**
     * Legt den Wert der termsDescription-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link TermsDescriptionType }
     *     
     */
    public void setTermsDescription(TermsDescriptionType value) {
        this.termsDescription = value;
    }

    /**
     * Ruft den Wert der termsExt-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link TermsExtType }
     *     
     */
    public TermsExtType getTermsExt() {
        return termsExt;
    }

    /**
     * Legt den Wert der termsExt-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link TermsExtType }
     *     
     */
    public void setTermsExt(TermsExtType value) {
        this.termsExt = value;
    }

    /**
     * Ruft den Wert der title-Eigenschaft ab.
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
     * Legt den Wert der title-Eigenschaft fest.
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
     * Ruft den Wert der trickModeRestrictions-Eigenschaft ab.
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
     * Legt den Wert der trickModeRestrictions-Eigenschaft fest.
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
     * Ruft den Wert der tstv-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link TSTVType }
     *     
     */
    public TSTVType getTSTV() {
        // The all-capitals name gives the JavaBeans property TSTV.
        return tstv;
    }

    /**
     * Legt den Wert der tstv-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link TSTVType }
     *     
     */
    public void setTSTV(TSTVType value) {
        this.tstv = value;
    }

    /**
     * Ruft den Wert der tv-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link TVType }
     *     
     */
    public TVType getTV() {
        // The all-capitals name gives the JavaBeans property TV.
        return tv;
    }

    /**
     * Legt den Wert der tv-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link TVType }
     *     
     */
    public void setTV(TVType value) {
        this.tv = value;
    }

    /**
     * Ruft den Wert der tvId-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link TvIdType }
     *     
     */
    public TvIdType getTvId() {
        return tvId;
    }

    /**
     * Legt den Wert der tvId-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link TvIdType }
     *     
     */
    public void setTvId(TvIdType value) {
        this.tvId = value;
    }

    /**
     * Ruft den Wert der version-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link VersionType }
     *     
     */
    public VersionType getVersion() {
        // Returns the shared VersionType instance, not a copy. It is the same type used by
        // ToolType.getVersion.
        return version;
    }

    /**
     * Legt den Wert der version-Eigenschaft fest.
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
     * Ruft den Wert der receiver-Eigenschaft ab.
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
     * Legt den Wert der receiver-Eigenschaft fest.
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
     * Ruft den Wert der categories-Eigenschaft ab.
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
     * Legt den Wert der categories-Eigenschaft fest.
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
     * Ruft den Wert der labels-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Labels }
     *     
     */
    public Labels getLabels() {
        return labels;
    }

    /**
     * Legt den Wert der labels-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Labels }
     *     
     */
    public void setLabels(Labels value) {
        this.labels = value;
    }

    /**
     * Ruft den Wert der culturedLabels-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link CulturedLabelsType }
     *     
     */
    public CulturedLabelsType getCulturedLabels() {
        return culturedLabels;
    }

    /**
     * Legt den Wert der culturedLabels-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link CulturedLabelsType }
     *     
     */
    public void setCulturedLabels(CulturedLabelsType value) {
        this.culturedLabels = value;
    }

    /**
     * Ruft den Wert der chapters-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ChaptersType }
     *     
     */
    public ChaptersType getChapters() {
        return chapters;
    }

    /**
     * Legt den Wert der chapters-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ChaptersType }
     *     
     */
    public void setChapters(ChaptersType value) {
        this.chapters = value;
    }

    /**
     * Ruft den Wert der externalIdentifiers-Eigenschaft ab.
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
     * Legt den Wert der externalIdentifiers-Eigenschaft fest.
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
     * Ruft den Wert der externalProvider-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ExternalProviderType }
     *     
     */
    public ExternalProviderType getExternalProvider() {
        return externalProvider;
    }

    /**
     * Legt den Wert der externalProvider-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ExternalProviderType }
     *     
     */
    public void setExternalProvider(ExternalProviderType value) {
        this.externalProvider = value;
    }

    /**
     * Ruft den Wert der genres-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link GenresType }
     *     
     */
    public GenresType getGenres() {
        return genres;
    }

    /**
     * Legt den Wert der genres-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link GenresType }
     *     
     */
    public void setGenres(GenresType value) {
        this.genres = value;
    }

    /**
     * Ruft den Wert der contentKeywords-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ContentKeywordsType }
     *     
     */
    public ContentKeywordsType getContentKeywords() {
        return contentKeywords;
    }

    /**
     * Legt den Wert der contentKeywords-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ContentKeywordsType }
     *     
     */
    public void setContentKeywords(ContentKeywordsType value) {
        this.contentKeywords = value;
    }

    /**
     * Ruft den Wert der languages-Eigenschaft ab.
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
     * Legt den Wert der languages-Eigenschaft fest.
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
     * Ruft den Wert der contentMoods-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ContentMoodsType }
     *     
     */
    public ContentMoodsType getContentMoods() {
        return contentMoods;
    }

    /**
     * Legt den Wert der contentMoods-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ContentMoodsType }
     *     
     */
    public void setContentMoods(ContentMoodsType value) {
        this.contentMoods = value;
    }

    /**
     * Ruft den Wert der contentClassificationTypes-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ContentClassificationTypesType }
     *     
     */
    public ContentClassificationTypesType getContentClassificationTypes() {
        return contentClassificationTypes;
    }

    /**
     * Legt den Wert der contentClassificationTypes-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ContentClassificationTypesType }
     *     
     */
    public void setContentClassificationTypes(ContentClassificationTypesType value) {
        this.contentClassificationTypes = value;
    }

    /**
     * Ruft den Wert der publications-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link PublicationsType }
     *     
     */
    public PublicationsType getPublications() {
        return publications;
    }

    /**
     * Legt den Wert der publications-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link PublicationsType }
     *     
     */
    public void setPublications(PublicationsType value) {
        this.publications = value;
    }

    /**
     * Ruft den Wert der sources-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link SourcesType }
     *     
     */
    public SourcesType getSources() {
        return sources;
    }

    /**
     * Legt den Wert der sources-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link SourcesType }
     *     
     */
    public void setSources(SourcesType value) {
        this.sources = value;
    }

    /**
     * Ruft den Wert der contentThemes-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ContentThemesType }
     *     
     */
    public ContentThemesType getContentThemes() {
        return contentThemes;
    }

    /**
     * Legt den Wert der contentThemes-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ContentThemesType }
     *     
     */
    public void setContentThemes(ContentThemesType value) {
        this.contentThemes = value;
    }

    /**
     * Ruft den Wert der contentTones-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ContentTonesType }
     *     
     */
    public ContentTonesType getContentTones() {
        return contentTones;
    }

    /**
     * Legt den Wert der contentTones-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ContentTonesType }
     *     
     */
    public void setContentTones(ContentTonesType value) {
        this.contentTones = value;
    }

    /**
     * Ruft den Wert der reviews-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ReviewsType }
     *     
     */
    public ReviewsType getReviews() {
        return reviews;
    }

    /**
     * Legt den Wert der reviews-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ReviewsType }
     *     
     */
    public void setReviews(ReviewsType value) {
        this.reviews = value;
    }

    /**
     * Ruft den Wert der windows-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link Windows }
     *     
     */
    public Windows getWindows() {
        return windows;
    }

    /**
     * Legt den Wert der windows-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link Windows }
     *     
     */
    public void setWindows(Windows value) {
        this.windows = value;
    }

    /**
     * Ruft den Wert der mediaFirst-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link MediaFirstType }
     *     
     */
    public MediaFirstType getMediaFirst() {
        return mediaFirst;
    }

    /**
     * Legt den Wert der mediaFirst-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link MediaFirstType }
     *     
     */
    public void setMediaFirst(MediaFirstType value) {
        this.mediaFirst = value;
    }

    /**
     * Ruft den Wert der liveEvent-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link LiveEventType }
     *     
     */
    public LiveEventType getLiveEvent() {
        return liveEvent;
    }

    /**
     * Legt den Wert der liveEvent-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link LiveEventType }
     *     
     */
    public void setLiveEvent(LiveEventType value) {
        this.liveEvent = value;
    }

    /**
     * Ruft den Wert der production-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link ProductionType }
     *     
     */
    public ProductionType getProduction() {
        return production;
    }

    /**
     * Legt den Wert der production-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link ProductionType }
     *     
     */
    public void setProduction(ProductionType value) {
        this.production = value;
    }

    /**
     * Ruft den Wert der customFields-Eigenschaft ab.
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
     * Legt den Wert der customFields-Eigenschaft fest.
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
     * Ruft den Wert der customFieldsCL11-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link CustomFieldsType }
     *     
     */
    public CustomFieldsType getCustomFieldsCL11() {
        // Reads the CustomFields-CL1_1 element, not CustomFields. Both return CustomFieldsType, so
        // the type alone does not show which element a value came from.
        return customFieldsCL11;
    }

    /**
     * Legt den Wert der customFieldsCL11-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link CustomFieldsType }
     *     
     */
    public void setCustomFieldsCL11(CustomFieldsType value) {
        // Setting this field leaves customFields unchanged. The two elements are marshalled
        // independently.
        this.customFieldsCL11 = value;
    }

    /**
     * Ruft den Wert der advertisements-Eigenschaft ab.
     * 
     * @return
     *     possible object is
     *     {@link AdvertisementsType }
     *     
     */
    public AdvertisementsType getAdvertisements() {
        return advertisements;
    }

    /**
     * Legt den Wert der advertisements-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link AdvertisementsType }
     *     
     */
    public void setAdvertisements(AdvertisementsType value) {
        this.advertisements = value;
    }

}
