package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.Asset;

/**
 * An <code>AssetCompareReport</code> reports the difference between two assets. If the <code>getDifference</code> method
 * returns a non-null value then the given two assets are different. Otherwise they are same.
 */
public class AssetCompareReport implements IAssetCompareReport {


	private Asset asset1;
	private Asset asset2;
	private IAssetDifference difference;

	public AssetCompareReport() {
	}

	/**
	 * The difference stays null, so the report starts out reporting the two assets as the same.
	 */
	public AssetCompareReport(Asset asset1, Asset asset2) {
		this.setAsset1(asset1);
		this.setAsset2(asset2);
	}

	/* (non-Javadoc)
         * @see com.sysavio.metadatamanager.model.compare.IAssetCompareReport#getAsset1()
         */
	@Override
    public Asset getAsset1() {
		return asset1;
	}

	public void setAsset1(Asset asset) {
		this.asset1 = asset;
	}

	/* (non-Javadoc)
         * @see com.sysavio.metadatamanager.model.compare.IAssetCompareReport#getAsset2()
         */
	@Override
    public Asset getAsset2() {
		return asset2;
	}

	public void setAsset2(Asset asset) {
		this.asset2 = asset;
	}

	/* (non-Javadoc)
         * @see com.sysavio.metadatamanager.model.compare.IAssetCompareReport#getDifference()
         */
	@Override
    public IAssetDifference getDifference() {
		return difference;
	}

	/**
	 * Set the difference found when comparing two assets
	 * @param difference asset difference.  A non null value indicates that the two assets are different.
	 */
	public void setDifference(IAssetDifference difference) {
		this.difference = difference;
	}

	@Override
    public boolean isDifferent() {
		// A report only counts as different when a difference object has been set, even if that
		// difference holds no field or child entries.
		return difference != null;
	}

}
