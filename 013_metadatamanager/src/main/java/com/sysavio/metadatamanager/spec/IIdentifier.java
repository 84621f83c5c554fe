/*
 * Pairs a spec's identifier values with the TTV xpaths they map to. IdentifierBase joins the two
 * maps on their shared keys to search for the one matching stored asset.
 */
package com.sysavio.metadatamanager.spec;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.Map;

/**
 * Interface for spec specific identifiers.
 */
public interface IIdentifier
{
	public Asset getAsset() throws SearchException;
	public TTVId getAssetTTVId()throws SearchException;
	public Map<String, String> getSpecIdentifiers();
	public void setSpecIdentifiers(Map<String, String> specIdentifiers);
	public Map<String, String> getTTVPaths();
	/**
	 * When this is false, AssetValidator skips the asset in its uniqueness checks.
	 */
	public boolean isValidIdentifier();
}
