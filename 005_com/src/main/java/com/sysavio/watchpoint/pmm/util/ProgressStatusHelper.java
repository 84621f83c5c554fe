/*
 * Holds the fixed status names used in progress reporting and builds the per-section "RECEIVED"
 * names. The value getters return null, so a received status carries a name but no value.
 */
package com.sysavio.watchpoint.pmm.util;

public class ProgressStatusHelper {

	private static final String METADATA = "metadata";

	public static final String ASSET_RECEIVED_SUFFIX = "RECEIVED"; // "<SECTION> RECEIVED",
																	// (metadata,
																	// poster,
																	// etc.)
	public static final String WORKD_ORDER_SCHEDULED_ACTION_SUFFIX = " - WORK ORDER SCHEDULED"; //Format: <STATE_NAME> - WORK ORDER SCHEDULED
	public static final String CREATED = "CREATED";
	public static final String UPDATED = "UPDATED";
	/**
	 * The constant name and its status text differ here: VALIDATION_SUCCESS holds "VALIDATED".
	 */
	public static final String VALIDATION_SUCCESS = "VALIDATED";
	public static final String VALIDATION_FAILURE = "VALIDATION FAILED";
	public static final String ROLLED_BACK = "ROLLED BACK";
	public static final String NORMALIZED = "NORMALIZED";
	public static final String RETIRED = "RETIRED";
	public static final String TARGETED = "TARGETED";
	public static final String CREATED_AS_DRAFT = "CREATED AS DRAFT";
	public static final String UPDATED_AS_DRAFT = "UPDATED AS DRAFT";
	public static final String DISTRIBUTED = "DISTRIBUTED";
	public static final String RETARGET_TITLE_TO_FAILED_SITES = "RETARGET TITLE TO FAILED SITES";
	public static final String E2E_FLAG_TITLE_TO_READY = "TITLE READY";
	public static final String E2E_FLAG_TITLE_PROCESSING_FAILED = "CONTENT PROCESSING FAILED";
	public static final String E2E_FLAG_TITLE_DISTRIBUTION_FAILED = "DISTRIBUTION FAILED";
	public static final String E2E_FLAG_TITLE_DISTRIBUTION_DISTRIBUTED = "DISTRIBUTION DISTRIBUTED";
	/**
	 * All three source constants hold the same value, "System".
	 */
	public static final String E2E_PROGRESS_SOURCE_COMPONENT_NAME = "System";
	public static final String E2E_PROGRESS_SOURCE_ENTITY_NAME = "System";
	public static final String E2E_PROGRESS_SOURCE_ID = "System";

	/**
	 * Only static members are used, and the private constructor blocks instantiation.
	 */
	private ProgressStatusHelper() {
		
	}

	//   << SECTION NAME >> RECEIVED
	public static String getAssetReceivedStatusName(String sectionName) {
		// The section name is upper-cased with the default locale and joined by one space, so
		// "poster" gives "POSTER RECEIVED". A null name throws NullPointerException.
		return sectionName.toUpperCase() + " " + ASSET_RECEIVED_SUFFIX;
	}

	//   always null
	public static String getAssetReceivedStatusValue() {

		return null;
	}

	//   METADATA RECEIVED
	public static String getMetadataReceivedStatusName() {

		// Reuses the general builder on the lowercase "metadata" constant, which is upper-cased
		// there.
		return getAssetReceivedStatusName(METADATA);
	}

	//   always null
	public static String getMetadataReceivedValue() {

		return null;
	}

}
