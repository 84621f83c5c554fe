/*
 * Holds the result of comparing two assets: the assets themselves, the set of differing fields and
 * the differences of their child assets, which nest as further difference trees. Either asset may
 * be null when an asset exists on one side only. Both collections stay null until they are set or
 * first added to, and the has methods treat null like empty. hasSameDescendantAssets walks the
 * child tree recursively on top of hasSameChildAssets.
 */
package com.sysavio.metadatamanager.model.compare;

import com.sysavio.metadatamanager.model.Asset;

import java.util.Collection;
import java.util.HashSet;

/**
 * An <code>AssetDifference</code> describes the field differences and child asset differences between two assets.
 */
public class AssetDifference implements IAssetDifference {


	private Asset asset1;
	private Asset asset2;
	private Collection<IFieldDifference> fieldDifferences;
	private Collection<IAssetDifference> childAssetDifferences;

	public AssetDifference() {
	}

	public AssetDifference(Asset asset1, Asset asset2) {
		this.setAsset1(asset1);
		this.setAsset2(asset2);
	}

	/* (non-Javadoc)
         * @see com.sysavio.metadatamanager.model.compare.IAssetDifference#getAsset1()
         */
	@Override
    public Asset getAsset1() {
		return asset1;
	}

	public void setAsset1(Asset asset) {
		this.asset1 = asset;
	}

	/* (non-Javadoc)
         * @see com.sysavio.metadatamanager.model.compare.IAssetDifference#getAsset2()
         */
	@Override
    public Asset getAsset2() {
		return asset2;
	}

	public void setAsset2(Asset asset) {
		this.asset2 = asset;
	}

	/* (non-Javadoc)
         * @see com.sysavio.metadatamanager.model.compare.IAssetDifference#getChildAssetDifferences()
         */
	@Override
    public Collection<IAssetDifference> getChildAssetDifferences() {
		// Null until a collection is set or a first difference is added.
		return childAssetDifferences;
	}
	public void setChildAssetDifferences(Collection<IAssetDifference> childAssetDifferences) {
		this.childAssetDifferences = childAssetDifferences;
	}
	/**
	 * Creates a HashSet on first use, so entries equal by equals are stored once and insertion
	 * order is not kept.
	 */
	public void addChildAssetDifference(IAssetDifference assetDifference) {
		if (childAssetDifferences == null) {
			childAssetDifferences = new HashSet<>();
		}
		childAssetDifferences.add(assetDifference);
	}


	/* (non-Javadoc)
         * @see com.sysavio.metadatamanager.model.compare.IAssetDifference#getFieldDifferences()
         */
	@Override
    public Collection<IFieldDifference> getFieldDifferences() {
		return fieldDifferences;
	}
	public void setFieldDifferences(Collection<IFieldDifference> fieldDifferences) {
		this.fieldDifferences = fieldDifferences;
	}
	/**
	 * Same lazy HashSet creation as addChildAssetDifference.
	 */
	public void addFieldDifference(IFieldDifference fieldDifference) {
		if (fieldDifferences == null) {
			fieldDifferences = new HashSet<>();
		}
		fieldDifferences.add(fieldDifference);
	}

	@Override
    public boolean isAsset1Defined() {
		return asset1 != null;
	}

	@Override
    public boolean isAsset2Defined() {
		return asset2 != null;
	}

	@Override
    public boolean hasFieldDifferences() {
		return fieldDifferences != null && fieldDifferences.size() > 0;
	}

	@Override
    public boolean hasChildAssetDifferences() {
		return childAssetDifferences != null && childAssetDifferences.size() > 0;
	}

	/**
	 * False as soon as one child difference lacks either of its assets; a null or empty child
	 * collection gives true.
	 */
	@Override
    public boolean hasSameChildAssets() {
		if (childAssetDifferences != null) {
			for (IAssetDifference difference: childAssetDifferences) {
				if (!difference.isAsset1Defined() || !difference.isAsset2Defined()) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks this level first, then asks each child the same question, so every node of the
	 * subtree must have both assets defined.
	 */
	@Override
    public boolean hasSameDescendantAssets() {
		if (!hasSameChildAssets()) {
			return false;
		} else if (childAssetDifferences != null) {
			for (IAssetDifference difference: childAssetDifferences) {
				if (!difference.hasSameDescendantAssets()) {
					return false;
				}
			}
		}
		return true;
	}

}
