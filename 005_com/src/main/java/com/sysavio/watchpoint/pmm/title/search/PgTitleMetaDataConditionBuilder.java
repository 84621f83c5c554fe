/*
 * Builds PostgreSQL SQL conditions for title searches. The two content-check operators go through
 * the inherited missingContent and notMissingContent, which call back into the buildContentCheck
 * defined here to get a title id subquery. Every other operator is handed to the factory with the
 * PostgreSQL type. The factory must be set through the inherited setter before a predicate with
 * any other operator is passed in.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.Predicate;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.util.DBTypeEnum;

import org.apache.log4j.Logger;

public class PgTitleMetaDataConditionBuilder extends TitleMetaDataConditionBuilder {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PgTitleMetaDataConditionBuilder.class));

    @Override
    public String getCondition(Predicate predicate) {
        // Differs from the parent only in the database type passed on the default branch.
        switch (predicate.getSearchComplientOperator()) {
            case MISSINGCONTENT:
                return missingContent(predicate);
            case NOTMISSINGCONTENT:
                return notMissingContent(predicate);
            default:
                return conditionBuilderFactory.getCondition(DBTypeEnum.POSTGRESQL, predicate);
        }
    }

    protected String buildContentCheck(String assetType) {
        // unnest over the xpath results turns each asset element of the content class XML into a
        // row with its path, requiresFile and isHidden attributes, and the asset type fills the
        // single %s as the whole LIKE pattern. INITCAP and the two REPLACE calls turn the stored
        // path into the element name looked up under /ECMFSpec in the metadata document.
        String queryFormatStr =
                "SELECT pt.id_ " +
                        "from (select id ,(unnest(xpath('/metadata/asset/@path', data::xml)))::text path, " +
                        "(unnest(xpath('/metadata/asset/@requiresFile', data::xml)))::text  requiresFile, " +
                        "(unnest(xpath('/metadata/asset/@isHidden', data::xml))) isHidden from wfs.PMM_CONTENT_CLASS) xmlpcc, " +
                        "wfs.PMM_TITLE PT, wfs.mdm_metadata mdm " +
                        "WHERE xmlpcc.requiresFile='true' " +
                        "AND xmlpcc.isHidden IS NULL " +
                        "AND xmlpcc.path !='PACKAGE' " +
                        "AND xmlpcc.path LIKE '%s' " +
                        "AND PT.CONTENT_CLASS_ID= xmlpcc.ID " +
                        "AND mdm.document_id = PT.MDMDOCID " +
                        "and xmlexists(('/ECMFSpec/'||REPLACE(REPLACE(INITCAP(XMLPCC.path), 'clip', 'Clip'),'segmentgroup','SegmentGroup')||'/File/Fields/Locator/Description[Text=\"ORIGINAL\"]') passing document) is not null " +
                        "and xmlexists(('/ECMFSpec/' || REPLACE(REPLACE(INITCAP(XMLPCC.path), 'clip', 'Clip'),'segmentgroup','SegmentGroup')) passing document) is not null";
        // escape single quotes so the asset type cannot break out of the SQL literal
        String queryStr = String.format(queryFormatStr, assetType == null ? null : assetType.replace("'", "''"));
        logger.info("queryStr = " + queryStr);
        return queryStr;
    }
}
