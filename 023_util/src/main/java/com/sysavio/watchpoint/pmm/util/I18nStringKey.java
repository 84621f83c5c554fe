/*
 * Holds the string keys used to look up localized messages, as public static final constants in
 * loose groups: errors for title, content class and partner operations, dashboard portlet titles,
 * column headers, labels, warnings and lookup-key validation. Each constant is a compile-time
 * constant, so Java copies its value into every class that reads it when that class is compiled.
 * Changing a value therefore needs those classes recompiled before they see it. The class keeps no
 * state and has no behaviour.
 */
package com.sysavio.watchpoint.pmm.util;

/**
 * Only the static constants are meant to be used; the private constructor below means the class
 * cannot be instantiated or subclassed from outside.
 */
public class I18nStringKey {
    /*Keys for exceptions*/
    public static final String ERR_FAILED_TO_CREATE_TITLE_BECAUSE_VALIDATE_ERR = "errorFailedToCreateTitleBecauseValidationErrors";
    /**
     * Only the quoted value is looked up, not the constant name, so renaming a constant leaves
     * every lookup unchanged. Editing a value changes which message is found.
     */
    public static final String ERR_FAILED_TO_CREATE_TITLE_DRAFT_BECAUSE_VALIDATE_ERR = "errorFailedToCreateTitleAsDraftBecauseValidationErrors";
    public static final String ERR_FAILED_TO_UPDATE_TITLE_BECAUSE_VALIDATE_ERR = "errorFailedToUpdateTitleBecauseValidationError";
    public static final String ERR_ASSET_HAVE_NO_ORIG_FILES = "errorAssestHaveNoOriginalFiles";
    public static final String ERR_FAILED_TO_UPDATE_TITLE_AS_DRAFT = "errorFailedToUpdateTitleAsDraft";
    public static final String ERR_FAILED_TO_READ_TITLE_FROM_SERVER = "errorFailedToReadTitleFromServer";
    public static final String ERR_FAILED_TO_ROLL_BACK_TITLE_BECAUSE_VALIDTE_ERR = "errorFailedToRollBackTitleBecauseValidationErrors";
    public static final String ERR_FAILED_TO_GET_UNMAPPED_FILES = "errorFailedToGetUnmappedFiles";
    public static final String ERR_FAILED_TO_GET_TITLE_BECAUSE_TITLE_DELETED = "errorFailedToGetTitleBecauseTitleDeleted";
    public static final String ERR_INVALID_NULL_CONTENT_CLASS_ID = "errorInvalidNullContentClassId";
    public static final String ERR_INVALID_NULL_PARTNER_ID = "errorInvalidNullPartnerId";
    public static final String ERR_INVALID_TITLE_ID = "errorInvalidTitleId";

    public static final String ERR_UNABLE_DELETE_MULTIPLE_CONTENT_CLASS = "errorUnableDeleteMultipleContentClass";
    public static final String ERR_UNABLE_DELETE_SINGLE_CONTENT_CLASS = "errorUnableDeleteSingleContentClass";
    public static final String ERR_UNABLE_DELETE_CONTENT_CLASS = "errorUnableDeleteContentClass";
    /**
     * Has the same value as ERR_UNABLE_GET_CC further down, so both constants resolve to one
     * message. Editing either value on its own splits them apart.
     */
    public static final String ERR_UNABLE_GET_CONTENT_CLASS = "errorUnableGetContentClass";
    public static final String ERR_UNABLE_GET_UI_SPEC = "errorUnableGetUiSpec";
    public static final String ERR_UNABLE_GET_ROOT_ASSET_DEF = "errorUnableGetRootAssetDef";
    public static final String ERR_UNABLE_GET_LIST_OF_CONTENT_CLASS = "errorUnableGetListOfContentClass";
    public static final String ERR_UNABLE_GET_CC_PARTNER_WITH_ID = "errorUnableGetContentClassPartnerWithId";
    public static final String ERR_UNABLE_GET_CC_PARTNER = "errorUnableGetContentClassPartner";
    public static final String ERR_UNABLE_DELETE_CC_PARTNER = "errorUnableDeleteContentClassPartner";
    public static final String ERR_UNABLE_SAVE_CC_PARTNER ="errorUnableSaveContentClassPartner";
    /**
     * The value is the exact lookup string and is kept as written; correcting its spelling here
     * alone would stop it matching the stored message.
     */
    public static final String ERR_INVALID_CC_ID = "errorInvalidContetnClassId";
    public static final String ERR_FAILED_TO_LOAD_OPTION_PROVIDER_CLASS = "errorFailedToLoadOptionProviderClass";
    public static final String ERR_OPTION_PROVIDER_CLASS_NOT_IMPL_INTERFACE = "errorOptionProvderClassNotImplInterface";
    public static final String ERR_CC_WITH_THIS_NAME_EXISTS = "errorContentClassWithThisNameExists";
    public static final String ERR_UNABLE_SAVE_CC = "errorUnableSaveContentClass";

