/*
 * Asks each history token provider found through the Java ServiceLoader, in discovery order, for a
 * job's token and returns the first non-null result. A provider that throws is logged as a warning
 * and skipped, so one failing provider never stops the search.
 */
package com.sysavio.watchpoint.common;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Objects;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;

public class ServiceLoaderHelper {
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(ServiceLoaderHelper.class));
    private static ServiceLoader<IHistoryTokenProvider> htpLoader = null;
    
    private ServiceLoaderHelper() {
    }

    public static synchronized String getHistoryToken(Job job) {
        // The loader is created on first use and then reused for later calls; the method is
        // synchronised because the shared loader is not thread-safe.
        if (Objects.isNull(htpLoader)) {
            htpLoader = ServiceLoader.load(IHistoryTokenProvider.class);
        }

        String historyToken;
        // ServiceLoader creates providers lazily and caches them, so later calls reuse the same
        // instances.
        for (IHistoryTokenProvider htp : htpLoader) {
            // Reset before each call so the null check sees a definite value even when the
            // provider throws.
            historyToken = null;
            try {
                historyToken = htp.getHistoryToken(job);
            } catch (Exception e) {
                LOGGER.warn("Exception occurred getting history token for Job : " + job + " : " + e, e);
            }
            if (Objects.nonNull(historyToken)) {
                return historyToken;
            }
        }
        // Reached when no provider is registered, or every provider returned null or threw.
        return null;
    }

}
