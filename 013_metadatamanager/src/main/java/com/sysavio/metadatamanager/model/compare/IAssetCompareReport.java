/*
 * Read-only view of a comparison between two assets and its difference.
 */
package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.Asset;

public interface IAssetCompareReport {

	boolean isDifferent();

	IAssetDifference getDifference();

	Asset getAsset1();

	Asset getAsset2();

}
