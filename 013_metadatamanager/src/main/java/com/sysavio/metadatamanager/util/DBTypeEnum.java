package com.sysavio.metadatamanager.util;

/**
 * The databases the metadata store runs on; the search builders write their SQL for one of them.
 */
public enum DBTypeEnum {
	ORACLE,
	POSTGRESQL;

	/**
	 * The database a Hibernate dialect speaks: an Oracle dialect gives ORACLE, any other POSTGRESQL.
	 */
	public static DBTypeEnum fromDialect(String dialectClassName) {
		return dialectClassName.contains("Oracle") ? ORACLE : POSTGRESQL;
	}
}
