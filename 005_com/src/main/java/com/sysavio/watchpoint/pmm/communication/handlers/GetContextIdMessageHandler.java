/*
 * Maps a lookupKey to a contextId by scanning every key in the "Container Cache" service and
 * considering only Partner entries. A partner whose lookup key matches is returned at once.
 * Failing that, the key of the first partner found whose providerId matches is used. If nothing
 * matches, the result is the empty string. The cache service is fetched lazily on first use and
 * kept in a static field shared by all instances.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

/**
 * Handles a request to maps the lookup key to a pitching provider (contextId). The request contains just the lookup key. The response
 * contains contextId associated with the given provider.
 */
public class GetContextIdMessageHandler implements MessageHandler {
    private static final String LOOKUP_KEY = "lookupKey";
    private static final String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
    private static final String CONTEXT_ID = "contextId";
    private static final String DEFAULT_VALUE = "";
    /**
     * Set by getCacheService on first use. search reads it directly, which works only because the
     * loop header has already called getCacheService.
     */
    private static ICacheService<IContainer> containerCache;

    @Override
    public WorkflowMessage handleMessage(WorkflowMessage request) throws Exception {
        Util.validateRequired(request, LOOKUP_KEY);
        String lookupKey = Util.getStringValueTrimmed(request, LOOKUP_KEY);
        String contextId = search(lookupKey);
        WorkflowMessage response = new WorkflowMessage(request.getMessageUID(), request.getKey(), WorkflowMessage.MessageType.ack);
        response.putValue(CONTEXT_ID, contextId);

        return response;
    }

    private String search(String val) {
        String contextIdMatchingProviderId = DEFAULT_VALUE;
        // The matching provider id match depends on the cache's key iteration order.
        for(Serializable key: getCacheService().getKeys()) {
            // Only Partner entries are considered; any other cached container is skipped.
            IContainer container = containerCache.get(key);
            if(!(container instanceof Partner)) {
                continue;
            }
            Partner patrner = (Partner)container;
            // A lookup key match wins even after a provider id match. For example, if key 10
            // matches by provider id and a later key 20 matches by lookup key, the result is "20".
            if(isMatched(val, patrner.getLookupKey())) {
                return key.toString();
            } else if(DEFAULT_VALUE.equals(contextIdMatchingProviderId) && isMatched(val, patrner.getProviderId())){
                contextIdMatchingProviderId = key.toString();
            }
        }
        return contextIdMatchingProviderId;
    }

    private boolean isMatched(String val, String str) {
        // A blank cached value never matches. The cached value is trimmed and then compared
        // case-sensitively with the request value.
        return StringUtils.isNotBlank(str) && val.equals(str.trim());
    }

    @SuppressWarnings("unchecked")
    private static ICacheService<IContainer> getCacheService() {
        // The registry is queried only while the field is null, so a later lookup never replaces a
        // cache that has already been found.
        if(Objects.isNull(containerCache)) {
            containerCache = (ICacheService) ServiceRegistry.getDefault().lookup(CONTAINER_CACHE_SERVICE_NAME);
        }
        return containerCache;
    }
}
