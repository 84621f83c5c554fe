/*
 * Answers a lookupKey request with the id of the matching partner in the shared container cache.
 * handleMessage requires the lookupKey parameter and trims it, then search walks every cache key,
 * looking only at Partner entries. A partner whose lookup key matches wins at once. If none does,
 * the first partner whose provider id matches is used, and an empty string is returned when
 * nothing matches.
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
import java.util.Collection;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

public class GetContextIdMessageHandler implements MessageHandler {

    private static final String LOOKUP_KEY = "lookupKey";

    private static final String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    private static final String CONTEXT_ID = "contextId";
    
    private static final String DEFAULT_VALUE = "";
    
    
    /**
     * Static and filled in on first use by getCacheService, so every instance of this handler
     * shares one cache reference.
     */
    private static ICacheService<IContainer> containerCache;
    

    @Override
    public WorkflowMessage handleMessage(final WorkflowMessage message)
            throws Exception {

        Util.validateRequired( message, LOOKUP_KEY );

        String lookupKey = Util.getStringValueTrimmed( message, LOOKUP_KEY );
        String contextId = search(lookupKey);

        WorkflowMessage response = new WorkflowMessage( message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack );
        response.putValue( CONTEXT_ID, contextId );
        return response;
    }
    
    /**
     * Matching on the lookup key returns at once. A provider-id match is only remembered, and the
     * scan goes on in case a later partner matches on lookup key. Example: key A matches by
     * provider id and key B by lookup key, so B is returned whichever comes first; with only A, A
     * is returned.
     */
    private String search(String value) 
    {
        String contextIdMatchingProviderId =  DEFAULT_VALUE;

        // getCacheService must run before containerCache is read directly inside the loop, since
        // that call is what sets the static field.
        Collection<? extends Serializable> keys = getCacheService().getKeys();

        for(Serializable key : keys)
        {
            // Only Partner entries are considered; any other cached container is skipped.
            Object container = containerCache.get(key);
            if(!(container instanceof Partner))
            {
                continue;
            }
            Partner patrner = (Partner)container;
            if(isMatched(value, patrner.getLookupKey()))
            {
                return key.toString();
            }
            // The empty default doubles as a "no provider match yet" flag, so only the first
            // provider-id match in iteration order is kept.
            if(DEFAULT_VALUE.equals(contextIdMatchingProviderId))
            {
                if(isMatched(value, patrner.getProviderId()))
                {
                    contextIdMatchingProviderId = key.toString();
                }
            }
        }

        return contextIdMatchingProviderId;
    }

    /**
     * Only the cached value is trimmed; expected is compared as given, and a null or blank actual
     * never matches. expected must not be null.
     */
    private boolean isMatched(String expected, String actual)
    {
        if(StringUtils.isNotBlank( actual )
                && expected.equals(actual.trim()))
        {
            return true;
        }

        return false;
    }
    
    /**
     * Looks the service up once by its registry name and caches it. A null lookup result leaves
     * the field null, so the next call tries again.
     */
    private static ICacheService<IContainer> getCacheService()
    {
        if(Objects.isNull(containerCache))
        {
            containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup( CONTAINER_CACHE_SERVICE_NAME );
        }

        return containerCache;
    }

}
