/*
 * Registers with JAXB the bound classes of this schema package and the element declarations that
 * need a JAXBElement wrapper. Each no-argument create method returns a new, empty-constructed
 * instance of one bound class. When this class is handed to JAXBContext.newInstance, JAXB takes
 * those return types as classes to bind. The six QName constants are built once at class load and
 * shared with the six wrapping methods at the end, which put a value inside a JAXBElement that
 * names its element. Of those, createECMFSpec declares a global ECMFSpec element, and the other
 * five declare child elements scoped to EpisodeType. The class keeps no instance state, so one
 * factory can serve any number of callers.
 */
package com.sysavio.watchpoint.watchfolder.schema.ttv;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Generated JAXB elements
     */
    private final static QName _ECMFSpec_QNAME = new QName("", "ECMFSpec");
    
    private final static QName _EpisodeTypeSeasonFinale_QNAME = new QName("", "SeasonFinale");
    private final static QName _EpisodeTypeIdentifier_QNAME = new QName("", "Identifier");
    private final static QName _EpisodeTypeNumber_QNAME = new QName("", "Number");
    private final static QName _EpisodeTypeSeasonPremier_QNAME = new QName("", "SeasonPremier");
    private final static QName _EpisodeTypeName_QNAME = new QName("", "Name");

    /**
     * Builds the bean carried inside the global ECMFSpec element. Pass it to createECMFSpec when
     * it must be marshalled as a JAXBElement under that element name.
     */
    public ECMFSpecComplexType createECMFSpecComplexType() {
        return new ECMFSpecComplexType();
    }

    /**
     * Like every plain create method here, this calls the no-argument constructor and returns a
     * new object on each call. Nothing is cached or handed to two callers, so changing one result
     * never affects another.
     */
    public RatingValuesType createRatingValuesType() {
        return new RatingValuesType();
    }

    public EncryptedFieldTypes createEncryptedFieldTypes() {
        return new EncryptedFieldTypes();
    }

    public BillingByFormatsType createBillingByFormatsType() {
        return new BillingByFormatsType();
    }

    public CulturedLabelType createCulturedLabelType() {
        return new CulturedLabelType();
    }

    public MarketsType createMarketsType() {
        return new MarketsType();
    }

    public TvIdType createTvIdType() {
        return new TvIdType();
    }

    public GameType createGameType() {
        return new GameType();
    }

    public ExternalIdsType createExternalIdsType() {
        return new ExternalIdsType();
    }

    public CopyrightType createCopyrightType() {
        return new CopyrightType();
    }

    public AuthorizedEquipmentBusinessClassesType createAuthorizedEquipmentBusinessClassesType() {
        return new AuthorizedEquipmentBusinessClassesType();
    }

    public ImageType createImageType() {
        return new ImageType();
    }

    public LogicalClipFieldTypes createLogicalClipFieldTypes() {
        return new LogicalClipFieldTypes();
    }

    /**
     * The returned object holds no list yet. getOfferGroup creates an empty ArrayList on its first
     * call, and strings added to that live list are written as OfferGroup child elements in the
     * order they were added.
     */
    public OfferGroupsType createOfferGroupsType() {
        return new OfferGroupsType();
    }

    public TermsType createTermsType() {
        return new TermsType();
    }

    public SubTitleType createSubTitleType() {
        return new SubTitleType();
    }

    public HssPlayoutsType createHssPlayoutsType() {
        return new HssPlayoutsType();
    }

    public DisplayIndicatorsType createDisplayIndicatorsType() {
        return new DisplayIndicatorsType();
    }

    public AudioFieldTypes createAudioFieldTypes() {
        return new AudioFieldTypes();
    }

    public MediaType createMediaType() {
        return new MediaType();
    }

    public CustomFieldsType createCustomFieldsType() {
        return new CustomFieldsType();
    }

    public EncryptionType createEncryptionType() {
        return new EncryptionType();
    }

    public CategoryPathsType createCategoryPathsType() {
        return new CategoryPathsType();
    }

    public SeriesType createSeriesType() {
        return new SeriesType();
    }

    public ToolType createToolType() {
        return new ToolType();
    }

    public AuthorizedEquipmentCapabilityProfilesType createAuthorizedEquipmentCapabilityProfilesType() {
        return new AuthorizedEquipmentCapabilityProfilesType();
    }

    public CreationInfoType createCreationInfoType() {
        return new CreationInfoType();
    }

    public SubTitleLanguagesType createSubTitleLanguagesType() {
        return new SubTitleLanguagesType();
    }

    public PreEncryptionType createPreEncryptionType() {
        return new PreEncryptionType();
    }

    public PackageUsagesType createPackageUsagesType() {
        return new PackageUsagesType();
    }

    public UnparsableFieldsType createUnparsableFieldsType() {
        return new UnparsableFieldsType();
    }

    public TypesType createTypesType() {
        return new TypesType();
    }

    public StreamLimitsType createStreamLimitsType() {
        return new StreamLimitsType();
    }

    public CategoryType createCategoryType() {
        return new CategoryType();
    }

    public StudioType createStudioType() {
        return new StudioType();
    }

    public CostType createCostType() {
        return new CostType();
    }

    public ChaptersType createChaptersType() {
        return new ChaptersType();
    }

    public PublicationsType createPublicationsType() {
        return new PublicationsType();
    }

    public MovieType createMovieType() {
        return new MovieType();
    }

    public ReviewsType createReviewsType() {
        return new ReviewsType();
    }

    public MarketExtType createMarketExtType() {
        return new MarketExtType();
    }

    public EventScheduleType createEventScheduleType() {
        return new EventScheduleType();
    }

    public GeoblockingsType createGeoblockingsType() {
        return new GeoblockingsType();
    }

    public CmafPlayoutType createCmafPlayoutType() {
        return new CmafPlayoutType();
    }

    public AwardsType createAwardsType() {
        return new AwardsType();
    }

    public ESNIType createESNIType() {
        return new ESNIType();
    }

    public ShowType createShowType() {
        return new ShowType();
    }

    public LocatorType createLocatorType() {
        return new LocatorType();
    }

    public PolicyType createPolicyType() {
        return new PolicyType();
    }

    public DescriptionType createDescriptionType() {
        return new DescriptionType();
    }

    public VersionType createVersionType() {
        return new VersionType();
    }

    public FileFieldTypes createFileFieldTypes() {
        return new FileFieldTypes();
    }

    public TermsExtType createTermsExtType() {
        return new TermsExtType();
    }

    /**
     * LabelsType and the Labels class built by createLabels are separate classes. Pick the one the
     * enclosing property declares, since JAXB will not convert one into the other.
     */
    public LabelsType createLabelsType() {
        return new LabelsType();
    }

    public DistributorType createDistributorType() {
        return new DistributorType();
    }

    public BarkerType createBarkerType() {
        return new BarkerType();
    }

    public CulturedLabelsType createCulturedLabelsType() {
        return new CulturedLabelsType();
    }

    public AddressType createAddressType() {
        return new AddressType();
    }

    public GeoPolicyExternalIdsType createGeoPolicyExternalIdsType() {
        return new GeoPolicyExternalIdsType();
    }

    /**
     * This singular BillingByFormatType is a distinct class from the one made by
     * createBillingByFormatsType. The two names differ by one letter, so check which one a
     * property expects.
     */
    public BillingByFormatType createBillingByFormatType() {
        return new BillingByFormatType();
    }

    public ContactType createContactType() {
        return new ContactType();
    }

    public ServerInfoType createServerInfoType() {
        return new ServerInfoType();
    }

    public TrickModeRestrictionsType createTrickModeRestrictionsType() {
        return new TrickModeRestrictionsType();
    }

    public PlaceType createPlaceType() {
        return new PlaceType();
    }

    public ContentPointerType createContentPointerType() {
        return new ContentPointerType();
    }

    public SourceType createSourceType() {
        return new SourceType();
    }

    public TermType createTermType() {
        return new TermType();
    }

    public ProductionType createProductionType() {
        return new ProductionType();
    }

    public ShowtimeType createShowtimeType() {
        return new ShowtimeType();
    }

    public RoyaltyInfoType createRoyaltyInfoType() {
        return new RoyaltyInfoType();
    }

    public TermsDescriptionType createTermsDescriptionType() {
        return new TermsDescriptionType();
    }

    public BillingInfoType createBillingInfoType() {
        return new BillingInfoType();
    }

    public ColorType createColorType() {
        return new ColorType();
    }

    public GameInfoType createGameInfoType() {
        return new GameInfoType();
    }

    public OfferRestrictionsType createOfferRestrictionsType() {
        return new OfferRestrictionsType();
    }

    public CopyPrivilegesType createCopyPrivilegesType() {
        return new CopyPrivilegesType();
    }

    public MediaPointType createMediaPointType() {
        return new MediaPointType();
    }

    /**
     * IdentifierType is also the value type of the EpisodeType Identifier element. An instance
     * built here still has to be wrapped with createEpisodeTypeIdentifier wherever the enclosing
     * property expects a JAXBElement.
     */
    public IdentifierType createIdentifierType() {
        return new IdentifierType();
    }

    public ViewingWindowsType createViewingWindowsType() {
        return new ViewingWindowsType();
    }

    public AudioType createAudioType() {
        return new AudioType();
    }

    public ContentTonesType createContentTonesType() {
        return new ContentTonesType();
    }

    public ProviderQAContactType createProviderQAContactType() {
        return new ProviderQAContactType();
    }

    public ContentKeywordsType createContentKeywordsType() {
        return new ContentKeywordsType();
    }

    /**
     * WindowType is a different class from Windows, which createWindows builds without the Type
     * suffix. The same holds for createGeoPolicies compared with createGeoPolicyType and
     * createPoliciesType.
     */
    public WindowType createWindowType() {
        return new WindowType();
    }

    public TitleAssetType createTitleAssetType() {
        return new TitleAssetType();
    }

    public GenreType createGenreType() {
        return new GenreType();
    }

    public Mark createMark() {
        return new Mark();
    }

    public VideoType createVideoType() {
        return new VideoType();
    }

    public PreviewSegmentGroupType createPreviewSegmentGroupType() {
        return new PreviewSegmentGroupType();
    }

    public TSTVType createTSTVType() {
        return new TSTVType();
    }

    public ThemesType createThemesType() {
        return new ThemesType();
    }

    public MarketType createMarketType() {
        return new MarketType();
    }

    public ImageUrlsType createImageUrlsType() {
        return new ImageUrlsType();
    }

    public ContentThemesType createContentThemesType() {
        return new ContentThemesType();
    }

    public TVType createTVType() {
        return new TVType();
    }

    public AdvertisementType createAdvertisementType() {
        return new AdvertisementType();
    }

    public MarketsExtType createMarketsExtType() {
        return new MarketsExtType();
    }

    public AdIdBrandAndProductType createAdIdBrandAndProductType() {
        return new AdIdBrandAndProductType();
    }

    public FlagType createFlagType() {
        return new FlagType();
    }

    public TitleFieldTypes createTitleFieldTypes() {
        return new TitleFieldTypes();
    }

    public HlsPlayoutType createHlsPlayoutType() {
        return new HlsPlayoutType();
    }

    public GameFieldTypes createGameFieldTypes() {
        return new GameFieldTypes();
    }

    public SeasonType createSeasonType() {
        return new SeasonType();
    }

    public PreviewFieldTypes createPreviewFieldTypes() {
        return new PreviewFieldTypes();
    }

    public FileType createFileType() {
        return new FileType();
    }

    public RightsType createRightsType() {
        return new RightsType();
    }

    public VendorType createVendorType() {
        return new VendorType();
    }

    public ThemeType createThemeType() {
        return new ThemeType();
    }

    public ExternalIdentifiersType createExternalIdentifiersType() {
        return new ExternalIdentifiersType();
    }

    public HlsPlayoutsType createHlsPlayoutsType() {
        return new HlsPlayoutsType();
    }

    public LocationType createLocationType() {
        return new LocationType();
    }

    public DimensionType createDimensionType() {
        return new DimensionType();
    }

    public EncryptedType createEncryptedType() {
        return new EncryptedType();
    }

    public ApplicationInfoType createApplicationInfoType() {
        return new ApplicationInfoType();
    }

    public ContentType createContentType() {
        return new ContentType();
    }

    public MSORatingsType createMSORatingsType() {
        return new MSORatingsType();
    }

    public RoleType createRoleType() {
        return new RoleType();
    }

    public SummaryTextType createSummaryTextType() {
        return new SummaryTextType();
    }

    public SimpleIdentifierType createSimpleIdentifierType() {
        return new SimpleIdentifierType();
    }

    public AvailType createAvailType() {
        return new AvailType();
    }

    public CategorizationType createCategorizationType() {
        return new CategorizationType();
    }

    public OSVODType createOSVODType() {
        return new OSVODType();
    }

    public ContentReferenceType createContentReferenceType() {
        return new ContentReferenceType();
    }

    public SubscriptionType createSubscriptionType() {
        return new SubscriptionType();
    }

    public PackageType createPackageType() {
        return new PackageType();
    }

    public LabelType createLabelType() {
        return new LabelType();
    }

    public ProviderContentTiersType createProviderContentTiersType() {
        return new ProviderContentTiersType();
    }

    public ProductInfoType createProductInfoType() {
        return new ProductInfoType();
    }

    public ReviewType createReviewType() {
        return new ReviewType();
    }

    public AudioAssetType createAudioAssetType() {
        return new AudioAssetType();
    }

    public RatingValueType createRatingValueType() {
        return new RatingValueType();
    }

    public ReceiverType createReceiverType() {
        return new ReceiverType();
    }

    public BoxcoverType createBoxcoverType() {
        return new BoxcoverType();
    }

    public LogicalClipType createLogicalClipType() {
        return new LogicalClipType();
    }

    public MediumType createMediumType() {
        return new MediumType();
    }

    public PublicationType createPublicationType() {
        return new PublicationType();
    }

    public GeoPolicies createGeoPolicies() {
        return new GeoPolicies();
    }

    public MediaPointsType createMediaPointsType() {
        return new MediaPointsType();
    }

    public TrickType createTrickType() {
        return new TrickType();
    }

    public Labels createLabels() {
        return new Labels();
    }

    public AuthorizedDeliveryMethodsType createAuthorizedDeliveryMethodsType() {
        return new AuthorizedDeliveryMethodsType();
    }

    public LiveEventType createLiveEventType() {
        return new LiveEventType();
    }

    public TeamType createTeamType() {
        return new TeamType();
    }

    public DisplayFieldTypes createDisplayFieldTypes() {
        return new DisplayFieldTypes();
    }

    public ResourceReferenceType createResourceReferenceType() {
        return new ResourceReferenceType();
    }

    public BoxcoverFieldTypes createBoxcoverFieldTypes() {
        return new BoxcoverFieldTypes();
    }

    /**
     * The new object starts without a list. getOfferQualityLevel creates it lazily, and each
     * string added is written as one OfferQualityLevel element, in insertion order.
     */
    public OfferQualityLevelsType createOfferQualityLevelsType() {
        return new OfferQualityLevelsType();
    }

    public GeolockingsType createGeolockingsType() {
        return new GeolockingsType();
    }

    public CategoryThemeType createCategoryThemeType() {
        return new CategoryThemeType();
    }

    public TitleWithLanguageType createTitleWithLanguageType() {
        return new TitleWithLanguageType();
    }

    public ViewLimitsType createViewLimitsType() {
        return new ViewLimitsType();
    }

    public TrickFieldTypes createTrickFieldTypes() {
        return new TrickFieldTypes();
    }

    public BitRateType createBitRateType() {
        return new BitRateType();
    }

    public SeriesFieldTypes createSeriesFieldTypes() {
        return new SeriesFieldTypes();
    }

    public EncryptionsType createEncryptionsType() {
        return new EncryptionsType();
    }

    public DurationType createDurationType() {
        return new DurationType();
    }

    public DisplayType createDisplayType() {
        return new DisplayType();
    }

    public PlayoutsType createPlayoutsType() {
        return new PlayoutsType();
    }

    public AvailsType createAvailsType() {
        return new AvailsType();
    }

    public AudioInfosType createAudioInfosType() {
        return new AudioInfosType();
    }

    public PreviewSegmentGroupFieldTypes createPreviewSegmentGroupFieldTypes() {
        return new PreviewSegmentGroupFieldTypes();
    }

    public ContentPointersType createContentPointersType() {
        return new ContentPointersType();
    }

    public MediaFirstType createMediaFirstType() {
        return new MediaFirstType();
    }

    public AwardType createAwardType() {
        return new AwardType();
    }

    public ClassificationType createClassificationType() {
        return new ClassificationType();
    }

    public AuthorizedDeliveryNetworksType createAuthorizedDeliveryNetworksType() {
        return new AuthorizedDeliveryNetworksType();
    }

    public FlagsType createFlagsType() {
        return new FlagsType();
    }

    public PreviewType createPreviewType() {
        return new PreviewType();
    }

    public DerivedType createDerivedType() {
        return new DerivedType();
    }

    public RulesType createRulesType() {
        return new RulesType();
    }

    public AdsExtContactType createAdsExtContactType() {
        return new AdsExtContactType();
    }

    /**
     * This is the value type for createEpisodeTypeName. Build and fill it here, then wrap it there
     * so it is written as the Name child of an episode.
     */
    public EpisodeNameType createEpisodeNameType() {
        return new EpisodeNameType();
    }

    public TargetAudiencesType createTargetAudiencesType() {
        return new TargetAudiencesType();
    }

    public EncodingsType createEncodingsType() {
        return new EncodingsType();
    }

    public DownloadBusinessClassesType createDownloadBusinessClassesType() {
        return new DownloadBusinessClassesType();
    }

    public CmafPlayoutsType createCmafPlayoutsType() {
        return new CmafPlayoutsType();
    }

    public MovieFieldTypes createMovieFieldTypes() {
        return new MovieFieldTypes();
    }

    public ProviderContentTierType createProviderContentTierType() {
        return new ProviderContentTierType();
    }

    public CaptionType createCaptionType() {
        return new CaptionType();
    }

    public ContentMoodsType createContentMoodsType() {
        return new ContentMoodsType();
    }

    /**
     * EpisodeType is the scope of the five scoped element declarations at the end of this class.
     * Its Name, Number, Identifier, SeasonPremier and SeasonFinale children are declared through
     * those methods, so wrappers from them are what JAXB matches against those children inside an
     * episode.
     */
    public EpisodeType createEpisodeType() {
        return new EpisodeType();
    }

    public SourcesType createSourcesType() {
        return new SourcesType();
    }

    public BoxOfficeType createBoxOfficeType() {
        return new BoxOfficeType();
    }

    public CategoryPathType createCategoryPathType() {
        return new CategoryPathType();
    }

    public MovieSegmentGroupFieldTypes createMovieSegmentGroupFieldTypes() {
        return new MovieSegmentGroupFieldTypes();
    }

    public SeasonFieldTypes createSeasonFieldTypes() {
        return new SeasonFieldTypes();
    }

    public PosterType createPosterType() {
        return new PosterType();
    }

    public AdAvailType createAdAvailType() {
        return new AdAvailType();
    }

    public CustomFieldType createCustomFieldType() {
        return new CustomFieldType();
    }

    public PosterFieldTypes createPosterFieldTypes() {
        return new PosterFieldTypes();
    }

    public RestrictionType createRestrictionType() {
        return new RestrictionType();
    }

    public ContentAdvisoriesType createContentAdvisoriesType() {
        return new ContentAdvisoriesType();
    }

    public ExternalProviderType createExternalProviderType() {
        return new ExternalProviderType();
    }

    public SummaryType createSummaryType() {
        return new SummaryType();
    }

    public PreviewUsageType createPreviewUsageType() {
        return new PreviewUsageType();
    }

    public GenresType createGenresType() {
        return new GenresType();
    }

    public MovieSegmentGroupType createMovieSegmentGroupType() {
        return new MovieSegmentGroupType();
    }

    public AdvertisementsType createAdvertisementsType() {
        return new AdvertisementsType();
    }

    public TitleType createTitleType() {
        return new TitleType();
    }

    public ContractType createContractType() {
        return new ContractType();
    }

    public PackageFieldTypes createPackageFieldTypes() {
        return new PackageFieldTypes();
    }

    public AssociationIdsType createAssociationIdsType() {
        return new AssociationIdsType();
    }

    public CategoriesType createCategoriesType() {
        return new CategoriesType();
    }

    public ContentClassificationTypesType createContentClassificationTypesType() {
        return new ContentClassificationTypesType();
    }

    public LanguagesType createLanguagesType() {
        return new LanguagesType();
    }

    public EquipCapabilityProfileListType createEquipCapabilityProfileListType() {
        return new EquipCapabilityProfileListType();
    }

    public ToolSettingsType createToolSettingsType() {
        return new ToolSettingsType();
    }

    public AdIdExtType createAdIdExtType() {
        return new AdIdExtType();
    }

    public BarkerFieldTypes createBarkerFieldTypes() {
        return new BarkerFieldTypes();
    }

    public Windows createWindows() {
        return new Windows();
    }

    public ProviderInfoType createProviderInfoType() {
        return new ProviderInfoType();
    }

    public LanguageType createLanguageType() {
        return new LanguageType();
    }

    public AlternateBitRateListType createAlternateBitRateListType() {
        return new AlternateBitRateListType();
    }

    public DubbedLanguagesType createDubbedLanguagesType() {
        return new DubbedLanguagesType();
    }

    public ToolSettingType createToolSettingType() {
        return new ToolSettingType();
    }

    public PoliciesType createPoliciesType() {
        return new PoliciesType();
    }

    public PackageRefsType createPackageRefsType() {
        return new PackageRefsType();
    }

    public ShowPartType createShowPartType() {
        return new ShowPartType();
    }

    public BusinessClassesType createBusinessClassesType() {
        return new BusinessClassesType();
    }

    public PixelType createPixelType() {
        return new PixelType();
    }

    public DistributionType createDistributionType() {
        return new DistributionType();
    }

    public RankingType createRankingType() {
        return new RankingType();
    }

    public RatingType createRatingType() {
        return new RatingType();
    }

    public UnparsableFieldType createUnparsableFieldType() {
        return new UnparsableFieldType();
    }

    public PublicationIdsType createPublicationIdsType() {
        return new PublicationIdsType();
    }

    public AdIdSlateType createAdIdSlateType() {
        return new AdIdSlateType();
    }

    public HssPlayoutType createHssPlayoutType() {
        return new HssPlayoutType();
    }

    public TeamsType createTeamsType() {
        return new TeamsType();
    }

    public AlternateBitRateResolutionListType createAlternateBitRateResolutionListType() {
        return new AlternateBitRateResolutionListType();
    }

    public GeoPolicyType createGeoPolicyType() {
        return new GeoPolicyType();
    }

    public ContentsType createContentsType() {
        return new ContentsType();
    }

    /**
     * With no scope attribute this is a global declaration. An ECMFSpec element at the document
     * root therefore unmarshals to a JAXBElement whose getValue returns an ECMFSpecComplexType.
     */
    @XmlElementDecl(namespace = "", name = "ECMFSpec")
    public JAXBElement<ECMFSpecComplexType> createECMFSpec(ECMFSpecComplexType value) {
        // The third argument, the scope, is null to match that global declaration. For example,
        // marshalling createECMFSpec(createECMFSpecComplexType()) writes an ECMFSpec element with
        // no namespace, filled from the bean's properties.
        return new JAXBElement<ECMFSpecComplexType>(_ECMFSpec_QNAME, ECMFSpecComplexType.class, null, value);
    }

    /**
     * scope = EpisodeType.class limits this declaration to SeasonFinale children read or written
     * inside an EpisodeType. A SeasonFinale element under any other type does not bind through it.
     */
    @XmlElementDecl(namespace = "", name = "SeasonFinale", scope = EpisodeType.class)
    public JAXBElement<Boolean> createEpisodeTypeSeasonFinale(Boolean value) {
        // Boolean rather than boolean lets the value be null. JAXBElement.isNil reports true for a
        // null value, so the element can be marked nil instead of carrying true or false.
        return new JAXBElement<Boolean>(_EpisodeTypeSeasonFinale_QNAME, Boolean.class, EpisodeType.class, value);
    }

    @XmlElementDecl(namespace = "", name = "Identifier", scope = EpisodeType.class)
    public JAXBElement<IdentifierType> createEpisodeTypeIdentifier(IdentifierType value) {
        // The declared type IdentifierType.class tells JAXB how to write the value. The wrapper
        // adds only the element name and the EpisodeType scope around the same class that
        // createIdentifierType returns.
        return new JAXBElement<IdentifierType>(_EpisodeTypeIdentifier_QNAME, IdentifierType.class, EpisodeType.class, value);
    }

    /**
     * Number is bound as a String, so its text passes through unchanged. For example, an episode
     * number written as 07 comes back as "07", not 7, and this method applies no numeric check.
     */
    @XmlElementDecl(namespace = "", name = "Number", scope = EpisodeType.class)
    public JAXBElement<String> createEpisodeTypeNumber(String value) {
        return new JAXBElement<String>(_EpisodeTypeNumber_QNAME, String.class, EpisodeType.class, value);
    }

    /**
     * Same shape as the SeasonFinale wrapper: a nullable Boolean scoped to EpisodeType. The
     * element name SeasonPremier is matched character for character, so the constant and this
     * annotation must keep that exact spelling.
     */
    @XmlElementDecl(namespace = "", name = "SeasonPremier", scope = EpisodeType.class)
    public JAXBElement<Boolean> createEpisodeTypeSeasonPremier(Boolean value) {
        return new JAXBElement<Boolean>(_EpisodeTypeSeasonPremier_QNAME, Boolean.class, EpisodeType.class, value);
    }

    /**
     * Unlike Number, Name carries a structured EpisodeNameType value rather than a String. Its
     * content is therefore written from that class's own bound properties.
     */
    @XmlElementDecl(namespace = "", name = "Name", scope = EpisodeType.class)
    public JAXBElement<EpisodeNameType> createEpisodeTypeName(EpisodeNameType value) {
        return new JAXBElement<EpisodeNameType>(_EpisodeTypeName_QNAME, EpisodeNameType.class, EpisodeType.class, value);
    }

}
