package com.sysavio.watchpoint.pmm.util;

/**
 * Manages and provides progress status names/values
 */
public class ProgressStatusHelper {
	private static final String METADATA = "metadata";

	/**
	 *  Suffix used for building asset/metadata 'received' status
	 */
	public static final String ASSET_RECEIVED_SUFFIX = "RECEIVED";

	/**
	 * Appended as-is, including its leading space and dash, after the caller's action text.
	 */
	public static final String WORKD_ORDER_SCHEDULED_ACTION_SUFFIX = " - WORK ORDER SCHEDULED";

	/**
	 * Progress status value for Title creation
	 */
	public static final String CREATED = "CREATED";
	
	/**
	 * Progress status value for Title update
	 */
	public static final String UPDATED = "UPDATED";
	
	/**
	 * Progress status value for Title validation success
	 */
	public static final String VALIDATION_SUCCESS = "VALIDATED";
	
	/**
	 * Progress status value for Title validation failure
	 */
	public static final String VALIDATION_FAILURE = "VALIDATION FAILED";

	/**
	 * Progress status value for Title rollback
	 */
	public static final String ROLLED_BACK = "ROLLED BACK";

	/**
	 * Progress status value for Title nationalization
	 */
	public static final String NORMALIZED = "NORMALIZED";

	/**
	 * Progress status value for Title retire or title rights end
	 */
	public static final String RETIRED = "RETIRED";

	/**
	 * Progress status value for Title retargeting
	 */
	public static final String TARGETED = "TARGETED";

	/**
	 * Progress status value for Title created as draft
	 */
	public static final String CREATED_AS_DRAFT= "CREATED AS DRAFT";
	
	/**
	 *  Progress status value for Title updated as draft
	 */
	public static final String UPDATED_AS_DRAFT= "UPDATED AS DRAFT";

	/**
	 * Progress status value for Title distribution
	 */
	public static final String DISTRIBUTED = "DISTRIBUTED";

	/**
	 * Progress status value for Title re-targeting to failed sites
	 */
	public static final String RETARGET_TITLE_TO_FAILED_SITES = "RETARGET TITLE TO FAILED SITES";
	
	/**
	 * Defeat instantiation.
	 */
	private ProgressStatusHelper() {

	}
	
	/**
	 * Returns method to generate progress status name for message
	 * @param sectionName
	 * @return
	 */
	public static String getAssetReceivedStatusName(String sectionName) {
		// Builds names such as "metadata" giving "METADATA RECEIVED"; a null sectionName throws
		// NullPointerException.
		return sectionName.toUpperCase() + " " + ASSET_RECEIVED_SUFFIX;
	}

	/**
	 * Returns method to generate progress status value for message
	 * @return
	 */
	public static String getAssetReceivedStatusValue() {
		// Always null, so received statuses carry a name but no value.
		return null;
	}

	/**
	 * Returns method to generate progress status name for message
	 * @return
	 */
	public static String getMetadataReceivedStatusName() {
		return ProgressStatusHelper.getAssetReceivedStatusName(METADATA);
	}

	/**
	 * Returns method to generate progress status value for message
	 * @return
	 */
	public static String getMetadataReceivedValue() {
		return null;
	}
}
