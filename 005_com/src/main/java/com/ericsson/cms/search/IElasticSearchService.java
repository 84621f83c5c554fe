package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.exception.TitleSearchException;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementations are obtained from ServiceRegistry by looking up this interface class.
 */
public interface IElasticSearchService extends Service
{
    public static final String SERVICE_NAME = "ElasticSearchService";

    public boolean saveTitle(Title title) throws Exception;

    public int saveTitleInBulk(List<Title> titles) throws Exception;
    
    public boolean deleteTitle(Title title) throws Exception;

    public int deleteTitleInBulk(List<Title> titles) throws Exception;
    
    /**
     * The sync cleanup service treats true as completion and then clears the title from
     * mdm_elastic_search_failed_titles.
     */
    public boolean deleteTitle(ElasticSearchIndexType titleType, Title title) throws Exception;

    public TitleSearchResult quickSearch(String text, SearchParameters params) throws Exception;

    public TitleSearchResult advancedSearch(ExpNode criteria, SearchParameters params) throws Exception;
    
    public Map<Long, Long> countSiteById(ExpNode criteria, SearchParameters params) throws Exception;

    public List<Long> advancedSearchIds(ExpNode expNode, SearchParameters params) throws Exception;
    
    public void updateMasterTitleDistributionStatus(long titleId, String distributionStatus) throws Exception;
    
    public void updateSiteTitleStatus(long titleId, UpdateSiteStatusInfo info) throws Exception;
    
    public void updateSiteTitleStatuses(long titleId, SiteStatusCollection statuses) throws Exception;
    
    public void updateSiteTitleStatuses(long titleId) throws Exception;
    
    public void deleteTrackingSiteTitle(long titleId, int siteId) throws Exception;
    
    public void associateTrackingSiteTitles(final int siteId, final int eventId, final Date date) throws Exception;
    
    public void dissociateTrackingSiteTitles(final int siteId, final int eventId) throws Exception;
    
    public long getTitleCount(ExpNode criteria, SearchParameters params) throws Exception;
    
    public double getTotalDuration(String providerId, String startDate, String endDate) throws Exception;
    
    /**
     * The partner id is a String here, while FileSearchHelper.createSearchCriteria takes a long.
     */
    public FileSearchResult fileSearch(String fileName, String partnerId) throws Exception;
    
    /**
     * Unlike most methods here, these declare no checked exception.
     */
    public void saveFailedTitleId(ElasticSearchIndexType titleType, long id);
    public void saveFailedTitleId(ElasticSearchIndexType titleType, long id, long version);

    /**
     * Allows the deletion of all the Site Title associations for a particular event.
     * 
     * @param siteId   Site ID
     * @param eventId  Event instance ID 
     * @throws Exception  Something went wrong during processing
     */
    void deleteTrackingSiteTitles(int siteId, int eventId) throws Exception;
    
    /**
     * Allow the caller to retrieve the titles which match the search criteria
     * and the given additional filter.
     * 
     * @param text    Search text.
     * @param params  Search parameters
     * @param filter  Additional filter to use when filtering the results.
     * @throws Exception  Something went wrong during processing
     */
    TitleSearchResult quickSearchWithAdditionalFilters(String text, SearchParameters params, ExpNode filter) throws Exception;
    
    
    public long getClusterWideSearchCount(Set<String> indexNames, String query) throws Exception;
    
    /**
     * Declares only TitleSearchException, not Exception like the other search methods.
     */
    public TitleSearchResult multiFieldSearch(String field, SearchParameters params) throws TitleSearchException;

    /**
     * Extract the Elastic Search Index setting for the specified index name.
     * 
     * @param indexName  Index name to look for
     * @param settingName Setting name
     * @return  Index setting value
     */
    public String getElasticSearchIndexSetting(String indexName, String settingName) throws Exception;

}
