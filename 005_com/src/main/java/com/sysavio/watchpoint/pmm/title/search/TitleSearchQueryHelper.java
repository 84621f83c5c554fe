/*
 * Builds Oracle SQL text for title searches over PMM_TITLE. The filter-based getQuery gathers
 * select fields and joins from the search columns. It then adds optional total-count and
 * row-number columns, builds the FROM clause with an optional site join, and builds the WHERE
 * clause from the status, criteria tree, partner ids and master/copy/site conditions. Finally it
 * either appends the ordering or wraps everything in a paging select. The other getQuery runs an
 * xmlquery for one search column over master titles and unpacks the fragments into rows with
 * xmltable. buildFrom always runs before buildWhere, because conditions refer to the aliases T and
 * dst that it introduces.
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

public class TitleSearchQueryHelper extends QueryHelperBase {

    private static final Logger logger = Logger.getLogger(TitleSearchQueryHelper.class);
    /**
     * Turns PMM_TITLE predicates into SQL conditions on alias T, both for criteria leaves and for
     * the master/copy conditions.
     */
    private TitleSearchQueryBuilder tsqb = new TitleSearchQueryBuilder();
    private TitleSiteJoinBuilder tsjb = new TitleSiteJoinBuilder();

    public String getQuery(TitleFilter filter, boolean includeMasters, boolean includeNonSiteCopies, boolean includeSiteCopies,
            Collection<Integer> siteIds, SiteType siteType, boolean includeCount, List<SearchColumn> searchColumns, List<Long> partnerIds,
            boolean getExtraRow) {
        // gather the result fields and joins from the search columns
        StringBuilder scFieldsInner = new StringBuilder();
        StringBuilder scFieldsOuter = new StringBuilder();
        StringBuilder scJoins = new StringBuilder();
        StringBuilder orderBy = new StringBuilder();
        // Fills all four builders at once: the inner fields go into this select, the outer fields
        // into the paging wrapper, and orderBy goes either into the row-number expression or at
        // the end of the query.
        populateResultFieldJoins(searchColumns, scJoins, scFieldsInner, scFieldsOuter, orderBy, filter.getSortInfo());

        // build the base query, conditions, ordering elements
        StringBuffer query = new StringBuffer();
        query.append(QueryConstants.SELECT);
        query.append(TITLE_ID);

        if (scFieldsInner.length() > 0) {
            query.append(", ");
            query.append(scFieldsInner);
        }

        if (includeCount) {
            // The analytic count is computed before the paging wrapper filters on RNUM, so each
            // returned row carries the total number of matches, not the page size.
            query.append(", count(*) over( ) cnt ");
        }

        if (filter.hasPagingInfo()) {
            // With paging, the ordering lives inside the row-number expression, and no trailing
            // ORDER BY is added further down.
            query.append(getRowNumWOrderBy(orderBy.toString()));
        }

        // `^` binds tighter than `||`, so the site join is needed when site ids are given or
        // exactly one of the two copy kinds is wanted. Checked case by case, every branch of
        // getSpecialCriteria that names dst falls under this test.
        boolean joinOntoSite = !siteIds.isEmpty() || includeSiteCopies ^ includeNonSiteCopies;

        buildFrom(query, scJoins, joinOntoSite, siteType);

        String specialConditions = getSpecialCriteria(includeMasters, includeNonSiteCopies, includeSiteCopies, siteIds, siteType);
        buildWhere(query, filter, specialConditions, partnerIds);

        query.append("\r\n");

        if (!filter.hasPagingInfo()) {
            query.append(orderBy);
        }

        if (filter.hasPagingInfo()) {
            wrapWithPagingClause(query, filter.getPageInfo(), includeCount, scFieldsOuter, getExtraRow);
        }

        String result = query.toString();
        logger.debug(result);
        return result;
    }

    /**
     * Uses masters only (true, false, false) with no site ids, so the special condition is just
     * "originalId empty" and no site join is built.
     */
    public String getQuery(ExpNode criteria, SearchColumn searchColumn) {
        StringBuffer query = new StringBuffer();
        query.append("SELECT value_ FROM ( SELECT ");
        query.append(buildXmlQuery(searchColumn, criteria));
        buildFrom(query, new StringBuilder(), false, null);
        String specialConditions = getSpecialCriteria(true, false, false, new ArrayList<Integer>(), null);
        buildWhere(query, new TitleFilter(), specialConditions, new ArrayList<Long>());
        // Each row's assetInfo holds one Result element per matching field; xmltable turns each
        // into a row whose Value text is read as value_, up to 2000 characters.
        query.append("\r\n) rv,  xmltable('for $i in /Result return $i' passing rv.assetinfo columns value_ "
                + "varchar2(2000) path 'Value') xtab");
        String result = query.toString();
        logger.debug(result);
        return result;
    }

    private String buildXmlQuery(SearchColumn searchColumn, ExpNode criteria) {
        StringBuffer query = new StringBuffer();
        String assetType = searchColumn.getSectionType();
        String field = searchColumn.getFieldName();
        if (!assetType.equals("/") && !assetType.equals("//*")) {
            assetType = new SearchSchemaHelper().getCorrectedAssetPath(assetType, false);
        }

        query.append("xmlquery('" + "for $field in ");
        // The whole XQuery sits inside a SQL string literal opened by xmlquery(', so single quotes
        // in the paths are doubled to keep the literal intact.
        query.append(escapeSqlLiteral(assetType));
        // A field name without a leading slash is matched as a child of any element under the
        // asset path.
        if (!field.startsWith("/")) {
            query.append("/*");
        }
        query.append(escapeSqlLiteral(field));
        query.append(" where ");
        buildXmlCondition(query, criteria, searchColumn);
        query.append(" return <Result><Value>{$field}</Value></Result>' passing sys_nc_rowinfo$ RETURNING CONTENT) AS assetInfo");
        return query.toString();
    }

    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Leaves become conditions through FlowerConditionBuilder; a list wraps its children in
     * parentheses joined by the list's SQL operator, and an empty list appends nothing.
     */
    private void buildXmlCondition(StringBuffer query, ExpNode criteria, SearchColumn searchColumn) {
        if (criteria instanceof ExpValue) {
            query.append(FlowerConditionBuilder.getCondition(((ExpValue) criteria).getPredicate()));
        } else if (criteria instanceof ExpList) {
            ExpList list = ((ExpList) criteria);
            String op = list.getSqlOperator();
            if (list.isEmpty()) {
                return;
            }
            query.append("(");
            Iterator<ExpNode> iterator = list.getNodes().iterator();
            while (iterator.hasNext()) {
                buildXmlCondition(query, iterator.next(), searchColumn);
                if (iterator.hasNext())
                    query.append(op);
            }
            query.append(")");
        }
    }

    /**
     * Joins are appended in a fixed order: the MDM join, then the search-column joins, then the
     * site join last.
     */
    private void buildFrom(StringBuffer query, StringBuilder scJoins, boolean joinOntoSite, SiteType siteType) {
        query.append(" \r\nFROM PMM_TITLE T");

        joinOntoMdm(query, joinOntoSite);

        query.append(scJoins);

        if (joinOntoSite) {
            joinOntoSite(query, siteType);
        }
    }

    protected void joinOntoSite(StringBuffer query, SiteType siteType) {
        // Any site type other than DISTRIBUTION_SITE, including null, selects the track-site
        // table.
        String tableName = siteType == SiteType.DISTRIBUTION_SITE ? "SITES_DISTSITETITLE" : "SITES_TRACKSITETITLE";
        // A LEFT join keeps titles that have no site row, which the "site id empty" condition
        // relies on to find non-site titles.
        query.append("\r\nLEFT JOIN ");
        query.append(tableName);
        query.append(" ");
        query.append("dst");
        query.append("\r\nON (");
        query.append(tsjb.getJoin("T", "dst"));
        query.append(")");
    }

    private void buildWhere(StringBuffer query, TitleFilter filter, String specialConditions, List<Long> partnerIds) {
        query.append("\r\nWHERE ");
        // Titles with status 5 are excluded from every query, whatever the filter says.
        query.append("titlestatusid <> 5 ");
        if (filter.hasCriteria()) {
            query.append(" AND ");
            buildConditionRec(query, filter.getRootNode());
        }
        // Partner ids are Long values written straight into an IN list; an empty list adds no
        // partner restriction.
        if (!partnerIds.isEmpty()) {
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

        if (!specialConditions.isEmpty()) {
            query.append(" AND ");
            // The parentheses keep any OR inside the special conditions from binding to the rest
            // of the AND chain.
            query.append("(");
            query.append(specialConditions);
            query.append(")");
        }
    }

    /**
     * Predicates whose left field type is not PMM_TITLE, SITE or ASSET append nothing, and the
     * list logic below drops them.
     */
    protected void buildConditionRec(StringBuffer query, ExpNode condition) {
        if (condition instanceof ExpValue) {
            Predicate predicate = ((ExpValue) condition).getPredicate();
            switch (predicate.getFieldTypeLhs()) {
            case PMM_TITLE:
                query.append(tsqb.getCondition(predicate, "T"));
                break;
            case SITE:
                query.append(ssqb.getCondition(predicate, "dst"));
                break;
            case ASSET:
                query.append(tmcb.getCondition(predicate));
                break;
            }
        } else if (condition instanceof ExpList) {
            ExpList list = ((ExpList) condition);
            List<ExpNode> nodes = list.getNodes();
            if (nodes.isEmpty()) {
                return;
            }
            String listOperator = list.getSqlOperator();
            query.append("(");
            // groupStart marks where this group's content begins, so the operator is written only
            // once something has already been emitted inside the group.
            int groupStart = query.length();
            for (int i = 0; i < nodes.size(); ++i) {
                ExpNode node = nodes.get(i);
                int mark = query.length();
                if (mark > groupStart) {
                    query.append(listOperator);
                }
                int start = query.length();
                buildConditionRec(query, node);
                // A child that produced no text has its preceding operator removed by rolling back
                // to mark. For an AND list [A, X, B] where X yields nothing, the result is "(A AND
                // B)" rather than "(A AND  AND B)".
                if (query.length() == start) {
                    query.setLength(mark);
                }
            }
            query.append(")");
        }
    }

    /**
     * Encodes which title kinds to return: masters have an empty originalId, copies have one, and
     * site copies have a site row. Branches are tested in order, so the first one that matches
     * wins.
     */
    private String getSpecialCriteria(boolean includeMasters, boolean includeNonSiteCopies, boolean includeSiteCopies,
            Collection<Integer> siteIds, SiteType siteType) {
        StringBuffer result = new StringBuffer();

        // Everything included with no site restriction means no extra condition at all, and no
        // site join is built either.
        if (includeMasters && includeNonSiteCopies && includeSiteCopies && siteIds.isEmpty()) {
            return "";
        }

        Predicate predicate;

        // All four fragments are built up front, even though each branch uses only some of them.
        predicate = new Predicate("originalId", "", FieldType.PMM_TITLE, LogicalOperator.ISNOTEMPTY, false);
        String origIdIsNotNull = tsqb.getCondition(predicate, "T");
        predicate = new Predicate("originalId", "", FieldType.PMM_TITLE, LogicalOperator.ISEMPTY, false);
        String origIdIsNull = tsqb.getCondition(predicate, "T");
        predicate = new Predicate("id", "", FieldType.SITE, LogicalOperator.ISNOTEMPTY, false);
        String hasSite = ssqb.getCondition(predicate, "dst");
        predicate = new Predicate("id", "", FieldType.SITE, LogicalOperator.ISEMPTY, false);
        String noSite = ssqb.getCondition(predicate, "dst");

        // With site ids, this keeps titles without any site row plus titles whose site is in the
        // list.
        if (includeMasters && includeNonSiteCopies && includeSiteCopies) {
            result.append(noSite);
            result.append(" OR ");
            result.append(getSiteIn(siteIds, siteType));
        } else if (includeMasters && includeNonSiteCopies) {
            result.append(noSite);
        } else if (includeNonSiteCopies && includeSiteCopies && siteIds.isEmpty()) {
            result.append(origIdIsNotNull);
        } else if (includeNonSiteCopies && includeSiteCopies && !siteIds.isEmpty()) {
            result.append(origIdIsNotNull);
            result.append(" AND (");
            result.append(noSite);
            result.append(" OR ");
            result.append(getSiteIn(siteIds, siteType));
            result.append(")");
        } else if (includeMasters && includeSiteCopies && siteIds.isEmpty()) {
            result.append(origIdIsNull);
            result.append(" OR ");
            result.append(hasSite);
        } else if (includeMasters && includeSiteCopies && !siteIds.isEmpty()) {
            result.append(origIdIsNull);
            result.append(" OR ");
            result.append(getSiteIn(siteIds, siteType));
        } else if (includeMasters) {
            return origIdIsNull;
        } else if (includeNonSiteCopies) {
            result.append(origIdIsNotNull);
            result.append(" AND ");
            result.append(noSite);
        } else if (includeSiteCopies && siteIds.isEmpty()) {
            return hasSite;
        } else if (includeSiteCopies && !siteIds.isEmpty()) {
            return getSiteIn(siteIds, siteType);
        }

        return result.toString();
    }

    /**
     * Ids become strings for the IN predicate and are typed "integer" for the site builder. For
     * example, {3, 7} gives the values ["3", "7"], tested against distributionSite on alias dst.
     */
    private String getSiteIn(Collection<Integer> sitesCopiesToInclude, SiteType siteType) {
        List<String> values = new ArrayList<String>();
        for (Integer id : sitesCopiesToInclude) {
            values.add(String.valueOf(id));
        }

        PredicateRightValue predicate = new PredicateRightValue("distributionSite", "", FieldType.SITE, values, LogicalOperator.IN, "integer",
                false);
        return ssqb.getCondition(predicate, "dst");
    }

    /**
     * startIndex is zero-based, while RNUM is one-based and inclusive. For example, start 20 and
     * max 10 give BETWEEN 21 and 30; getExtraRow makes it 31, so one more row than requested comes
     * back when it exists.
     */
    private void wrapWithPagingClause(StringBuffer sb, PagingInfo info, boolean includeCnt, StringBuilder scFieldsOuter, boolean getExtraRow) {
        int startIndex = info.getStartIndex() + 1;
        int endIndex = info.getStartIndex() + info.getMaxRecordCount();

        if (getExtraRow) {
            ++endIndex;
        }

        // The outer select lists the id column name mapped for Title, then the outer search-column
        // fields, then cnt, matching what the inner select exposes.
        StringBuffer fields = new StringBuffer(DBNameFinder.getInstance().getColumnName(Title.class, "id"));

        if (scFieldsOuter.length() > 0) {
            fields.append(", ");
            fields.append(scFieldsOuter.toString());
        }

        if (includeCnt) {
            fields.append(", cnt");
        }

        StringBuilder insert = new StringBuilder(QueryConstants.SELECT);
        insert.append(fields);
        insert.append("\r\nFROM (");
        // Inserting at position 0 turns the whole existing query into the subquery of the paging
        // select.
        sb.insert(0, insert);
        sb.append(") WHERE RNUM BETWEEN ");
        sb.append(startIndex);
        sb.append(" and ");
        sb.append(endIndex);
    }

}
