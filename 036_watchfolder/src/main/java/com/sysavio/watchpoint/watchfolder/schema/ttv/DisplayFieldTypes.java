/*
 * Collects the metadata fields of a display entry for JAXB, each bound to one optional child
 * element. There are twelve simple values (nine strings, a BigInteger priority and three Boolean
 * flags) and many nested complex types. Every getter returns the stored value or reference and
 * every setter replaces it, with no checks or side effects. Two fields share the CustomFieldsType
 * type but bind to different element names. DisplayType holds one instance of this class as its
 * Fields element.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access means JAXB takes the XML names from the field annotations: renaming an accessor
 * never changes the XML, while editing an element string does. The empty propOrder leaves the
 * children unordered, so an input may list them in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisplayFieldTypes", propOrder = {

})
public class DisplayFieldTypes {

    // The plain string elements up to TitleArtist take any text. This class applies no value list
    // to AssetClass, Verb or ShowType, so whatever is read is stored and written back unchanged.
    @XmlElement(name = "AssetClass")
    protected String assetClass;
    @XmlElement(name = "AssetName")
    protected String assetName;
    @XmlElement(name = "Verb")
    protected String verb;
    @XmlElement(name = "ISAN")
    protected String isan;
    @XmlElement(name = "Keyword")
    protected String keyword;
    // BigInteger keeps the priority at any size, and null (element not given) stays distinct from
    // zero.
    @XmlElement(name = "PropagationPriority")
    protected BigInteger propagationPriority;
    // The three Auto flags are Boolean wrappers with three states: true, false, and null for an
    // absent element, which marshalling leaves out.
    @XmlElement(name = "AutoImport")
    protected Boolean autoImport;
    @XmlElement(name = "AutoDeploy")
    protected Boolean autoDeploy;
    @XmlElement(name = "AutoDelete")
    protected Boolean autoDelete;
    @XmlElement(name = "ShowType")
    protected String showType;
    @XmlElement(name = "SongTitle")
    protected String songTitle;
    @XmlElement(name = "TitleArtist")
    protected String titleArtist;
    // From here on, each field holds a separately bound complex type. The setters store the
    // reference, so one instance handed to two holders is written out under each of them.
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
    @XmlElement(name = "Content")
    protected ContentType content;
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
    @XmlElement(name = "Rights")
    protected RightsType rights;
    @XmlElement(name = "Summary")
    protected SummaryType summary;
    @XmlElement(name = "Title")
    protected TitleType title;
    @XmlElement(name = "TSTV")
    protected TSTVType tstv;
    @XmlElement(name = "TvId")
    protected TvIdType tvId;
    @XmlElement(name = "Version")
    protected VersionType version;
    @XmlElement(name = "Receiver")
    protected ReceiverType receiver;
    // Plural-named fields such as Categories, Chapters and Genres hold a wrapper object for their
    // elements; this class stores only the wrapper, not the individual items.
    @XmlElement(name = "Categories")
    protected CategoriesType categories;
    @XmlElement(name = "Chapters")
    protected ChaptersType chapters;
    @XmlElement(name = "ExternalIdentifiers")
    protected ExternalIdentifiersType externalIdentifiers;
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
    @XmlElement(name = "MediaFirst")
    protected MediaFirstType mediaFirst;
    @XmlElement(name = "TermsDescription")
    protected TermsDescriptionType termsDescription;
    // Both custom-field holders share one type, and JAXB tells them apart only by element name.
    // Entries read under CustomFields stay in this field and are never merged with those under
    // CustomFields-CL1_1.
    @XmlElement(name = "CustomFields")
    protected CustomFieldsType customFields;
    // The element name contains characters a Java identifier can't hold, so the field and its
    // accessors use a different spelling; the XML name exists only in this annotation.
    @XmlElement(name = "CustomFields-CL1_1")
    protected CustomFieldsType customFieldsCL11;

    // The accessor pairs below all follow one pattern: the getter returns the field as stored, and
    // the setter overwrites it, null included. A null field is left out when the object is
    // marshalled.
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

    // The method spelling ISAN differs from the field name isan. With field access, JAXB ignores
    // method names, so the mismatch has no effect on binding.
    public String getISAN() {
        return isan;
    }

    public void setISAN(String value) {
        this.isan = value;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String value) {
        this.keyword = value;
    }

    public BigInteger getPropagationPriority() {
        return propagationPriority;
    }

    public void setPropagationPriority(BigInteger value) {
        this.propagationPriority = value;
    }

    // Testing this result directly in an if unboxes it and throws NullPointerException when
    // AutoImport was absent. Boolean.TRUE.equals(isAutoImport()) gives false for both false and
    // null.
    public Boolean isAutoImport() {
        return autoImport;
    }

    public void setAutoImport(Boolean value) {
        this.autoImport = value;
    }

    // Same three-state wrapper as AutoImport: null when the AutoDeploy element was absent.
    public Boolean isAutoDeploy() {
        return autoDeploy;
    }

    public void setAutoDeploy(Boolean value) {
        this.autoDeploy = value;
    }

    // Same three-state wrapper: null when the AutoDelete element was absent.
    public Boolean isAutoDelete() {
        return autoDelete;
    }

    public void setAutoDelete(Boolean value) {
        this.autoDelete = value;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String value) {
        this.showType = value;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public void setSongTitle(String value) {
        this.songTitle = value;
    }

    public String getTitleArtist() {
        return titleArtist;
    }

    public void setTitleArtist(String value) {
        this.titleArtist = value;
    }

    // Returns the stored reference, not a copy, so edits made to the returned object change what
    // this instance marshals.
    public ApplicationInfoType getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfoType value) {
        this.applicationInfo = value;
    }

    public AwardsType getAwards() {
        return awards;
    }

    public void setAwards(AwardsType value) {
        this.awards = value;
    }

    public BillingInfoType getBillingInfo() {
        return billingInfo;
    }

    public void setBillingInfo(BillingInfoType value) {
        this.billingInfo = value;
    }

    public BoxOfficeType getBoxOffice() {
        return boxOffice;
    }

    public void setBoxOffice(BoxOfficeType value) {
        this.boxOffice = value;
    }

    public CaptionType getCaption() {
        return caption;
    }

    public void setCaption(CaptionType value) {
        this.caption = value;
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

    public DistributorType getDistributor() {
        return distributor;
    }

    public void setDistributor(DistributorType value) {
        this.distributor = value;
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

    public EpisodeType getEpisode() {
        return episode;
    }

    public void setEpisode(EpisodeType value) {
        this.episode = value;
    }

    public IdentifierType getIdentifier() {
        return identifier;
    }

    public void setIdentifier(IdentifierType value) {
        this.identifier = value;
    }

    // Upper-case method spelling over the lowercase field osvod; binding uses the field annotation
    // only.
    public OSVODType getOSVOD() {
        return osvod;
    }

    public void setOSVOD(OSVODType value) {
        this.osvod = value;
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

    public ProviderQAContactType getProviderQAContact() {
        return providerQAContact;
    }

    public void setProviderQAContact(ProviderQAContactType value) {
        this.providerQAContact = value;
    }

    public RatingType getRating() {
        return rating;
    }

    public void setRating(RatingType value) {
        this.rating = value;
    }

    public RightsType getRights() {
        return rights;
    }

    public void setRights(RightsType value) {
        this.rights = value;
    }

    public SummaryType getSummary() {
        return summary;
    }

    public void setSummary(SummaryType value) {
        this.summary = value;
    }

    public TitleType getTitle() {
        return title;
    }

    public void setTitle(TitleType value) {
        this.title = value;
    }

    // As with OSVOD, the method spelling differs from the field tstv without affecting binding.
    public TSTVType getTSTV() {
        return tstv;
    }

    public void setTSTV(TSTVType value) {
        this.tstv = value;
    }

    public TvIdType getTvId() {
        return tvId;
    }

    public void setTvId(TvIdType value) {
        this.tvId = value;
    }

    public VersionType getVersion() {
        return version;
    }

    public void setVersion(VersionType value) {
        this.version = value;
    }

    public ReceiverType getReceiver() {
        return receiver;
    }

    public void setReceiver(ReceiverType value) {
        this.receiver = value;
    }

    public CategoriesType getCategories() {
        return categories;
    }

    public void setCategories(CategoriesType value) {
        this.categories = value;
    }

    public ChaptersType getChapters() {
        return chapters;
    }

    public void setChapters(ChaptersType value) {
        this.chapters = value;
    }

    public ExternalIdentifiersType getExternalIdentifiers() {
        return externalIdentifiers;
    }

    public void setExternalIdentifiers(ExternalIdentifiersType value) {
        this.externalIdentifiers = value;
    }

    public GenresType getGenres() {
        return genres;
    }

    public void setGenres(GenresType value) {
        this.genres = value;
    }

    public ContentKeywordsType getContentKeywords() {
        return contentKeywords;
    }

    public void setContentKeywords(ContentKeywordsType value) {
        this.contentKeywords = value;
    }

    public LanguagesType getLanguages() {
        return languages;
    }

    public void setLanguages(LanguagesType value) {
        this.languages = value;
    }

    public ContentMoodsType getContentMoods() {
        return contentMoods;
    }

    public void setContentMoods(ContentMoodsType value) {
        this.contentMoods = value;
    }

    public ContentClassificationTypesType getContentClassificationTypes() {
        return contentClassificationTypes;
    }

    public void setContentClassificationTypes(
            ContentClassificationTypesType value) {
        this.contentClassificationTypes = value;
    }

    public PublicationsType getPublications() {
        return publications;
    }

    public void setPublications(PublicationsType value) {
        this.publications = value;
    }

    public SourcesType getSources() {
        return sources;
    }

    public void setSources(SourcesType value) {
        this.sources = value;
    }

    public ContentThemesType getContentThemes() {
        return contentThemes;
    }

    public void setContentThemes(ContentThemesType value) {
        this.contentThemes = value;
    }

    public ContentTonesType getContentTones() {
        return contentTones;
    }

    public void setContentTones(ContentTonesType value) {
        this.contentTones = value;
    }

    public ReviewsType getReviews() {
        return reviews;
    }

    public void setReviews(ReviewsType value) {
        this.reviews = value;
    }

    public MediaFirstType getMediaFirst() {
        return mediaFirst;
    }

    public void setMediaFirst(MediaFirstType value) {
        this.mediaFirst = value;
    }

    public TermsDescriptionType getTermsDescription() {
        return termsDescription;
    }

    public void setTermsDescription(TermsDescriptionType value) {
        this.termsDescription = value;
    }

    // Null when no CustomFields element was read; setting null removes it from the output.
    public CustomFieldsType getCustomFields() {
        return customFields;
    }

    public void setCustomFields(CustomFieldsType value) {
        this.customFields = value;
    }

    // Null when no CustomFields-CL1_1 element was read. This holder is independent of
    // getCustomFields, even though both return the same type.
    public CustomFieldsType getCustomFieldsCL11() {
        return customFieldsCL11;
    }

    public void setCustomFieldsCL11(CustomFieldsType value) {
        this.customFieldsCL11 = value;
    }

}
