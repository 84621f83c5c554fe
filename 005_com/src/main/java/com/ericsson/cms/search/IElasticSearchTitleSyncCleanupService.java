package com.ericsson.cms.search;

/**
 * Retries index operations that were recorded as failed.
 */
public interface IElasticSearchTitleSyncCleanupService
{

    /**
     * Synchronize {@code batchSize} elements from the ES Titles to sync database table.
     * 
     * @param batchSize
     * @throws Exception 
     */
    void syncTitles(int batchSize) throws Exception;
    
}
