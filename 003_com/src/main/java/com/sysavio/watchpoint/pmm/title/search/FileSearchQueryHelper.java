package com.sysavio.watchpoint.pmm.title.search;

/**
 * Instances of this class can be used to construct the ORACLE specific query
 * string required for file search.
 *
 */
public class FileSearchQueryHelper {
	
	/**
	 * Get a query string for the specified file URI and provider information
	 * @param filePath
	 * @param providerId
	 * @return query string for the specified file information.
	 */
	public static String getQuery(String filePath, String providerId) {		
		StringBuffer query = new StringBuffer();
		query.append("select t.id_, assetIds.ASSETID \r\n");
		query.append("FROM PMM_TITLE T \r\n");
		query.append(",MDM_METADATA MDM \r\n");
		query.append(",XMLTABLE('for $i in //*[@assetId] \r\n");
		query.append("where $i/Fields/Content/Locator[Uri=\"" + escape(filePath) + "\"] \r\n");
		query.append("and $i/Fields/ProviderInfo/Identifier[Id=\"" + escape(providerId) + "\"] \r\n");
		query.append("return $i' \r\n");
		query.append("PASSING MDM.OBJECT_VALUE \r\n");
		query.append("COLUMNS ASSETID VARCHAR2(4000) PATH '@assetId' \r\n");
		query.append(") ASSETIDS \r\n");
		query.append("WHERE \r\n");
		query.append("(T.ORIGINALTITLE_ID IS NULL) \r\n");
		query.append("AND T.TITLESTATUSID <> 5 \r\n" );
		query.append("AND (T.MDMDOCID   = EXTRACTVALUE(SYS_NC_ROWINFO$, '/ECMFSpec/@documentId')) \r\n");
		return query.toString();
	}

	/**
	 * Escapes a value for use in an XQuery string literal that is itself
	 * embedded in an SQL string literal.
	 */
	private static String escape(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;").replace("'", "''");
	}

}
