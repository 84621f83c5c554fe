/*
 * Top-level metadata for a content class: a version string, an optional reference-title setting,
 * and assets keyed by their path.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContentClassMetadata implements Serializable {
	private static final long serialVersionUID = 170763406518683976L;

	private String version;

	/** For offer classes: which titles an offer may reference. */
	private ReferenceTitle referenceTitle;

	private Map<String, ContentClassAsset> assets = new HashMap<String, ContentClassAsset>();

	public ContentClassMetadata() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public ReferenceTitle getReferenceTitle() {
		return referenceTitle;
	}

	public void setReferenceTitle(ReferenceTitle referenceTitle) {
		this.referenceTitle = referenceTitle;
	}

	public ContentClassAsset getAsset(String path) {
		if (assets == null) {
			return null;
		}
		return assets.get(path);
	}

	public void addAsset(ContentClassAsset asset) {
		// An asset with a path already present replaces the earlier one. The asset must not be
		// null, because its path is read for the key.
		assets.put(asset.getPath(), asset);
	}

	/**
	 * Returns null, not an empty collection, when there are no assets. Otherwise it returns a live
	 * view of the map values.
	 */
	public Collection<ContentClassAsset> getAssetList() {
		if (assets == null || assets.isEmpty()) {
			return null;
		}

		return assets.values();
	}

	public boolean isEmpty() {
		return assets == null || assets.isEmpty();
	}
}
