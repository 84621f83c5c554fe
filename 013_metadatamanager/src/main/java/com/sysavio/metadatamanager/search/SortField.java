package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.info.SortOrder;

/**
 * A metadata field to sort search results by: its xpath under an asset type, and the direction.
 */
public class SortField {

	private String assetType;

	private String ttvxpath;

	private SortOrder order = SortOrder.ASCENDING;

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public String getTtvxpath() {
		return ttvxpath;
	}

	public void setTtvxpath(String ttvxpath) {
		this.ttvxpath = ttvxpath;
	}

	public SortOrder getOrder() {
		return order;
	}

	public void setOrder(SortOrder order) {
		this.order = order;
	}
}
