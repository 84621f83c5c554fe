/*
 * Builds a SQL query that returns, for each title of the given provider that is not a copy and
 * does not have status 5, the title id and the first assetId of an element whose
 * Content/Locator/Uri text equals the file path. Both values are escaped as SQL literals before
 * formatting, and the query is logged at info level.
 */
package com.sysavio.watchpoint.pmm.title.search;

import org.apache.log4j.Logger;

public class PgFileSearchQueryHelper{
	private static final Logger logger = Logger.getLogger(PgFileSearchQueryHelper.class);
	
	final public static String getQuery(String filePath, String providerId) {
		final String queryFormatStr =
				" select t.id_,  (xpath('//*[@assetId and Fields/Content/Locator/Uri/text()=\"%s\"]/@assetId', document))[1]::text " +
				" from mdm_metadata mdm, pmm_title t " +
				" where T.ORIGINALTITLE_ID IS NULL and T.TITLESTATUSID <> 5 and T.MDMDOCID   = mdm.document_id " +
				" and t.partner_id in( select id_ from pmm_partner where providerid ='%s') " + 
				" and xmlexists('//*[@assetId]/Fields/Content/Locator/Uri[text()=\"%s\"]' passing document) ";
		
		// The path appears twice in the query and is escaped once for both uses. It sits inside a
		// double-quoted XPath string that is itself inside a single-quoted SQL literal.
		String safeFilePath = escapeSqlLiteral(filePath);
		final String queryStr = String.format(queryFormatStr, safeFilePath, escapeSqlLiteral(providerId), safeFilePath);
		
		logger.info(new StringBuilder("queryStr = ").append(queryStr).toString());
		
		return queryStr;
	}

	// Doubles single quotes so the value cannot leave its SQL string literal
	private static String escapeSqlLiteral(String value) {
		// A null value stays null, which String.format writes out as the text "null".
		if (value == null) return null;
		return value.replace("'", "''");
	}
}