    /*Dashboard related key string*/
    public static final String PORTLET_TITLE_MASTER_TITLES_IN_LIB = "portletTitleMasterTitlesInLibrary";
    public static final String PORTLET_TITLE_SITE_TITLES_IN_LIB = "portletTitleSiteTitlesInLibrary";
    public static final String PORTLET_TITLE_TITLES_DIST_CALENDAR_MONTH = "portletTitleTitlesDistCalendarMonth";
    public static final String PORTLET_TITLE_TITLES_INGESTED_CALENDAR_MONTH = "portletTitleTitlesIngestedCalendarMonth";

    /*Other key*/
    public static final String ERR_FAILED_TO_TRANSFORM_TITLE_XML_DOC = "errorFailedToTransformTitleXmlDoc";
    public static final String ERR_FAILED_TO_GENERATE_TITLE_PREVIEW = "errorFailedToGenerateTitlePreview";
    public static final String COLUMN_TITLE_STATUS = "columnTitleStatus";
    public static final String COLUMN_DIST_STATUS = "columnDistStatus";
    public static final String COLUMN_STATUS = "columnStatus";
    public static final String ERR_UNEXPECTED_VARIABLE_TYPE = "errorUnexpectedVariableType";
    public static final String LABEL_SEASSON = "labelSeasson";

    public static final String ERR_MUST_PROVIDE_RULE_SET_ID_AND_TITLE_ID = "errorMustProvideRuleSetIdAndTitleId";
    public static final String ERR_CAN_NOT_GET_GLOBAL_RULES = "errorCouldNotGetGlobalRules";
    public static final String ERR_CAN_NOT_GET_ACTIVE_DIST_SITES = "errorCouldNotGetActiveDistSites";
    public static final String ERR_ME_SEARCH_FAILED = "errorMetadataEnhancementSearchFailed";
    public static final String ERR_FAILED_TO_SAVE_FILE = "errorFailedToSaveFile";
    public static final String ERR_FILE_ALREADY_EXISTS = "errorFileAlreadyExists";
    public static final String ERR_CAN_NOT_ASSOCIATE_TITLE_AND_CATEGORY = "errorCouldNotAssociateTitleAndCategory";
    public static final String ERR_CAN_NOT_DISASSOCAITE_TITLE = "errorCouldNotDisassociateTitle";
    public static final String ERR_CAN_NOT_DIST_TITLE_IN_STATUS = "errorCanNotDistTitleInStatus";

    public static final String EROR_UNABLE_CHANGE_CASE_SENSITIVITY = "errorUnableChangeCaseSensitivityOfProviderId";
    public static final String ERR_NEITHER_EXPLIST_OR_EXPVALUE = "errorNeitherTreExpListOrTreExpValue";
    public static final String ERR_EEITHER_PREDICATE_RIGHT_VALUE_OR_PREDICATE = "errorNeitherTrePredicateRightValueOrTrePredicate";
    public static final String ERR_NO_IP_ADDRESS_CONF = "errorNoIPAddressConfigured";


