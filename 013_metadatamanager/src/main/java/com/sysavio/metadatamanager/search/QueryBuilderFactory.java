/*
 * The setters wire the factory, then init() must run before getAssetSearchQueryBuilder, which
 * returns null until then.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.search.postgresql.PgAssetSearchQueryBuilder;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.metadatamanager.util.DBTypeEnum;

import org.hibernate.SessionFactory;

/**
 * Sets up the builders of the title search's SQL for the database behind the session factory:
 * init() hands the session factory to DBNameFinder and picks the Oracle or PostgreSQL builder.
 */
public class QueryBuilderFactory {

	private ConditionBuilderFactory conditionBuilderFactory;

	private SearchSchemaHelper schemaHelper;

	private SessionFactory sessionFactory;

	private com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder assetSearchQueryBuilder;

	public void setCondidtionBuilderFactory(ConditionBuilderFactory conditionBuilderFactory) {
		this.conditionBuilderFactory = conditionBuilderFactory;
	}

	public void setSchemaHelper(SearchSchemaHelper schemaHelper) {
		this.schemaHelper = schemaHelper;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public void init() {
		// The DBNameFinder singleton gets the session factory before its database type is read
		// below.
		DBNameFinder.getInstance().setSessionFactory(sessionFactory);
		// The schema helper reaches the condition builder factory only when both are set;
		// otherwise the factory keeps whatever helper it had.
		if (conditionBuilderFactory != null && schemaHelper != null) {
			conditionBuilderFactory.setSearchSchemaHelper(schemaHelper);
		}
		// Any type other than ORACLE gets the PostgreSQL subclass, which fits the field since that
		// field is typed as the Oracle builder.
		assetSearchQueryBuilder = DBNameFinder.getInstance().getDBType() == DBTypeEnum.ORACLE
				? new com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder()
				: new PgAssetSearchQueryBuilder();
	}

	public com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder getAssetSearchQueryBuilder() {
		return assetSearchQueryBuilder;
	}
}
