package com.sysavio.metadatamanager.search.oracle;

/**
 * Writes the SQL expressions that select metadata field values of the joined metadata document
 * (alias mdm) for the title search, on Oracle XML DB. QueryBuilderFactory gives the title search
 * this builder or, for PostgreSQL, its PostgreSQL subclass.
 */
public class AssetSearchQueryBuilder {

	/**
	 * The value of one field of an asset type, for example ("Package/Title", "/Fields/TitleBrief").
	 */
	public String getExtractValue(String assetType, String xpath) {
		return com.sysavio.metadatamanager.search.AssetSearchQueryBuilder.getExtractValue(assetType, xpath);
	}

	/**
	 * All values of a field of an asset type, joined with commas.
	 */
	public String getMultiValueSelect(String assetType, String xpath) {
		return com.sysavio.metadatamanager.search.AssetSearchQueryBuilder.getMultiValueSelect(assetType, xpath);
	}
}
