/*
 * Builds an Oracle SQL query that finds titles linked to a given file. It joins PMM_TITLE rows to
 * MDM_METADATA XML documents, and uses XMLTABLE with an XQuery to select each element carrying an
 * assetId whose content locator Uri equals the file path and whose provider Identifier Id equals
 * the provider id. Each result row holds the title id and one such asset id. Both inputs pass
 * through escapeLiteral before being placed in the query text.
 */
package com.sysavio.watchpoint.pmm.title.search;

public class FileSearchQueryHelper {
	public static String getQuery(String filePath, String providerId) {
		StringBuffer query = new StringBuffer();
        query.append(	"select t.id_, assetIds.ASSETID \r\n");
        query.append(	    "FROM PMM_TITLE T \r\n");
        query.append(	    ",MDM_METADATA MDM \r\n");
        query.append(	    ",XMLTABLE('for $i in //*[@assetId] \r\n");
        query.append(	        "where $i/Fields/Content/Locator[Uri=\""+escapeLiteral(filePath)+"\"] \r\n");
        query.append(	    	"and $i/Fields/ProviderInfo/Identifier[Id=\""+escapeLiteral(providerId)+"\"] \r\n");
        query.append(	        "return $i' \r\n");
        query.append(	    	"PASSING MDM.OBJECT_VALUE \r\n");
        query.append(	    	"COLUMNS ASSETID VARCHAR2(4000) PATH '@assetId' \r\n");
        query.append(		") ASSETIDS \r\n");
        query.append(		"WHERE \r\n");
        query.append(			"(T.ORIGINALTITLE_ID IS NULL) \r\n");
        query.append(			"AND T.TITLESTATUSID <> 5 \r\n");
        // Ties each title to its own metadata document by comparing MDMDOCID with the documentId
        // attribute on the ECMFSpec root of the MDM row. Together with the two lines above, only
        // titles with no original title and a status other than 5 are kept.
        query.append(			"AND (T.MDMDOCID   = EXTRACTVALUE(SYS_NC_ROWINFO$, '/ECMFSpec/@documentId')) \r\n");

        return query.toString();
	}

	// Double quotes would end the XQuery literal, single quotes the surrounding SQL literal.
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\"", "\"\"").replace("'", "''");
	}
}
