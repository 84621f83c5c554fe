package com.sysavio.metadatamanager.factoryImpl;

import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

/**
 * Builds the TTV identifier of an asset id. The Spring bean "identifierFactory" hands in the asset
 * search service, through which the identifiers find their asset.
 */
public class IdentifierFactory {

	private static AssetSearchService searchService;

	public void setSearchService(AssetSearchService assetSearchService) {
		searchService = assetSearchService;
	}

	public static TTVId getTTVIdentifier(long id) {
		TTVId ttvId = new TTVId(id);
		ttvId.setSearchService(searchService);
		return ttvId;
	}
}
