/*
 * Keeps each index's "index.max_result_window" value, fetched once per index through the
 * Elasticsearch service. It falls back to 10000 when the setting is empty or the lookup fails. A
 * stored value, including the fallback, is never refreshed.
 */
package com.ericsson.cms.search.util;

import com.ericsson.cms.search.IElasticSearchService;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ElasticSearchSettingsUtil {

    private static final Map<String, Integer> INDEX_MAX_RESULT_WINDOW_MAP = new ConcurrentHashMap<String, Integer>();

    private static final int DEFAULT_MAX_RESULT_WINDOW = 10000;

    private static final String MAX_RESULT_WINDOW_SETTING_NAME = "index.max_result_window";

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(ElasticSearchSettingsUtil.class));

    private static IElasticSearchService elasticSearchService;

    private ElasticSearchSettingsUtil() {
        // do nothing
    }

    /**
     * The check and the put are not atomic, so two threads can both query the same index. A
     * non-numeric setting throws NumberFormatException, which is caught and replaced by the
     * default. A null index throws from the map before the try.
     */
    public static Integer getIndexMaxResultWindow(String index) {
        if (!INDEX_MAX_RESULT_WINDOW_MAP.containsKey(index)) {
            try {
                String indexSetting = getElasticSearchService().getElasticSearchIndexSetting(index,MAX_RESULT_WINDOW_SETTING_NAME);
                if (StringUtils.isNotEmpty(indexSetting)) {
                    INDEX_MAX_RESULT_WINDOW_MAP.put(index, Integer.valueOf(indexSetting));
                } else {
                    INDEX_MAX_RESULT_WINDOW_MAP.put(index, DEFAULT_MAX_RESULT_WINDOW);
                }
            } catch (Exception e) {
                LOGGER.error("fail to get the max result window setting from elasticsearch , will use the default value .", e);
                INDEX_MAX_RESULT_WINDOW_MAP.put(index, DEFAULT_MAX_RESULT_WINDOW);
            }
        }
        return INDEX_MAX_RESULT_WINDOW_MAP.get(index);
    }

    /**
     * Looked up by name on first use and kept once non-null; concurrent first calls may each
     * perform the lookup.
     */
    private static IElasticSearchService getElasticSearchService() {
        if (elasticSearchService == null) {
            elasticSearchService = (IElasticSearchService) ServiceRegistry.getDefault().lookup("ElasticSearchService");
        }
        return elasticSearchService;
    }
}
