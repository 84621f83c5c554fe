/*
 * Builds Oracle SQL text for title searches over PMM_TITLE. One form returns matching title ids,
 * with optional result columns, a total count and row-number paging. The other returns the values
 * of one XML field. Both getQuery variants fill one shared buffer in the same order: select list,
 * buildFrom, buildWhere, then ordering or paging. getSpecialCriteria turns the site-copy flags
 * into a boolean expression, and the FROM clause joins the site table under alias dst whenever
 * that expression can refer to it. Paging is applied last, by wrapping the finished statement in
 * an outer select.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class TitleSearchQueryHelper extends QueryHelperBase
{
	private static final Logger logger = Logger.getLogger(TitleSearchQueryHelper.class);
	
	/**
	 * Returns the id-list query. populateResultFieldJoins fills the four builders once, from the
	 * search columns and sort info. The inner fields go into this select and the outer fields into
	 * the paging wrapper. The joins go into FROM. The ORDER BY is appended at the end, or handed
	 * to the row-number expression when paging.
	 */
	public String getQuery(TitleFilter filter, boolean includeMasters, boolean includeNonSiteCopies, boolean includeSiteCopies,
	                Collection<Integer> siteIds, SiteType siteType, boolean includeCount,
	                List<SearchColumn> searchColumns, List<Long> partnerIds, boolean getExtraRow)
	{ 
		StringBuilder scFieldsInner = new StringBuilder();
		StringBuilder scFieldsOuter = new StringBuilder();
		StringBuilder scJoins = new StringBuilder();
		StringBuilder orderBy = new StringBuilder();
		
		populateResultFieldJoins(searchColumns, scJoins, scFieldsInner, scFieldsOuter, orderBy, filter.getSortInfo());
		 
		StringBuffer query  = new StringBuffer();
		query.append(QueryConstants.SELECT);
		query.append("T.id_");
		
		if (scFieldsInner.length() > 0)
		{
			query.append(", ");
			query.append(scFieldsInner);
		}
		
		// The analytic count over an empty window gives every row the total number of matches
		// before paging, so one query yields both a page and its total.
		if (includeCount)
			query.append(", count(*) over( ) cnt ");

		if (filter.hasPagingInfo())
			query.append(getRowNumWOrderBy(orderBy.toString()));
		
		// The site join is needed when specific sites are requested, or when exactly one of site
		// and non-site copies is wanted; these are the cases where getSpecialCriteria can emit a
		// dst condition. With both copy kinds or neither, and no site ids, no site join is made.
		boolean joinOntoSite = !siteIds.isEmpty() || (includeSiteCopies ^ includeNonSiteCopies);
		buildFrom(query, scJoins, joinOntoSite, filter.getCriteriaMode(), siteType);

		String specialConditions = getSpecialCriteria(includeMasters, includeNonSiteCopies, includeSiteCopies, siteIds, siteType);
				
		buildWhere(query, filter, specialConditions, partnerIds);
		
		
		query.append("\r\n");
		
		// order by must not be specified in subquery
		if (!filter.hasPagingInfo())
			query.append(orderBy);
		
		// This must run after everything else has been appended, because it prepends an outer
		// select to the buffer and closes it with the RNUM range.
		if (filter.hasPagingInfo())
			wrapWithPagingClause(query, filter.getPageInfo(), includeCount, scFieldsOuter, getExtraRow);
		
		String result = query.toString();
		logger.debug(result);
		
		return result;	
	}

	/**
	 * Returns a query listing the occurrences of one XML field that satisfy the criteria. It
	 * reuses the title FROM and WHERE with an empty filter, no partner ids and no site join. It
	 * also keeps only titles whose originalId is empty, because getSpecialCriteria(true, false,
	 * false, ...) falls through to that branch. xmltable then turns each Result element into a row
	 * with a value_ column of at most 2000 characters.
	 */
	public String getQuery(ExpNode criteria, SearchColumn searchColumn)
	{
		StringBuffer query  = new StringBuffer();
		
		query.append("SELECT value_ FROM ( SELECT ");
		query.append(buildXmlQuery(searchColumn, criteria));
		
		buildFrom(query, new StringBuilder(), false, null, null);
		
		String specialConditions = getSpecialCriteria(true, false, false, new ArrayList<Integer>(), null);

		buildWhere(query, new TitleFilter(), specialConditions, new ArrayList<Long>());
		
		query.append("\r\n");
		query.append(") rv,  xmltable('for $i in /Result return $i' passing rv.assetinfo columns value_ varchar2(2000) path 'Value') xtab");
		
		String result = query.toString();
		logger.debug(result);
		
		return result;
	}

	private String buildXmlQuery(SearchColumn searchColumn, ExpNode criteria)
	{
		StringBuffer query  = new StringBuffer();
	
		String assetType = searchColumn.getSectionType();
		String field = searchColumn.getFieldName();
		if (!(assetType.equals("/") ||assetType.equals("//*")))
		{
			// The returned path replaces assetType for the xmlquery below.
			assetType = new SearchSchemaHelper().getCorrectedAssetPath(assetType, false);
		}
		
		query.append("xmlquery('for $field in ");	
		query.append(quoteForLiteral(assetType));
		
		if (!field.startsWith("/"))
			query.append("/*");
		query.append(quoteForLiteral(field));
		query.append(" where ");
		
		buildXmlCondition(query, criteria, searchColumn);
		
		query.append(" return <Result><Value>{$field}</Value></Result>' passing sys_nc_rowinfo$ RETURNING CONTENT) AS assetInfo");
		
		return query.toString();
	}

	/**
	 * Doubles single quotes so the path can sit inside the single-quoted xmlquery string literal.
	 */
	private static String quoteForLiteral(String value)
	{
		return value.replace("'", "''");
	}

	/**
	 * Walks the criteria tree recursively. A leaf predicate is rendered by FlowerConditionBuilder.
	 * A list becomes its children in parentheses, separated by the list's SQL operator, so
	 * children A and B give (A op B). An empty list, or any other node type, adds nothing.
	 */
	private void buildXmlCondition(StringBuffer query, ExpNode criteria, SearchColumn searchColumn)
	{
		if (criteria instanceof ExpValue)
		{
			query.append(FlowerConditionBuilder.getCondition(((ExpValue)criteria).getPredicate()));
		}
		else if (criteria instanceof ExpList)
		{
			ExpList list = (ExpList)criteria;
			String op = list.getSqlOperator();
			
			if (list.isEmpty())
				return;
			
			query.append("(");
			Iterator<ExpNode> iterator = list.getNodes().iterator();
			while (iterator.hasNext()) 
			{
				buildXmlCondition(query, iterator.next(), searchColumn);
				
				if (iterator.hasNext())
					query.append(op);
			}
			query.append(")");
		}
	}

	/**
	 * The join order is fixed. The MDM join comes first, then the result-column joins, then the
	 * content-class join (only when a criteria mode is given), then the site join under alias dst
	 * (only when joinOntoSite is set).
	 */
	private void buildFrom(StringBuffer query, StringBuilder scJoins, boolean joinOntoSite, CriteriaMode critMode, SiteType siteType)
	{
		query.append(" \r\nFROM PMM_TITLE T");
		
		joinOntoMdm(query, joinOntoSite);

		query.append(scJoins);
		
		if (critMode != null)
			joinToContentClass(query);
		
		if (joinOntoSite)
			joinOntoSite(query, siteType);
	}
	
	/**
	 * Every query excludes titles with titlestatusid 5. The criteria mode, the filter's criteria
	 * tree, the partner ids and the site-copy conditions are each ANDed on only when present. For
	 * example, partner ids 4 and 9 add " AND T.Partner_Id in (4, 9)".
	 */
	private void buildWhere(StringBuffer query, TitleFilter filter, String specialConditions, List<Long> partnerIds)
	{
		query.append("\r\n");
		query.append("WHERE ");
		query.append("titlestatusid <> 5 ");

		addCriteriaMode(filter.getCriteriaMode(), query);
		
		if (filter.hasCriteria())
		{
			query.append(" AND ");
			buildConditionRec(query, filter.getRootNode());
		}
		
		if (!partnerIds.isEmpty())
		{
			query.append(" AND ");
			query.append("T.Partner_Id in (");
			Iterator<Long> iterator = partnerIds.iterator();
			while (iterator.hasNext()) {
				query.append(iterator.next());
				if (iterator.hasNext()) {
					query.append(", ");
				}
			}
			query.append(")");
		}
		
		// The parentheses keep the ORs inside the special conditions from binding to the preceding
		// AND terms.
		if (! specialConditions.isEmpty())
		{
			query.append(" AND ");
			query.append("(");
			query.append(specialConditions);
			query.append(")");
		}
	}
	
	/**
	 * Maps the three inclusion flags and the site id list to a WHERE fragment. The branches are
	 * tested in order and the first match wins. includeMasters selects titles whose originalId is
	 * empty; the copy flags select titles whose originalId is non-empty, split by whether a dst
	 * site exists or is among the given ids. For example, includeMasters and includeSiteCopies
	 * with site ids 3 and 7 give "originalId empty OR distributionSite IN (3, 7)". The result is
	 * empty when all three flags are set with no site ids, or when no flag is set.
	 */
	private String getSpecialCriteria(boolean includeMasters, boolean includeNonSiteCopies, boolean includeSiteCopies,
			Collection<Integer> siteIds, 
			SiteType siteType)

	{
		StringBuffer result = new StringBuffer();
		
		if (includeMasters && includeNonSiteCopies && includeSiteCopies && siteIds.isEmpty())
			return "";
		
		String origIdIsNotNull = tsqb.getCondition(new Predicate("originalId", "", FieldType.PMM_TITLE, LogicalOperator.ISNOTEMPTY, false), "T");
		String origIdIsNull = tsqb.getCondition(new Predicate("originalId", "", FieldType.PMM_TITLE, LogicalOperator.ISEMPTY, false), "T"); 
		String hasSite = ssqb.getCondition(new Predicate("id", "", FieldType.SITE, LogicalOperator.ISNOTEMPTY, false), "dst");
		String noSite = ssqb.getCondition(new Predicate("id", "", FieldType.SITE, LogicalOperator.ISEMPTY, false), "dst");
		
		if (includeMasters && includeNonSiteCopies && includeSiteCopies)
		{
			result.append(noSite);
			result.append(" OR ");
			result.append(getSiteIn(siteIds, siteType));
		}
		else if (includeMasters && includeNonSiteCopies)
		{
			result.append(noSite);
		}
		else if (includeNonSiteCopies && includeSiteCopies && siteIds.isEmpty())
		{
			result.append(origIdIsNotNull);
		}
		else if (includeNonSiteCopies && includeSiteCopies && !siteIds.isEmpty())
		{
			result.append(origIdIsNotNull);
			result.append(" AND (");
			result.append(noSite);
			result.append(" OR ");
			result.append(getSiteIn(siteIds, siteType));
			result.append(")");
		}
		else if (includeMasters && includeSiteCopies && siteIds.isEmpty())
		{
			result.append(origIdIsNull);
			result.append(" OR ");
			result.append(hasSite);
		}
		else if (includeMasters && includeSiteCopies && !siteIds.isEmpty())
		{
			result.append(origIdIsNull);
			result.append(" OR ");
			result.append(getSiteIn(siteIds, siteType));
		}
		else if (includeMasters)
			return origIdIsNull;
		else if (includeNonSiteCopies) 
		{
			result.append(origIdIsNotNull);
			result.append(" AND ");
			result.append(noSite);
		}
		else if (includeSiteCopies && siteIds.isEmpty())
			return hasSite; 
		else if (includeSiteCopies && !siteIds.isEmpty())
			return getSiteIn(siteIds, siteType);
		
		return result.toString();	
	}
	
	/**
	 * Renders the site ids as strings for an integer IN predicate on dst's distributionSite. Every
	 * caller reaches this with a non-empty collection.
	 */
	private String getSiteIn(Collection<Integer> sitesCopiesToInclude, SiteType siteType) 
	{
		List<String> values = new ArrayList<String>();
		for (Integer id : sitesCopiesToInclude)
			values.add(String.valueOf(id));
		return ssqb.getCondition(new PredicateRightValue("distributionSite", "", FieldType.SITE, values, LogicalOperator.IN, "integer", false), 
				"dst");
	}

	/**
	 * Converts the zero-based start index into an inclusive one-based RNUM range. For example,
	 * start 20 with 10 records gives BETWEEN 21 and 30, or 31 with getExtraRow, which is one row
	 * more than the page. The outer select lists the title id column, the outer result-column
	 * names and cnt, so these must match what the inner select exposes.
	 */
	private void wrapWithPagingClause(StringBuffer sb, PagingInfo info, boolean includeCnt, 
			StringBuilder scFieldsOuter, boolean getExtraRow)
	{
		int startIndex = info.getStartIndex() + 1;
		int endIndex = info.getStartIndex() + info.getMaxRecordCount();
		
		if (getExtraRow)
			endIndex++;
		
		StringBuffer fields = new StringBuffer(DBNameFinder.getInstance().getColumnName(Title.class, "id"));
		
		if (scFieldsOuter.length() > 0)
		{
			fields.append(", ");
			fields.append(scFieldsOuter.toString());
		}
		
		if (includeCnt)	
			fields.append(", cnt");

		StringBuilder insert = new StringBuilder(QueryConstants.SELECT);
		insert.append(fields);
		insert.append("\r\nFROM (");
			
		sb.insert(0, insert);
					
		sb.append(") WHERE RNUM BETWEEN ");
		sb.append(startIndex);
		sb.append(" and ");
		sb.append(endIndex);
	}
}
