package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.Predicate;
import com.sysavio.metadatamanager.util.DBTypeEnum;

import org.apache.log4j.Logger;

public class PgTitleMetaDataConditionBuilder extends TitleMetaDataConditionBuilder {
    private static final Logger logger = Logger.getLogger(PgTitleMetaDataConditionBuilder.class);

    @Override
    public String getCondition(Predicate predicate) {
        // Only the two content-presence operators are built here; every other operator goes to the
        // PostgreSQL builder from the factory.
        switch (predicate.getSearchComplientOperator()) {
            case MISSINGCONTENT:
                return missingContent(predicate);
            case NOTMISSINGCONTENT:
                return notMissingContent(predicate);
            default:
                return conditionBuilderFactory.getCondition(DBTypeEnum.POSTGRESQL, predicate);
        }
    }
    
    // Selects the titles whose file-requiring, visible asset of the given type carries an ORIGINAL file locator.
    protected String buildContentCheck(String assetType) {

            // Each unnest over the same document runs in lockstep, so path, requiresFile and
            // isHidden line up per asset only while every asset element carries path and
            // requiresFile; INITCAP plus the REPLACE calls turn a lowercase path into the ECMFSpec
            // element name, e.g. "segmentgroup" becomes "SegmentGroup".
            final String queryFormatStr = 
                "SELECT pt.id_ from " +
                   "(select id ,(unnest(xpath('/metadata/asset/@path', data::xml)))::text path, " +
                   "(unnest(xpath('/metadata/asset/@requiresFile', data::xml)))::text " +
                   " requiresFile, (unnest(xpath('/metadata/asset/@isHidden', data::xml))) isHidden from wfs.PMM_CONTENT_CLASS) xmlpcc, " +
                   "wfs.PMM_TITLE PT, " +
                    "wfs.mdm_metadata mdm WHERE " +
                    "xmlpcc.requiresFile='true' " +
                    "AND xmlpcc.isHidden IS NULL AND xmlpcc.path !='PACKAGE' " +
                    "AND xmlpcc.path LIKE '%s' " +
                    "AND PT.CONTENT_CLASS_ID= xmlpcc.ID AND mdm.document_id = PT.MDMDOCID and " +
                    "xmlexists(('/ECMFSpec/'||REPLACE(REPLACE(INITCAP(XMLPCC.path), 'clip', 'Clip'),'segmentgroup','SegmentGroup')||'/File/Fields/Locator/Description[Text=\"ORIGINAL\"]') passing document) " +
                    "is not null and xmlexists(('/ECMFSpec/' || REPLACE(REPLACE(INITCAP(XMLPCC.path), 'clip', 'Clip'),'segmentgroup','SegmentGroup')) passing document) is not null"; 

            // quotes are doubled so the value cannot leave the SQL string literal
            final String escapedAssetType = assetType == null ? null : assetType.replace("'", "''");
            // The asset type fills the LIKE pattern, so % and _ in it act as wildcards; a null
            // asset type is formatted as the text "null" and matches only that path.
            final String queryStr = String.format(queryFormatStr, escapedAssetType);
            // The whole query is logged at info level on every call.
            logger.info("queryStr = " + queryStr);
            return queryStr;

    }

}
