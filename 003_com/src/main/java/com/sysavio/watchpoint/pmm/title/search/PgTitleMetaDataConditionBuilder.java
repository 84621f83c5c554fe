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

            // Each asset element is unnested on its own and path, requiresFile and isHidden are
            // read from that element, so they always belong to the same asset;
            // INITCAP plus the REPLACE calls turn a stored path into the ECMFSpec element
            // names, e.g. "PACKAGE/MOVIESEGMENTGROUP" becomes "Package/MovieSegmentGroup".
            final String queryFormatStr = 
                "SELECT pt.id_ from " +
                   "(select id ,((xpath('/asset/@path', asset))[1])::text path, " +
                   "((xpath('/asset/@requiresFile', asset))[1])::text " +
                   " requiresFile, ((xpath('/asset/@isHidden', asset))[1]) isHidden from " +
                   "(select id, unnest(xpath('/metadata/asset', data::xml)) asset from wfs.PMM_CONTENT_CLASS) cca) xmlpcc, " +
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
