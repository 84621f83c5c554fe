/*
 * Constant holder for title persistence error codes, numbered in the TPS-nnn series.
 */
package com.sysavio.watchpoint.pmm.title;

/**
 * Title persistence manager error codes.
 */
public final class TitlePersistenceErrorCodes {

	public static final String SAVE_ERROR = "TPS-001";

	public static final String SEARCH_ERROR = "TPS-002";

	public static final String READ_DELETED_TITLE_ERROR = "TPS-003";

	public static final String ROLLBACK_ERROR = "TPS-004";

	public static final String ROLLBACK_INVALID_REVISION_ERROR = "TPS-005";

	public static final String ROLLBACK_SEARCH_ERROR = "TPS-006";

	public static final String LOAD_INVALID_TITLE = "TPS-007";

	public static final String READ_COMMITTED_TITLE_ERROR = "TPS-008";

	/**
	 * Private so the holder is never instantiated; its constants are used statically.
	 */
	private TitlePersistenceErrorCodes() {
		// just a holder
	}
}
