package com.sysavio.metadatamanager.search.postgresql;

import com.sysavio.metadatamanager.search.AssetSearchQueryBuilder;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;

/**
 * The PostgreSQL form of the title search's field selects: the metadata document is the xml column
 * document of mdm_metadata (alias mdm), and xmltable reads the field values as text.
 */
public class PgAssetSearchQueryBuilder extends com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder {

	/**
	 * The first value of the field, or null.
	 */
	@Override
	public String getExtractValue(String assetType, String xpath) {
		return "(select v from " + xmlTable(literal(getPath(assetType, xpath)), "mdm") + " limit 1)";
	}

	@Override
	public String getMultiValueSelect(String assetType, String xpath) {
		return "(select string_agg(v, ',') from " + xmlTable(literal(getPath(assetType, xpath)), "mdm") + ")";
	}

	/**
	 * The rows (one text column v) of the nodes an xpath (the SQL text given) selects in the
	 * metadata document of the mdm_metadata row of the alias.
	 */
	static String xmlTable(String path, String alias) {
		return "xmltable(" + path + " passing " + alias + ".document columns v text path '.') x";
	}

	/**
	 * An SQL string literal of a field's xpath; single quotes are doubled. (A selected column is
	 * written twice, in the select list and in the order by, so its xpath is no parameter.)
	 */
	static String literal(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * The xpath of a field under its asset type in the document, with the first of each repeated
	 * asset taken as the Oracle builder does (for example /ECMFSpec/Package/Movie[1]/Fields/...).
	 */
	private String getPath(String assetType, String xpath) {
		if (SearchSchemaHelper.isCustomField(xpath)) {
			return AssetSearchQueryBuilder.getEcmfComplientSectionTypeWIndices(assetType, true)
					+ CustomFieldXPathConverter.getActualXpath(xpath);
		}
		if (xpath.contains("[")) {
			return AssetSearchQueryBuilder.getEcmfComplientSectionTypeWIndices(assetType, true) + xpath;
		}
		return AssetSearchQueryBuilder.getDisplayXpath(assetType, xpath);
	}
}
