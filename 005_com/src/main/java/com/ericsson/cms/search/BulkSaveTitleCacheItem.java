/*
 * Holds one title's id, optional series id, last-modified stamp and index type for a bulk save;
 * items sort by title id alone, while equality and hashing use title id, series id and
 * last-modified but ignore index type.
 */
package com.ericsson.cms.search;

import java.util.Objects;

public class BulkSaveTitleCacheItem implements Comparable<BulkSaveTitleCacheItem> {

	private final Long titleId;
	private Long seriesId;
	private final Long lastModified;
	private final ElasticSearchIndexType indexType;
	
	public BulkSaveTitleCacheItem(Long titleId, Long lastModified, ElasticSearchIndexType indexType) {
		this.titleId = titleId;
		this.lastModified = lastModified;
		this.indexType = indexType;
	}
	
	/**
	 * Delegates to the three-argument constructor, so seriesId stays null unless this form is
	 * used.
	 */
	public BulkSaveTitleCacheItem(Long titleId, Long seriesId, Long lastModified, ElasticSearchIndexType indexType) {
		this(titleId, lastModified, indexType);
		
		this.seriesId = seriesId;
	}

	public Long getSeriesId() {
		return seriesId;
	}
	
	public Long getLastModified() {
		return lastModified;
	}
	
	public Long getTitleId() {
		return titleId;
	}
	
	public ElasticSearchIndexType getIndexType() {
		return indexType;
	}

	@Override
	public int compareTo(BulkSaveTitleCacheItem another) {
	    // Unboxes both ids, so a null titleId throws NullPointerException; ids 7 and 12 give a
	    // negative result.
	    return Long.compare(this.titleId, another.getTitleId());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		BulkSaveTitleCacheItem that = (BulkSaveTitleCacheItem) o;
		// Only seriesId is compared null-tolerantly; a null titleId or lastModified here throws.
		return titleId.equals(that.titleId) &&
			Objects.equals(seriesId, that.seriesId) &&
			lastModified.equals(that.lastModified);
	}

	@Override
	public int hashCode() {
		return Objects.hash(titleId, seriesId, lastModified);
	}

	@Override
	public String toString() {
		return "[titleId: " + titleId + ", seriesId: " + seriesId + ", lastModified: " + lastModified + "]";
	}
}
