/*
 * Serializable pair of lookup key id and asset type whose equality and hash both use the two
 * fields together.
 */
package com.sysavio.content.lookupkey.entities;

import java.io.Serializable;
import java.util.Objects;

public class LookupKeyAsset implements Serializable
{
	private Long lookupKeyId;
	private String assetType;
	
	public Long getLookupKeyId() {
		return lookupKeyId;
	}
	
	public void setLookupKeyId(Long lookupKeyId) {
		this.lookupKeyId = lookupKeyId;
	}
	
	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof LookupKeyAsset))
			return false;

		LookupKeyAsset other = (LookupKeyAsset) object;
		return (Objects.equals(lookupKeyId, other.lookupKeyId) && Objects.equals(assetType, other.assetType));
	}
	
	@Override
	public int hashCode()
	{
		// Equal objects build the same string, e.g. "movie||5" for asset type movie and id 5, so
		// hashCode agrees with equals; null fields appear as "null".
		return (assetType + "||" + lookupKeyId).hashCode();
	}
}
