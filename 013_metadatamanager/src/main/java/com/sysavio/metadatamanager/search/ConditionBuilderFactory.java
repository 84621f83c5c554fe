package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.postgresql.PgConditionBuilder;
import com.sysavio.metadatamanager.util.DBTypeEnum;

/**
 * Turns a metadata predicate of the title search into an SQL condition on the joined metadata
 * document (alias mdm), in the SQL of the given database.
 */
public class ConditionBuilderFactory {

	private SearchSchemaHelper searchSchemaHelper;

	public void setSearchSchemaHelper(SearchSchemaHelper searchSchemaHelper) {
		this.searchSchemaHelper = searchSchemaHelper;
	}

	public String getCondition(DBTypeEnum dbType, Predicate predicate) {
		if (dbType == DBTypeEnum.ORACLE) {
			return ConditionBuilder.getCondition(predicate);
		}
		return new PgConditionBuilder(predicate, searchSchemaHelper).getCondition();
	}
}
