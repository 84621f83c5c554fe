/*
 * Holds the fixed status and flag strings used for progress reporting, plus helpers that build a
 * received-status name from a section name. Names are the upper-cased section name followed by a
 * space and the RECEIVED suffix, and the matching value getters both return null.
 */
package com.sysavio.watchpoint.pmm.util;

public class ProgressStatusHelper {

    private static final String METADATA = "metadata";

    public static final String ASSET_RECEIVED_SUFFIX = "RECEIVED";
    public static final String WORKD_ORDER_SCHEDULED_ACTION_SUFFIX = " - WORK ORDER SCHEDULED";

    public static final String CREATED = "CREATED";
    public static final String UPDATED = "UPDATED";
    public static final String VALIDATION_SUCCESS = "VALIDATED";
    public static final String VALIDATION_FAILURE = "VALIDATION FAILED";
    public static final String ROLLED_BACK = "ROLLED BACK";
    public static final String NORMALIZED = "NORMALIZED";
    public static final String RETIRED = "RETIRED";
    public static final String TARGETED = "TARGETED";
    public static final String CREATED_AS_DRAFT  = "CREATED AS DRAFT";
    public static final String UPDATED_AS_DRAFT  = "UPDATED AS DRAFT";
    public static final String DISTRIBUTED = "DISTRIBUTED";
    public static final String RETARGET_TITLE_TO_FAILED_SITES = "RETARGET TITLE TO FAILED SITES";

    public static final String E2E_FLAG_TITLE_TO_READY = "TITLE READY";
    public static final String E2E_FLAG_TITLE_PROCESSING_FAILED = "CONTENT PROCESSING FAILED";
    public static final String E2E_FLAG_TITLE_DISTRIBUTION_FAILED = "DISTRIBUTION FAILED";
    public static final String E2E_FLAG_TITLE_DISTRIBUTION_DISTRIBUTED= "DISTRIBUTION DISTRIBUTED";

    public static final String E2E_PROGRESS_SOURCE_COMPONENT_NAME = "System";
    public static final String E2E_PROGRESS_SOURCE_ENTITY_NAME = "System";
    public static final String E2E_PROGRESS_SOURCE_ID = "System";

    /**
     * Private so the class is used only through its static members.
     */
    private ProgressStatusHelper() {}

    /**
     * For "video" the result is "VIDEO RECEIVED"; upper-casing uses the default locale, and a null
     * section name throws NullPointerException.
     */
    public static String getAssetReceivedStatusName(String sectionName) {
        return new StringBuilder(sectionName.toUpperCase()).append(" ").append(ASSET_RECEIVED_SUFFIX).toString();
    }

    public static String getAssetReceivedStatusValue() {
        return null;
    }

    public static String getMetadataReceivedStatusName() {
        // Gives "METADATA RECEIVED" by passing the private metadata section name through the
        // general builder.
        return getAssetReceivedStatusName(METADATA);
    }

    public static String getMetadataReceivedValue() {
        return null;
    }

}
