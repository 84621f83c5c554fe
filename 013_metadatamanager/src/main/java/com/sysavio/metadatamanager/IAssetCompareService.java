/*
 * Each comparison comes in two forms: one returning an IAssetCompareReport and a boolean one that
 * only answers whether there is a difference. Only the forms that take ids declare
 * SearchException; those taking two Asset objects declare none.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;

/**
 * Compares asset trees, their revisions and their copies.
 */
public interface IAssetCompareService {

	public IAssetCompareReport compareAssets(Asset asset1, Asset asset2);

	public IAssetCompareReport compareAssetWithRevision(long assetId, String revision) throws SearchException;

	public IAssetCompareReport compareAssetRevisions(long assetId, String revision1, String revision2)
			throws SearchException;

	public IAssetCompareReport compareAssetWithCopy(long copiedAssetId) throws SearchException;

	public boolean areAssetsDifferent(Asset asset1, Asset asset2);

	public boolean isAssetDifferentFromRevision(long assetId, String revision) throws SearchException;

	public boolean areAssetRevisionsDifferent(long assetId, String revision1, String revision2) throws SearchException;

	public boolean isAssetCopyDifferent(long copiedAssetId) throws SearchException;
}
