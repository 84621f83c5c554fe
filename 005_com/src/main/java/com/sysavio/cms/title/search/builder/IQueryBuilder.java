package com.sysavio.cms.title.search.builder;

import com.sysavio.cms.title.search.entities.SearchFieldNode;
import com.sysavio.cms.title.search.entities.TitleSortInfo;

import java.util.List;

/**
 * Writes the SQL sub-queries of a title search over the metadata store: the ids of the documents
 * that meet the search fields (sorted as asked), the sort values, and the conditions every
 * searched document meets.
 */
public interface IQueryBuilder {

    String getSearchSubQuery(List<SearchFieldNode> searchFields, TitleSortInfo sortInfo);

    String getSortSubQuery(TitleSortInfo sortInfo);

    String getDefaultConditions(String alias);
}
