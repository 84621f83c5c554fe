/*
 * Assembles the SQL text of the title quick search. It combines a full-text contains test on the
 * metadata document with status, original-title, partner and optional site filters, plus an
 * optional total count and row-number paging. The shorter overload delegates with no site and no
 * site status. Columns, joins and ORDER BY come from populateResultFieldJoins, then buildQsFrom
 * and buildQsWhere append the FROM and WHERE parts to the same buffer in that order. Bind
 * parameters appear as ? in the text, and the caller must bind them in the order they are written.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

import org.apache.log4j.Logger;

public class TitleQuickSearchQueryHelper extends QueryHelperBase {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleQuickSearchQueryHelper.class));

    public String buildQuickSearch(
            int numPartner,
            boolean includePaging,
            boolean includeCnt,
            SortingInfo sortInfo,
            List<SearchColumn> searchColumns,
            CriteriaMode criteriaMode) {

        return buildQuickSearch(numPartner, includePaging, includeCnt, sortInfo, searchColumns, criteriaMode, null, false);
    }

    public String buildQuickSearch(
            int numPartner,
            boolean includePaging,
            boolean includeCnt,
            SortingInfo sortInfo,
            List<SearchColumn> searchColumns,
            CriteriaMode criteriaMode,
            SiteType siteType,
            boolean inlcudeSiteTitleStatus)
    {
        StringBuffer query = new StringBuffer();

        StringBuilder fieldsInner = new StringBuilder();
        StringBuilder fieldsOuter = new StringBuilder();
        StringBuilder joins = new StringBuilder();
        StringBuilder orderBy = new StringBuilder();

        // Fills the four builders from the search columns and sorting info. Inner fields go into
        // the row-numbered query and outer fields into the paging wrapper.
        populateResultFieldJoins(searchColumns, joins, fieldsInner, fieldsOuter, orderBy, sortInfo) ;

        // With paging the whole query becomes a subquery. The outer select keeps the title id
        // column, the outer fields and cnt, and filters on RNUM.
        if (includePaging) {
            query.append(QueryConstants.SELECT);
            query.append(DBNameFinder.getInstance().getColumnName(Title.class, "id"));
            if (fieldsOuter.length() > 0) {
                query.append(", ");
                query.append(fieldsOuter);
            }
            if (includeCnt) {
                query.append(", cnt");
            }
            query.append(" FROM (");
        }
        query.append(QueryConstants.SELECT);
        query.append("T.id_");
        if (fieldsInner.length() > 0) {
            query.append(", ");
            query.append(fieldsInner);
        }
        if (includeCnt) {
            // The empty window counts every row matching the WHERE clause, so each row carries the
            // total before paging cuts it down.
            query.append(", count(*) over ( ) as cnt");
        }
        if (includePaging) {
            // The row number column carries the sort order, so with paging the order is applied
            // inside the subquery and no ORDER BY is appended at the end.
            query.append(getRowNumWOrderBy(orderBy.toString()));
        }

        buildQsFrom(query, joins, criteriaMode, siteType);
        buildQsWhere(query, numPartner, criteriaMode, siteType != null, inlcudeSiteTitleStatus);

        if (includePaging) {
            // The last two bind parameters are the first and last row numbers, both inclusive. For
            // example, binding 21 and 40 returns the second page of 20.
            query.append(")\r\n WHERE RNUM BETWEEN ? and ? \r\n");
        } else {
            query.append("\r\n");
            query.append(orderBy);
        }

        String result = query.toString();
        logger.debug(result);
        return result;
    }

    private void buildQsFrom(
            StringBuffer query,
            StringBuilder scJoins,
            CriteriaMode criteriaMode,
            SiteType siteType)
    {
        // The mdm join is told whether a site is involved. A content class join is added only when
        // a criteria mode is given, and the site join comes after the search column joins.
        query.append(" \r\nFROM PMM_TITLE T");
        if (siteType != null) {
            joinOntoMdm(query, true);
        } else {
            joinOntoMdm(query, false);
        }

        if (criteriaMode != null) {
            joinToContentClass(query);
        }
        query.append(scJoins);
        query.append("\r\n");

        if (siteType != null) {
            joinOntoSite(query, siteType);
        }
    }

    private void buildQsWhere(
            StringBuffer query,
            int numPartner,
            CriteriaMode criteriaMode,
            boolean includeSite,
            boolean inlcudeSiteTitleStatus)
    {
        // First bind parameter: the full-text search expression tested against the metadata
        // document.
        query.append("where  contains(OBJECT_VALUE, ?) > 0 ");

        query.append("\r\nAND ");
        query.append("titlestatusid")
                .append(" <> 5 ");

        // Any condition for the criteria mode is appended before the original-title test.
        addCriteriaMode(criteriaMode, query);

        // Without a site, only titles whose ORIGINALTITLE_ID is null are kept; with a site, only
        // those where it is set.
        query.append("\r\nAND ");
        query.append("T.ORIGINALTITLE_ID");

        if (includeSite) {
            query.append(QueryConstants.NOTNULL);
        } else {
            query.append(QueryConstants.NULL);
        }
        query.append("\r\n");

        // One placeholder per partner id, so numPartner 3 gives in (?, ?, ?). Zero or less adds no
        // partner filter.
        if (numPartner > 0) {
            query.append("AND T.Partner_Id in (?");
            for (int i = 1; i < numPartner; i++) {
                query.append(", ?");
            }

            query.append(") ");
        }

        if (includeSite) {

            query.append("\r\nAND ");

            query.append("dst").append(".").append(ssqb.getField("distributionSite")).append(" = ?");
        }

        // The site status parameter is added only when a site is used, so the flag alone has no
        // effect when siteType is null.
        if (includeSite && inlcudeSiteTitleStatus) {
            query.append("\r\nAND ");

            query.append("dst").append(".").append(ssqb.getField("status")).append(" = ?");
        }
    }
}
