package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.Collection;

/**
 * Copies asset trees and finds copies and originals.
 */
public interface IAssetCopyService {

	public Asset copyAsset(long assetId, boolean referenceOriginal) throws AssetCopyException;

	public Asset copyAsset(Asset asset, boolean referenceOriginal) throws AssetCopyException;

	/**
	 * Overwrites the copy with the content of its original.
	 */
	public Asset overwriteAssetCopy(long copiedAssetId) throws AssetCopyException;

	public Collection<Asset> getAssetCopies(long assetId) throws SearchException;

	public Collection<TTVId> getAssetCopyIds(long assetId);

	public Asset getOriginalAsset(long copiedAssetId) throws SearchException;

	public TTVId getOriginalAssetId(long copiedAssetId);
}
