package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

public class QueryHelperBase {
    public static final String SPACEY_ON = "\r\nON (";
    protected static final String MDM_ALIAS = "mdm";
    protected static final String PMM_TITLE = "PMM_TITLE";
    public static final String TITLE_ALIAS = "T";
    private static final String FIELD_ALIAS_BASE = "sc";
    /**
     * Newest first by title id. It is also used as the final tie-breaker appended to every order
     * by.
     */
    protected static final SortingInfo DEFAULT_SORT = new SortingInfo("id", SortOrder.DESCENDING, "", FieldType.PMM_TITLE);
    protected static final String SITE_ALIAS = "dst";
    protected static final String CONTENT_CLASS_ALIAS = "cc";
    protected static final String TITLE_ID = "T.id_";
    protected static final String ORIG_TITLE_ID = "T.ORIGINALTITLE_ID";

    protected TitleSiteJoinBuilder tsjb = new TitleSiteJoinBuilder();
    protected SiteQueryBuilder ssqb = new SiteQueryBuilder();
    protected TitleMetaDataConditionBuilder tmcb = TitleSearchWorkFactory.createTitleMetaDataConditionBuilder();
    protected TitleSearchQueryBuilder tsqb = new TitleSearchQueryBuilder();

    private AssetSearchQueryBuilder assetSearchQueryBuilder;


    /**
     * Walk the result columns for a search - build up a list of columns to select in subquery and outer query
     * for the joins, order by etc.
     * fieldsInner - list of columns appearing in joins -> select <fieldsInner> from (select T.X, T.Y ..., D.Y..... from TITLE.. JOIN ASSETS..) as
     * fieldsOuter - list of column aliases appearing in sub query -> select <fieldsOuter> from (select <fieldsInner> ..)
     *
     * @param searchColumns columns from search result list
     */
    protected void populateResultFieldJoins(List<SearchColumn> searchColumns, StringBuilder joins,
                                            StringBuilder fieldsInner, StringBuilder fieldsOuter,
                                            StringBuilder orderBy, SortingInfo sortInfo) {
        // sort order needs to be set in a variable to use these conditions
        if (sortInfo == null) {
            sortInfo = DEFAULT_SORT;
        }

        // An id sort is written directly, because id columns are skipped in the loop below and so
        // could never match there.
        if (sortInfo.isTitleSort() && sortInfo.getSortItemName().equals("id")) {
            orderBy.append(getTitleSort(sortInfo));
        }

        boolean appendedStatus = false;
        for (int i = 0; i < searchColumns.size(); i++) {
            //Build joins with TITLE and related resources
            SearchColumn sc = searchColumns.get(i);
            String fieldName = sc.getFieldName();
            String field = "";

            // Title and site id columns are not selected. Asset columns are always selected, even
            // when the asset field is named id.
            if (isSelectedColumn(sc)) {
                if (sc.getFieldType().equals(FieldType.PMM_TITLE)) {
                    if (sc.getFieldName().equals("status")) {
                        // The status join is added once, however many status columns are
                        // requested.
                        if (!appendedStatus) {
                            joins.append("\r\nJOIN  PMM_TITLESTATUS TITLESTATUS ON( TITLESTATUS.ID_ = T.TITLESTATUSID) ");
                            appendedStatus = true;
                        }
                        field = "TITLESTATUS.DESCRIPTION";
                    } else if (fieldName.equals("doc")) {
                        field = TitleSearchWorkFactory.getDocument();
                    } else {
                        field = "T." + DBNameFinder.getInstance().getColumnName(Title.class, fieldName);
                    }
                } else if (sc.getFieldType().equals(FieldType.SITE)) {
                    field = "dst." + ssqb.getField(fieldName);
                } else if (sc.getFieldType().equals(FieldType.ASSET)) {
                    if (!sc.isMultiValue() && !sc.getSectionType().equals("/")) {
                        // A single-valued asset field outside the root section is extracted
                        // directly. Multi-value fields, and fields in the "/" section, use the
                        // multi-value select instead.
                        field = assetSearchQueryBuilder.getExtractValue(sc.getSectionType(), sc.getFieldName());
                    } else {
                        field = assetSearchQueryBuilder.getMultiValueSelect(sc.getSectionType(), sc.getFieldName());
                    }
                }

                fieldsInner.append(field);
                fieldsInner.append(QueryConstants.AS);
                // Aliases come from the column index, sc0, sc1 and so on, so the outer select can
                // refer to inner columns without naming them.
                fieldsInner.append(FIELD_ALIAS_BASE + i);

                // Build  title only sub order by - which has same order for sort
                if (orderBy.length() == 0
                        && (isMetaDataOrderFieldMatch(sortInfo, sc) || isTitleOrderFieldMatch(sortInfo, sc))) {
                    orderBy.append(field);
                    orderBy.append(" ");
                    orderBy.append(sortInfo.getOrder().getSql());
                    orderBy.append(", ");
                    orderBy.append(getTitleSort(DEFAULT_SORT));
                }
                fieldsOuter.append(FIELD_ALIAS_BASE + i);
                // The separator is added only when a later column will also be selected, so
                // skipped id columns at the end leave no trailing comma.
                if (hasSelectedColumnAfter(searchColumns, i)) {
                    fieldsInner.append(", ");
                    fieldsOuter.append(", ");
                }
            }
        }
        // This runs even when no column matched the sort. orderBy is then built from sortInfo
        // alone, and "ORDER BY " is added as a prefix in every case.
        cleanupOrderBy(orderBy, sortInfo, searchColumns.size());
    }

