/*
 * Holds, for the whole process, one map from content class id to its list of asset paths. get
 * returns null for an unknown id, and set replaces any earlier list, storing the caller's list by
 * reference.
 */
package com.ericsson.cms.search.util;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AssetsRequiringFileCache {
	
	private static AssetsRequiringFileCache singleton = new AssetsRequiringFileCache();
	
	private ConcurrentHashMap<Long, List<String>> map;
	
	private AssetsRequiringFileCache() {
		this.map = new ConcurrentHashMap<Long, List<String>>();
	}
	
	public static AssetsRequiringFileCache getInstance() {
		return singleton;
	}
	
	public List<String> getAssets(Long contentClassId) {
		return this.map.get(contentClassId);
	}
	
	public void setAssets(Long contentClassId, List<String> assets) {
		this.map.put(contentClassId, assets);
	}
}