    public static final String ERR_NO_AUTHORIZED_TO_VIEW_DATA = "errorNotAuthorizedToViewData";
    /**
     * These two values are dot-separated instead of camel case like the others, so any lookup must
     * use the exact string, dots included.
     */
    public static final String NO_RULE_VIEW_PERMISSION_KEY = "no.rule.view.permission";
    public static final String NO_RULE_MANAGE_PERMISSION_KEY = "no.rule.manage.permission";
    public static final String ERR_SECOND_PREDICATE_VALUE_IS_NULL_FOR_KEY = "errorSecondPredicateValueIsNullForKey";
    public static final String ERR_UNABLE_GET_LIST_OF_CC_PARTNERS = "errorUnableGetListOfContentClassPartners";
    public static final String ERR_CC_NOT_EXIST = "errorContentClassNotExist";
    /**
     * Same value as ERR_UNABLE_GET_CONTENT_CLASS above; both constants reach the same message.
     */
    public static final String ERR_UNABLE_GET_CC = "errorUnableGetContentClass";
    public static final String ERR_UNABLE_SAVE_CC_WITH_ID = "errorUnableSaveContentClassWithId";
    public static final String ERR_CC_AND_PARTNER_NOT_ASSOCIATED = "errorContentClassAndPartnerNotAssociated";
    public static final String ERR_INVALID_CC_OR_PARTNER = "errorInvalidContentClassOrPartner";
    public static final String ERR_UNABLE_SAVE_CC_PARTNER_WITH_PARTNER_ID = "errorUnableSaveContentClassPartnerWithPartnerId";
    public static final String ERR_UNABLE_CHECK_IF_TITLE_CREATED_WITH_CC = "errorUnableCheckifTitlesCreatedWithContentClass";
    public static final String ERR_TITLES_IN_SYS_CREATED_WITH_CC = "errorTitlesInSystemCreatedWithCc";

    public static final String ERR_UNABLE_GET_CC_PARTNER_MAP = "errorUnableGetCcPartnerMap";
    public static final String ERR_PARTNER_ID_IS_NULL = "errorPartnerIdIsNull";
    public static final String ERR_CC_ID_IS_NULL = "errorCcIdIsNull";
    public static final String ERR_UNABLE_DELETE_CC = "errorUnableDeleteCc";
    public static final String ERR_UNABLE_GET_CC_PARTNER_WITH_CC_AND_PARTNER_ID = "errorUnableGetCcPartnerWithCcIdAndPartnerId";
    public static final String ERR_FAILED_TO_DETERMINE_TITLE_IS_CATEGORY_PACKAGE = "errorFailedToDetermineTitleIsCategoryPackage";
    public static final String ERR_CAN_NOT_CREATE_SERIES_TITLE_WITH_NON_SERIES_CC = "errorCanNotCreateSeriesTitleWithNonSeriesCc";
    public static final String ERR_UNABLE_GET_CC_PARTNER_WITH_CC_ID = "errorUnableGetCcPartnerWithCcId";
    public static final String ERR_UNABLE_GET_PARTNER_ID_BY_NAME = "errorUnableGetPartnerIdByName";
    public static final String ERR_NO_RECORD_FOUND_FOR_TITLE_ID = "errorNoRecordFoundForTitleId";
    public static final String ERR_UNABLE_DELETE_CC_PARTNER_WITH_CC_AND_PARTNER_ID = "errorUnableDeleteCcPartnerWithCcAndPartnerId";
    public static final String ERR_SEARCH_HIT_IS_NULL = "errorSearchHitIsNull";
    public static final String ERR_TITLE_ROOT_ASSET_IS_NULL = "errorTitleRootAssetIsNull";
    public static final String ERR_COULD_NOT_DETERMINE_TITLE_TYPE = "errorCouldNotDetermineTitleType";

