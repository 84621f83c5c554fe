package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.Asset;

import java.util.Collection;

public interface IAssetDifference {

	Asset getAsset1();

	Asset getAsset2();

	Collection<IFieldDifference> getFieldDifferences();

	/**
	 * May return null when there are no child differences.
	 */
	Collection<IAssetDifference> getChildAssetDifferences();

	/**
	 * False when the child exists only in the second asset.
	 */
	boolean isAsset1Defined();

	boolean isAsset2Defined();

	boolean hasFieldDifferences();

	boolean hasChildAssetDifferences();

	/**
	 * Return true when there are no child assets that are defined in only one of the two parent
	 * assets.  This will be always be true if there are no child assets at all.
	 */
	boolean hasSameChildAssets();

	/**
	 * Return true when all descendent assets exist in both parent assets or when there are no child assets at all.
	 */
	boolean hasSameDescendantAssets();

}
