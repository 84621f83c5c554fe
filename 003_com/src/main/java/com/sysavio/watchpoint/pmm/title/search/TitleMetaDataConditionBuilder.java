/*
 * Turns a search predicate into an Oracle SQL condition on the title alias t. The two
 * missing-content operators are answered here with an id_ IN or NOT IN subquery, and every other
 * operator is passed to the injected factory. setConditionBuilderFactory must be called before
 * getCondition reaches the default branch, or that branch throws NullPointerException.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.util.DBTypeEnum;

public class TitleMetaDataConditionBuilder
{

    protected ConditionBuilderFactory conditionBuilderFactory;
    
    /**
     * Builds the SQL condition for the predicate. Missing content checks are handled here, everything else is
     * delegated to the condition builder factory.
     */
    public String getCondition(Predicate predicate)
    {
        switch (predicate.getSearchComplientOperator())
        {

        case MISSINGCONTENT:
            // Matches titles whose id is returned by the content-check subquery.
            return missingContent(predicate);

        case NOTMISSINGCONTENT:
            // The same subquery negated, so titles with no such asset match.
            return notMissingContent(predicate);

        default:
            return conditionBuilderFactory.getCondition(DBTypeEnum.ORACLE, predicate);

        }

    }

    protected String missingContent(Predicate predicate) {
        // The left-section type becomes a prefix for the LIKE filter on the asset path.
        String rootAssetType = predicate.getFieldLeftSectionType();
        return new StringBuilder("t.id_ in (").append(buildContentCheck(rootAssetType)).append(")").toString();
    }

    protected String notMissingContent(Predicate predicate) {
        String rootAssetType = predicate.getFieldLeftSectionType();
        return new StringBuilder("t.id_ not in (").append(buildContentCheck(rootAssetType)).append(")").toString();
    }

    private String buildContentCheck(String assetType) {
        StringBuffer sb = new StringBuffer();
        // @formatter:off
        sb.append("SELECT pt.id_ ");
        // Parses each content class DATA column as XML, and XMLTABLE yields one row per
        // /metadata/asset with its path, requiresFile and isHidden attributes.
        sb.append("FROM (SELECT ID,XMLTYPE(DATA) AS A FROM PMM_CONTENT_CLASS) PCC, ");
        sb.append("XMLTABLE('/metadata/asset' PASSING PCC.A COLUMNS  \"path\" VARCHAR2(1000) PATH '@path', ");
        sb.append("\"requiresFile\" VARCHAR2(1000) PATH '@requiresFile', \"isHidden\" varchar2(1000) PATH '@isHidden') XMLPCC, ");
        sb.append("PMM_TITLE PT, ");
        sb.append("mdm_metadata mm ");
        // Keeps only assets that require a file, are not hidden and are not PACKAGE.
        sb.append("WHERE XMLPCC.\"requiresFile\"='true' ");
        sb.append("AND XMLPCC.\"isHidden\" IS NULL ");
        sb.append("AND xmlpcc.\"path\"!='PACKAGE' ");
        sb.append("AND XMLPCC.\"path\" LIKE '");
        // escape quotes so the asset type cannot break out of the SQL literal
        sb.append(assetType == null ? null : assetType.replace("'", "''"));
        sb.append("%' ");
        sb.append("AND PT.CONTENT_CLASS_ID= PCC.ID ");
        // Joins each title to its metadata document through the documentId attribute.
        sb.append("AND XMLCAST(XMLQUERY('/ECMFSpec/@documentId' PASSING MM.OBJECT_VALUE RETURNING CONTENT) AS NUMBER) = PT.MDMDOCID ");
        // A title is listed when its metadata has the asset element (next line) but no Locator
        // described ORIGINAL under it.
        sb.append("AND extract(MM.OBJECT_VALUE,'/ECMFSpec/'||REPLACE(REPLACE(INITCAP(XMLPCC.\"path\"), 'clip', 'Clip'),'segmentgroup','SegmentGroup')||'/File/Fields/Locator/Description[Text=\"ORIGINAL\"]') IS NULL ");
        sb.append("and extract(MM.OBJECT_VALUE,'/ECMFSpec/'||REPLACE(REPLACE(INITCAP(XMLPCC.\"path\"), 'clip', 'Clip'),'segmentgroup','SegmentGroup')) is not null");
        // @formatter:on
        return sb.toString();
    }

    public void setConditionBuilderFactory(ConditionBuilderFactory conditionBuilderFactory)
    {
        this.conditionBuilderFactory = conditionBuilderFactory;
    }
}