    protected void joinOntoSite(StringBuffer query, SiteType siteType) {
        String tableName = (siteType == SiteType.DISTRIBUTION_SITE ? "SITES_DISTSITETITLE" : "SITES_TRACKSITETITLE");
        query.append("\r\nLEFT JOIN ")
                .append(tableName).append(" ")
                .append(SITE_ALIAS)
                .append(SPACEY_ON)
                .append(tsjb.getJoin(TITLE_ALIAS, SITE_ALIAS))
                .append(")");
    }

    protected void joinOntoMdm(StringBuffer query, boolean isSite) {
        query.append(" \r\n").append("JOIN ");
        if (isSite) {
            query.append("mdm_metadata_site ");
        } else {
            query.append("mdm_metadata ");
        }
        query.append(MDM_ALIAS).append(SPACEY_ON);
        // The document id column is qualified with a lower-case alias; Oracle treats unquoted
        // identifiers without regard to case.
        query.append(String.format(" t.mdmdocid   = %s)", TitleSearchWorkFactory.getDocumentId()));
    }

    /**
     * Add title end to any order by no matter what order comes in - i.e. title sort, asset sort, site sort
     */
    private void cleanupOrderBy(StringBuilder orderBy, SortingInfo sortInfo, int currentFieldIndex) {
        //Build "ORDER BY" statement
        if (orderBy.length() == 0) {
            // Covers a sort field that is not in the result columns. A title, asset or site sort
            // is written straight from sortInfo.
            if (sortInfo.isTitleSort()) {
                String fieldName = sortInfo.getSortItemName();
                orderBy.append(TITLE_ALIAS)
                        .append(".")
                        .append(DBNameFinder.getInstance().getColumnName(Title.class, fieldName));
            } else if (sortInfo.isMetaDataSort()) {
                orderBy.append(assetSearchQueryBuilder.getExtractValue(sortInfo.getAssetType(), sortInfo.getSortItemName()));
            } else if (sortInfo.getFieldType().equals(FieldType.SITE)) {
                orderBy.append(SITE_ALIAS).append("." + ssqb.getField(sortInfo.getSortItemName()));
            }

            orderBy.append(" ").append(sortInfo.getOrder().getSql());
            orderBy.append(", ");
            orderBy.append(getTitleSort(DEFAULT_SORT));
        }

        // The prefix is added last, after the emptiness checks above, which depend on orderBy
        // holding no text yet.
        orderBy.insert(0, "ORDER BY ");
    }

