/*
 * Picks the Elasticsearch sort from the search's index type and sort field name. For the site
 * index, the distribution site id becomes a painless script sort, and status and status update
 * time map to the distribution status field paths. Any other name, or any other index type, sorts
 * on the field as given. The sites cache service is fetched lazily on the first script sort and
 * kept in a static field.
 */
package com.ericsson.cms.search.util;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.sites.core.ISitesCacheService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.HashMap;
import java.util.Map;

import org.elasticsearch.script.Script;
import org.elasticsearch.search.sort.ScriptSortBuilder;
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortBuilders;

/**
 * Class to handle sort builder for Elastic Search.
 */
public class SortHandler {
	
	/**
	 * Looks up the document's distribution site id, as a string, in the factor map passed in
	 * params. The number found there is the numeric sort key.
	 */
	private static final String SITE_NAME_SORT_SCRIPT = "params.factor[doc['distributionSiteId'].value.toString()]";
	
	private static ISitesCacheService sitesCacheService;

	private SortHandler() {}
	
	public static SortBuilder getSortBuilder(SearchParameters searchParameters) {
		if (ElasticSearchIndexType.SITE.equals(searchParameters.getTitleIndexType())) {
			// A null sort field makes this string switch throw NullPointerException.
			switch(searchParameters.getSortField()){
				case ElasticSearchUtil.KEY_DIST_SITE_ID:
					Map<String, Object> params = new HashMap<>();
					params.put("factor", getSiteCacheService().getDistSiteIdAndNameIndexMap());
					return SortBuilders.
							scriptSort(new Script(Script.DEFAULT_SCRIPT_TYPE, "painless", SITE_NAME_SORT_SCRIPT, new HashMap<>(), params), ScriptSortBuilder.ScriptSortType.NUMBER);
				case ElasticSearchUtil.SEARCH_FIELD_STATUS:
					return SortBuilders.fieldSort(ElasticSearchUtil.FIELD_PATH_DISTRIBUTION_STATUS);
				case ElasticSearchUtil.SEARCH_FIELD_UPDATE_TIME:
					return SortBuilders.fieldSort(ElasticSearchUtil.FIELD_PATH_DISTRIBUTION_STATUS_UPDATED_TIME);
				default:
					return SortBuilders.fieldSort(searchParameters.getSortField());
			}
		}
		return SortBuilders.fieldSort(searchParameters.getSortField());
	}
	
	private static ISitesCacheService getSiteCacheService() {
		if (sitesCacheService == null) {
			sitesCacheService = (ISitesCacheService) InjectionUtil.injectInstance("cms/cms_sites_impl/SitesCacheService", ISitesCacheService.class);
		}
		return sitesCacheService;
	}
}
