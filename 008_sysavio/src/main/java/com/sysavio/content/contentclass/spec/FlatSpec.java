package com.sysavio.content.contentclass.spec;

import java.util.HashMap;
import java.util.Map;

/**
 * Data structure for holding a flat specification.
 * The flat representation of a spec holds all of the titles found in the spec.
 */
public class FlatSpec 
{
	/**
	 * Keyed by the slash-joined title path, e.g. "Root/Child"; a second title with the same path
	 * replaces the first.
	 */
	private Map<String, FlatAsset> assetMap = new HashMap<String, FlatAsset>();
	
	/**
	 * Returns null when no asset is stored under that path.
	 */
	public FlatAsset findAssetByPath(String pathName)
	{
		return assetMap.get(pathName);
	}
	
	public void addAsset(String pathName, FlatAsset asset)
	{
		assetMap.put(pathName, asset);
	}
}
