/*
 * Builds a PostgreSQL query that finds titles whose metadata holds an asset whose content locator
 * Uri equals the given file path, limited to partners with the given provider id. Each result row
 * carries the title id and the first matching asset's assetId as text.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

public class PgFileSearchQueryHelper {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PgFileSearchQueryHelper.class));
    
    public static String getQuery(String filePath, String providerId) {
        // filePath fills two of the three placeholders, once in the xpath that picks the assetId
        // and once in the xmlexists filter; only titles with a status id other than 5 and no
        // original title are searched.
        String queryFormatStr = " select t.id_, " +
                " (xpath('//*[@assetId and Fields/Content/Locator/Uri/text()=\"%s\"]/@assetId', document))[1]::text " +
                " from mdm_metadata mdm, pmm_title t " +
                " where T.ORIGINALTITLE_ID IS NULL and T.TITLESTATUSID <> 5 and T.MDMDOCID   = mdm.document_id "+
                " and t.partner_id in( select id_ from pmm_partner where providerid ='%s') "+
                " and xmlexists('//*[@assetId]/Fields/Content/Locator/Uri[text()=\"%s\"]' passing document) ";
        // Single quotes in each value are doubled before it is placed in the SQL text; a null
        // value is formatted as the text null.
        String queryStr = String.format(
                queryFormatStr,
                escapeLiteral(filePath),
                escapeLiteral(providerId),
                escapeLiteral(filePath));
        logger.info("queryStr = " + queryStr);
        return queryStr;
    }

    // Doubles single quotes so the value cannot leave its SQL string literal
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
}
