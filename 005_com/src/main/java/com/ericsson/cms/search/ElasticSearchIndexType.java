package com.ericsson.cms.search;

/**
 * Enumeration of Elasticsearch index types - one per asset type
 *
 */
public enum ElasticSearchIndexType {
	/**
	 * Each constant stands for one asset type.
	 */
	MASTER,
	SITE,
	SERIES,
	SEASON;
}