    /**
     * Is any column after the given index selected
     */
    private boolean hasSelectedColumnAfter(List<SearchColumn> searchColumns, int index) {
        for (int j = index + 1; j < searchColumns.size(); j++) {
            if (isSelectedColumn(searchColumns.get(j))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is the column selected, i.e. not a title or site id column
     */
    private boolean isSelectedColumn(SearchColumn sc) {
        return sc.getFieldType().equals(FieldType.ASSET) || !sc.getFieldName().equals("id");
    }

    /**
     * Given a search column, is it equal to the order by field
     */
    private boolean isMetaDataOrderFieldMatch(SortingInfo sortInfo, SearchColumn sc) {
        return (sortInfo.isMetaDataSort() && (sc.getFieldType().equals(FieldType.ASSET)) &&
                sortInfo.getAssetType().equals(sc.getSectionType())) &&
                sortInfo.getSortItemName().equals(sc.getFieldName());
    }

    /**
     * Given a search column, is it actually the desired sort field - ex. like sort by time spent
     */
    private boolean isTitleOrderFieldMatch(SortingInfo sortInfo, SearchColumn sc) {
        return (sortInfo.isTitleSort() && !sc.getFieldType().equals(FieldType.ASSET)) &&
                sortInfo.getSortItemName().equals(sc.getFieldName());
    }

    /**
     * Given a sort field like id or created time - get the title version of this
     */
    private String getTitleSort(SortingInfo sortInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append(TITLE_ALIAS)
                .append(".")
                .append(DBNameFinder.getInstance().getColumnName(Title.class, sortInfo.getSortItemName()))
                .append(" ")
                .append(sortInfo.getOrder().getSql());

        return sb.toString();
    }

    /**
     * Group by title id field
     */
    protected void appendGroupByTitleId(StringBuffer sb) {
        sb.append("\r\n").append("GROUP BY ").append(TITLE_ID);
    }

    /**
     * Get the code / expression to get row number sorted according to sort
     * ROW_NUMBER() OVER (ORDER BY <sort expression>) AS rnum
     */
    protected String getRowNumWOrderBy(String orderBy) {
        // orderBy must already begin with "ORDER BY", as produced by cleanupOrderBy.
        return ", row_number() over (" + orderBy + ") as rnum";
    }


    protected void addCriteriaMode(CriteriaMode critMode, StringBuffer query) {
        if (critMode == null) {
            return;
        }
        // This appends an AND, so a WHERE clause must already be open, and the content class join
        // must be present for the alias to resolve.
        query.append(" AND ").append(CONTENT_CLASS_ALIAS).append(".");

        if (critMode.equals(CriteriaMode.SERIES)) {
            query.append("content_class_type_id = 1 ");
        } else {
            query.append("content_class_type_id in (0,2,3) ");
        }
    }

    protected void joinToContentClass(StringBuffer query) {
        query.append("\r\nJOIN pmm_content_class ").append(CONTENT_CLASS_ALIAS).append(" ON(");
        query.append(TITLE_ALIAS).append(".content_class_id = ");
        query.append(CONTENT_CLASS_ALIAS).append(".ID)");
    }


    /**
     * Walk all conditions - recursively and generate a query - used for both depth and non depth queries
     */
    protected void buildConditionRec(StringBuffer query, ExpNode condition) {
        if (condition instanceof ExpValue) {
            Predicate predicate = ((ExpValue) condition).getPredicate();
            // A field type other than these three appends nothing, which would leave an empty
            // operand between list operators.
            switch (predicate.getFieldTypeLhs()) {
                case ASSET:
                    query.append(tmcb.getCondition(predicate));
                    break;
                case PMM_TITLE:
                    query.append(tsqb.getCondition(predicate, TITLE_ALIAS));
                    break;
                case SITE:
                    query.append(ssqb.getCondition(predicate, SITE_ALIAS));
                    break;
            }
        } else if (condition instanceof ExpList) {
            ExpList list = (ExpList) condition;
            List<ExpNode> nodes = list.getNodes();
            // An empty list emits nothing rather than "()", and the parent list writes no operator
            // for it.
            if (nodes.isEmpty()) {
                return;
            }
            // The operator is placed between children as it is returned, so it must carry its own
            // spacing.
            String listOperator = list.getSqlOperator();
            query.append("(");
            int groupStart = query.length();
            for (int i = 0; i < nodes.size(); i++) {
                ExpNode node = nodes.get(i);
                int mark = query.length();
                if (mark > groupStart) {
                    query.append(listOperator);
                }
                int start = query.length();
                buildConditionRec(query, node);
                if (query.length() == start) {
                    query.setLength(mark);
                }
            }
            query.append(")");

        }
    }

    public void setAssetSearchQueryBuilder(AssetSearchQueryBuilder assetSearchQueryBuilder) {
        this.assetSearchQueryBuilder = assetSearchQueryBuilder;
    }

    public void setConditionBuilderFactory(ConditionBuilderFactory factory) {
        this.tmcb.setConditionBuilderFactory(factory);
    }

}