    /**
     * From here, several values start with "err" rather than "error". The prefix is part of the
     * key, so both forms must stay exactly as written.
     */
    public static final String ERR_LOOKUP_KEY_NAME_REQUIRED = "errLookupKeyNameRequired";
    public static final String ERR_LOOKUP_KEY_MAX_NAME_SIZE = "errLookupKeyMaximuNameSize";
    public static final String ERR_LOOKUP_KEY_DESCRIPTION_REQUIRED = "errLookupKeyDescriptionRequired";
    public static final String ERR_LOOKUP_KEY_MAX_DESCRIPTION_SIZE = "errLookupKeyMaximumDescriptionSize";
    public static final String ERR_LOOKUP_KEY_NAME_BE_UNIQUE = "errLookupKeyNameMustBeUnique";
    public static final String ERR_LOOKUP_KEY_NAME_CAN_NOT_BE_CHANGED = "errLookupKeyNameCanNotBeChanged";
    public static final String ERR_LOOKUP_KEY_FAILED_TO_SAVE = "errLookupKeyFailedToSave";
    /**
     * Three separate keys that differ only in their final digit; each resolves to its own message.
     */
    public static final String ERR_CUSTOME_FIELD_CAN_NOT_BE_DELETED_1 = "errorCustomFieldCanNotBeDeleted1";
    public static final String ERR_CUSTOME_FIELD_CAN_NOT_BE_DELETED_2 = "errorCustomFieldCanNotBeDeleted2";
    public static final String ERR_CUSTOME_FIELD_CAN_NOT_BE_DELETED_3 = "errorCustomFieldCanNotBeDeleted3";
    public static final String WARN_TITLES_NOT_DISTRIBUTED_SUCCESSFULLY = "warnTitlesNotDistributedSuccessfully";
    public static final String WARN_ASSETS_FOR_PLANNER_ARE_LATE = "warnAssetsForPlannerAreLate";

    public static final String ERR_APP_TYPE_ALREADY_EXISTS_IN_SYSTEM = "errorAppTypeAlreadyExistsInSystem";
    public static final String ERR_CONTENT_ADVISORY_ALREADY_EXISTS_IN_SYSTEM = "errorContentAdvisoryAlreadyExistsInSystem";
    public static final String ERR_GENRE_ALREADY_EXISTS_IN_SYSTEM = "errorGenreAlreadyExistsInSystem";
    public static final String ERR_PRODUCT_CODE_ALREADY_EXISTS_IN_SYSTEM = "errorProductCodeAlreadyExistsInSystem";
    public static final String ERR_RATING_ALREADY_EXISTS_FOR_RATING_SYSTEM = "errorRatingAlreadyExistsForRatingSystem";
    public static final String ERR_STUDIO_ALREADY_EXISTS_IN_SYSTEM = "errorStudioAlreadyExistsInSystem";
    public static final String ERR_ES_NOT_AVAILABLE = "errorEsNotAvailable";
    public static final String ERR_FAILED_TO_PERFORM_QUICK_SEARCH = "errorFailedToPerformQuickSearch";
    public static final String ERR_INVALID_QUICK_SEARCH = "errorInvalidQuickSearch";

    public static final String COLUMN_SITE_ID = "columnSiteId";
    public static final String COLUMN_SITE_NAME = "columnSiteName";

    public static final String ERR_CANNOT_GET_SITE_CIS = "errCannotGetSiteCIS";
    public static final String ERR_CANNOT_DELETE_SITE_CIS = "errCannotDeleteSiteCIS";
    public static final String ERR_CANNOT_SAVE_SITE_CIS = "errCannotSaveSiteCIS";

    public static final String ERR_RULE_SET_IDS_CANNOT_BE_NULL = "errRuleSetIdsCannotBeNull";

    /**
     * Private so no instance can be created; callers use the constants only through the class
     * name.
     */
    private I18nStringKey() {
    }
}
