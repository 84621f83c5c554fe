package com.sysavio.metadatamanager.util;

import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;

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

	/**
	 * The database the dialect of a session factory speaks.
	 */
	public static DBTypeEnum of(SessionFactory sessionFactory) {
		return fromDialect(sessionFactory.unwrap(SessionFactoryImplementor.class).getJdbcServices().getDialect()
				.getClass().getName());
	}
}
