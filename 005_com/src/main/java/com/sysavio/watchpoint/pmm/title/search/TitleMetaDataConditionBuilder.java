/*
 * Turns search predicates into SQL WHERE fragments for title queries on Oracle. getCondition sends
 * the missing-content and not-missing-content operators to a title id subquery, wrapped as t.id_
 * in or not in, and hands every other operator to the injected ConditionBuilderFactory.
 * buildContentCheck holds the database-specific statement and is overridden by a subclass for
 * another database. setConditionBuilderFactory must be called before a predicate with any other
 * operator is passed in.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.util.DBTypeEnum;

public class TitleMetaDataConditionBuilder {

    /**
     * Injected by the setter and read only on the default branch of getCondition.
     */
    protected ConditionBuilderFactory conditionBuilderFactory;

    public String getCondition(Predicate predicate) {

        switch (predicate.getSearchComplientOperator()) {
            case MISSINGCONTENT:
                return missingContent(predicate);
            case NOTMISSINGCONTENT:
                return notMissingContent(predicate);
            default:
                return conditionBuilderFactory.getCondition(DBTypeEnum.ORACLE, predicate);
        }
    }

    protected String missingContent(Predicate predicate) {

        // The left section type is the asset type matched against each content class asset path.
        // In the Oracle statement it is a prefix, so movie becomes LIKE 'movie%'.
        String rootAssetType = predicate.getFieldLeftSectionType();

        // The subquery returns the titles lacking content, so the in form selects them and the not
        // in form below excludes them. The caller's query must alias the title table as t.
        return "t.id_ in (" + buildContentCheck(rootAssetType) + ")";
    }

    protected String notMissingContent(Predicate predicate) {

        String rootAssetType = predicate.getFieldLeftSectionType();
        return "t.id_ not in (" + buildContentCheck(rootAssetType) + ")";
    }

    /**
     * The subquery of title ids missing content of the asset type (Oracle); a subclass gives the
     * statement of its database.
     */
    protected String buildContentCheck(String assetType) {

        StringBuffer sb = new StringBuffer();
        //Oracle query
        sb.append("SELECT pt.id_ ");
        // Each DATA column is parsed as XML, and XMLTABLE turns every /metadata/asset element into
        // a row with its path, requiresFile and isHidden attributes.
        sb.append("FROM (SELECT ID,XMLTYPE(DATA) AS A FROM PMM_CONTENT_CLASS) PCC, ");
        sb.append("XMLTABLE('/metadata/asset' PASSING PCC.A COLUMNS  \"path\" VARCHAR2(1000) PATH '@path', ");
        sb.append("\"requiresFile\" VARCHAR2(1000) PATH '@requiresFile', \"isHidden\" varchar2(1000) PATH '@isHidden') XMLPCC, ");
        sb.append("PMM_TITLE PT, ");
        sb.append("mdm_metadata mm ");
        // Only assets that require a file, are not hidden and are not PACKAGE are checked.
        sb.append("WHERE XMLPCC.\"requiresFile\"='true' ");
        sb.append("AND XMLPCC.\"isHidden\" IS NULL ");
        sb.append("AND xmlpcc.\"path\"!='PACKAGE' ");
        sb.append("AND XMLPCC.\"path\" LIKE '");
        // escape single quotes so the asset type cannot break out of the SQL literal
        sb.append(assetType == null ? null : assetType.replace("'", "''"));
        sb.append("%' ");
        sb.append("AND PT.CONTENT_CLASS_ID= PCC.ID ");
        // Links a metadata document to its title by the documentId attribute cast to a number.
        sb.append("AND XMLCAST(XMLQUERY('/ECMFSpec/@documentId' PASSING MM.OBJECT_VALUE RETURNING CONTENT) AS NUMBER) = PT.MDMDOCID ");
        // A title is selected when the asset element exists in its metadata document but has no
        // File locator described as ORIGINAL.
        sb.append("AND extract(MM.OBJECT_VALUE,'/ECMFSpec/'||REPLACE(REPLACE(INITCAP(XMLPCC.\"path\"), 'clip', 'Clip'),'segmentgroup','SegmentGroup')||'/File/Fields/Locator/Description[Text=\"ORIGINAL\"]') IS NULL ");
        sb.append("and extract(MM.OBJECT_VALUE,'/ECMFSpec/'||REPLACE(REPLACE(INITCAP(XMLPCC.\"path\"), 'clip', 'Clip'),'segmentgroup','SegmentGroup')) is not null");

        return sb.toString();
    }

    public void setConditionBuilderFactory(ConditionBuilderFactory conditionBuilderFactory) {
        this.conditionBuilderFactory = conditionBuilderFactory;
    }
}
