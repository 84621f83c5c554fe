/*
 * Returns the first non-null history token that any IHistoryTokenProvider registered with Java's
 * ServiceLoader produces for a job, or null if none does. Providers are tried in the loader's
 * iteration order. One that throws is logged and skipped.
 */
package com.sysavio.watchpoint.common;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;

import java.util.Objects;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;

public class ServiceLoaderHelper
{

    private static final Logger LOGGER = Logger.getLogger(ServiceLoaderHelper.class);
    private static ServiceLoader<IHistoryTokenProvider> htpLoader;

    private ServiceLoaderHelper(){

    }

    public static synchronized String getHistoryToken(Job job)
    {
        // Created lazily on first call and kept in a static field; the method is synchronised
        // because the shared loader is not thread-safe.
        if(Objects.isNull(htpLoader))
        {
            htpLoader = ServiceLoader.load(IHistoryTokenProvider.class) ;
        }

        // ServiceLoader creates providers as iteration reaches them and caches them, so later
        // calls reuse the same provider instances.
        for(IHistoryTokenProvider htp : htpLoader)
        {
            String historyToken = null;
            try
            {
                historyToken = htp.getHistoryToken(job);
            }
            catch (Exception e)
            {
                LOGGER.warn("Exception occurred getting history token for Job : " + job + " : " + e, e);
            }

            if(Objects.nonNull(historyToken))
            {
                return historyToken;
            }
        }
        return null;
    }
}
