/*
 * Keeps titles in ElasticSearch in step with the database and runs searches against that index.
 * Every public operation builds one command object and hands it to a shared
 * ElasticSearchConnection, which start() must create before anything else. Without it,
 * validateElasticSearchConnection throws TitleSearchException. Index writes use runCommandHA, and
 * a failed write records the title ID in the mdm_elastic_search_failed_titles table through
 * saveFailedTitleId so it can be reindexed later. Searches and counts use runCommandOnce and
 * rethrow the exception the command recorded. The three tracking-site bulk operations instead run
 * their command on a new thread and return at once.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.cmd.AdvancedSearchCommand;
import com.ericsson.cms.search.cmd.AssociateTrackingSiteTitlesCommand;
import com.ericsson.cms.search.cmd.ClusterWideSearchCountCommand;
import com.ericsson.cms.search.cmd.DeleteSeasonsCommand;
import com.ericsson.cms.search.cmd.DeleteSeasonsInBulkCommand;
import com.ericsson.cms.search.cmd.DeleteTitleCommand;
import com.ericsson.cms.search.cmd.DeleteTitleInBulkCommand;
import com.ericsson.cms.search.cmd.DeleteTrackingSiteTitleCommand;
import com.ericsson.cms.search.cmd.DeleteTrackingSiteTitlesCommand;
import com.ericsson.cms.search.cmd.DissociateTrackingSiteTitlesCommand;
import com.ericsson.cms.search.cmd.MultiFieldSearchCommand;
import com.ericsson.cms.search.cmd.QuickSearchCommand;
import com.ericsson.cms.search.cmd.SaveSeasonCommand;
import com.ericsson.cms.search.cmd.SaveSeasonInBulkCommand;
import com.ericsson.cms.search.cmd.SaveTitleCommand;
import com.ericsson.cms.search.cmd.SaveTitleInBulkCommand;
import com.ericsson.cms.search.cmd.TitleCountCommand;
import com.ericsson.cms.search.cmd.TotalDurationCommand;
import com.ericsson.cms.search.cmd.UpdateMasterTitleStatusCommand;
import com.ericsson.cms.search.cmd.UpdateSiteStatusCommand;
import com.ericsson.cms.search.cmd.UpdateSiteStatusesCommand;
import com.ericsson.cms.search.exception.TitleSearchException;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.elasticsearch.action.admin.indices.settings.get.GetSettingsRequest;
import org.elasticsearch.action.admin.indices.settings.get.GetSettingsResponse;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.util.CollectionUtils;

/**
 * Holds one connection per instance, so start() and stop() bound the period in which the other
 * methods can reach ElasticSearch.
 */
public class ElasticSearchService implements IElasticSearchService
{
    /**
     * Path handed to the ElasticSearchConnection constructor in start(); the connection settings
     * are read from it there.
     */
    private static final String CONFIG_FILE = "/opt/sysavio/cms/conf/contentMgmt/ElasticSearch.properties";
    private static Logger logger = Logger.getLogger(ElasticSearchService.class);
    /**
     * Resolved once when the instance is constructed; fileSearch uses it to turn a provider ID
     * into a partner ID.
     */
    private IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
    /**
     * Stays null until start() succeeds and after a failed start; validateElasticSearchConnection
     * checks it before most operations.
     */
    private ElasticSearchConnection esConnection;
    /**
     * Passed unchanged into SaveTitleCommand and SaveTitleInBulkCommand, so it only affects title
     * saves. Defaults to false until the setter below is called.
     */
    private boolean cacheAssetsRequiringFiles = false;

    @Override
    public String getServiceName()
    {
        return "ElasticSearchService";
    }

    @Override
    public void start()
    {
        logger.info("Starting ElasticSearch service...");

        try
        {
            // If this throws, the exception is only logged and esConnection stays null, so start()
            // still logs success. Every later call that validates the connection then fails with
            // TitleSearchException.
            esConnection = new ElasticSearchConnection(CONFIG_FILE);
        }
        catch (Exception ex)
        {
            logger.error("Could not connect to ElasticSearch.", ex);
        }
        logger.info("Started ElasticSearch service.");
    }

    public void setCacheAssetsRequiringFiles(boolean b) {
        cacheAssetsRequiringFiles = b;
    }

    @Override
    public void stop()
    {
        logger.info("Stopping ElasticSearch service...");

        // Guards the case where start() never ran or failed to connect.
        if (esConnection != null)
        {
            esConnection.close();
        }

        logger.info("Stopped ElasticSearch service.");
    }



    /**
     * Maintenance Tools
     * -----------------
     *  saveTitle
     *  deleteTitle
     */


	@Override
	public boolean saveTitle(Title title) throws Exception
    {
        // Checked before the argument checks, so a missing connection throws even for a null
        // title.
        validateElasticSearchConnection();

        if (title == null || title.getId() == null)
        {
            logger.error("Title is null or Title ID is null");
            return false;
        }

        // Inactive titles are neither indexed nor queued for reindexing; the caller just gets
        // false.
        if (!title.getIsActive())
        {
            logger.warn("Title ID : " + title.getId() + " is already deleted");
            return false;
        }

        ElasticSearchIndexType titleType = ElasticSearchUtil.getTitleType(title);
        logger.info("Saving " + titleType + " title " + title.getId());

        SaveTitleCommand command = new SaveTitleCommand(titleType, title, cacheAssetsRequiringFiles);

        // Steps run in a fixed order: index the title, then for a series delete its season
        // documents, then re-save each season. Any failure queues the title ID and stops at once,
        // so earlier steps stay applied. For example, with three seasons where the second save
        // fails, the title and season one are indexed, seasons two and three are not, and the ID
        // is queued.
        if (!esConnection.runCommandHA(command))
        {
            saveFailedTitleId(titleType, title.getId());
            return false;
        }

        if (titleType == ElasticSearchIndexType.SERIES)
        {
            // Old season documents are removed before re-saving so that seasons no longer on the
            // title do not remain in the index.
            DeleteSeasonsCommand deleteCommand = new DeleteSeasonsCommand(title);
            if (!esConnection.runCommandHA(deleteCommand)) {
                saveFailedTitleId(titleType, title.getId());
                return false;
            }

            List<Asset> seasons = title.getAssets("SEASON");

            for (Asset season : seasons)
            {
                SaveSeasonCommand saveSeasonCommand = new SaveSeasonCommand(title, season);
                if (!esConnection.runCommandHA(saveSeasonCommand)) {
                    saveFailedTitleId(titleType, title.getId());
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public int saveTitleInBulk(List<Title> titles) throws Exception {
        validateElasticSearchConnection();
        int failedTitleCount = 0;
        SaveTitleInBulkCommand command = new SaveTitleInBulkCommand(titles, cacheAssetsRequiringFiles,
                esConnection.getTransportClient());
        // When the whole bulk command fails, every title counts as failed and none is queued in
        // the failed-titles table.
        if (!esConnection.runCommandHA(command))
        {
            return titles.size();
        }

        List<Title> failedTitles = command.getFailedTitles();

        if (!CollectionUtils.isEmpty(failedTitles)) {
            failedTitleCount = failedTitleCount + failedTitles.size();
            titles.removeAll(failedTitles);
        }

        if (CollectionUtils.isEmpty(titles)) {
            return failedTitleCount;
        }

        // Only series titles that saved successfully get their seasons rebuilt. For example, 10
        // titles with 2 failing leaves 8; if 3 of those are series, only those 3 go to
        // updateSeasonInBulk.
        List<Title> seriesTitles = new ArrayList<>();
        for (Title title : titles) {
            if (ElasticSearchUtil.getTitleType(title) == ElasticSearchIndexType.SERIES) {
                seriesTitles.add(title);
            }
        }

        if (!CollectionUtils.isEmpty(seriesTitles)) {
            failedTitleCount = failedTitleCount + updateSeasonInBulk(seriesTitles);
        }

        return failedTitleCount;
    }

    /**
     * Mirrors the single-title season steps for many series at once: delete their season
     * documents, then save the current seasons. It returns the number of failures from both steps.
     * Titles whose season delete failed are dropped before the save step, so their seasons are not
     * re-saved.
     */
    private int updateSeasonInBulk(List<Title> titles) throws Exception {
        int failedTitleCount = 0;
        // getTitleSeasonMap leaves out titles with no SEASON assets, so those titles are in
        // neither bulk command.
        DeleteSeasonsInBulkCommand deleteCommand = new DeleteSeasonsInBulkCommand(getTitleSeasonMap(titles),
                esConnection.getTransportClient());
        if (!esConnection.runCommandHA(deleteCommand))
        {
            return titles.size();
        }

        List<Title> failedTitles = deleteCommand.getFailedTitles();

        if (!CollectionUtils.isEmpty(failedTitles)) {
            failedTitleCount = failedTitleCount  + failedTitles.size();
            titles.removeAll(failedTitles);
        }

        if (CollectionUtils.isEmpty(titles)) {
            return failedTitleCount;
        }

        // The map is rebuilt here so that titles removed after a failed delete are excluded from
        // the save.
        SaveSeasonInBulkCommand saveSeasonCommand = new SaveSeasonInBulkCommand(getTitleSeasonMap(titles),
                esConnection.getTransportClient());

        if (!esConnection.runCommandHA(saveSeasonCommand))
        {
            // A failed save command counts every remaining title. The command's own failed-title
            // list is then added on top.
            failedTitleCount += +titles.size();
        }
        failedTitles = saveSeasonCommand.getFailedTitles();
        if (!CollectionUtils.isEmpty(failedTitles)) {
            failedTitleCount = failedTitleCount + failedTitles.size();
        }
        return failedTitleCount;
    }


    @Override
    public boolean deleteTitle(Title title) throws Exception
    {
        if (title == null) {
            return false;
        }

        if (title.getId() == null)
        {
            logger.error("Title ID is null");
            return false;
        }

        ElasticSearchIndexType titleType = ElasticSearchUtil.getTitleType(title);
        return deleteTitle(titleType, title);
    }

    @Override
    public boolean deleteTitle(ElasticSearchIndexType titleType, Title title) throws Exception
    {
        validateElasticSearchConnection();

        Long titleId = title.getId();
        logger.info("Deleting " + titleType + " title " + titleId);

        DeleteTitleCommand command = new DeleteTitleCommand(titleType, titleId);
        if (!esConnection.runCommandHA(command))
        {
            saveFailedTitleId(titleType, titleId);
            return false;
        }

        // Season documents are deleted only for series, and only after the title document is gone.
        // A failure in either step queues the ID.
        if (titleType == ElasticSearchIndexType.SERIES)
        {
            DeleteSeasonsCommand deleteCommand = new DeleteSeasonsCommand(title);
            if (!esConnection.runCommandHA(deleteCommand)) {
                saveFailedTitleId(titleType, titleId);
                return false;
            }

        }

        return true;
    }

    @Override
    public int deleteTitleInBulk(List<Title> titles) throws Exception {
        validateElasticSearchConnection();

        int failedTitleCount = 0;
        DeleteTitleInBulkCommand command = new DeleteTitleInBulkCommand(titles,
                esConnection.getTransportClient());
        if (!esConnection.runCommandHA(command))
        {
            return titles.size();
        }

        List<Title> failedTitles = command.getFailedTitles();

        if (!CollectionUtils.isEmpty(failedTitles)) {
            failedTitleCount = failedTitleCount + failedTitles.size();
            titles.removeAll(failedTitles);
        }

        if (CollectionUtils.isEmpty(titles)) {
            return failedTitleCount;
        }

        List<Title> seriesTitles = new ArrayList<>();
        for (Title title : titles) {
            if (ElasticSearchUtil.getTitleType(title) == ElasticSearchIndexType.SERIES) {
                seriesTitles.add(title);
            }
        }
        if (!CollectionUtils.isEmpty(seriesTitles)) {
            DeleteSeasonsInBulkCommand deleteCommand = new DeleteSeasonsInBulkCommand
                    (getTitleSeasonMap(seriesTitles), esConnection.getTransportClient());

            // If the season delete command fails as a whole, each series title is counted again as
            // a failure, on top of any earlier title failures.
            if (!esConnection.runCommandHA(deleteCommand))
            {
                failedTitleCount = failedTitleCount + seriesTitles.size();
            }
        }
        return failedTitleCount;
    }

    @Override
    public void saveFailedTitleId(ElasticSearchIndexType titleType, long titleId)
    {
        logger.warn("Saving title ID " + titleId + " for later reindexing.");
        Session session = HibernateContext.getContext().getCurrentSession();

        // The existence check matches on title_id alone, so one queued row per title is kept. If
        // title 42 is queued as SERIES and later fails as MASTER, the row keeps the SERIES type.
        String sql = "select 1 from mdm_elastic_search_failed_titles " +
                "where title_id=" + titleId;

        SQLQuery query = session.createSQLQuery(sql);
        if (CollectionUtils.isEmpty(query.list())) {
            // The type is stored as the enum ordinal, so reordering the ElasticSearchIndexType
            // constants would change what existing rows mean.
            sql = String.format("insert into mdm_elastic_search_failed_titles (title_type, title_id) " +
                    "values (%d , %d) ", titleType.ordinal(), titleId);
            query = session.createSQLQuery(sql);
            query.executeUpdate();
        }
    }

    @Override
    public void clearSuccessfulTitleId(long titleId)
    {
        logger.info("Clearing any queued record for saving title ID " + titleId + " after successful syncing with ElasticSearch.");
        Session session = HibernateContext.getContext().getCurrentSession();

        // Deletes every queued row for the ID whatever its title type. The count is only logged.
        SQLQuery query = session.createSQLQuery("DELETE \n" +
                "  FROM mdm_elastic_search_failed_titles where title_id = " + titleId + ";");
        int recordCount = query.executeUpdate();
        logger.info("\tNumber of records deleted from queue: " + recordCount);
    }

    /**
     * Search APIs
     * -----------------
     *  quickSearch
     *  advancedSearch
     */

    @Override
    public TitleSearchResult quickSearch(String searchString, SearchParameters params) throws Exception
    {
        validateElasticSearchConnection();
        QuickSearchCommand command = new QuickSearchCommand(searchString, params);
        // Searches run once with no retry. On failure the exception the command recorded is thrown
        // to the caller.
        if (esConnection.runCommandOnce(command))
        {
            return command.getSearchResult();
        }

        throw command.getException();
    }

    @Override
    public TitleSearchResult quickSearchWithAdditionalFilters(String searchString, SearchParameters params, ExpNode rootNode) throws Exception
    {
        validateElasticSearchConnection();
        // Same as quickSearch, except the extra expression tree is passed into the command along
        // with the search string.
        QuickSearchCommand command = new QuickSearchCommand(searchString, params, rootNode);
        if (!esConnection.runCommandOnce(command))
        {
            throw command.getException();
        }

        return command.getSearchResult();
    }

    @Override
    public TitleSearchResult advancedSearch(ExpNode rootNode, SearchParameters params) throws Exception
    {
        validateElasticSearchConnection();
        AdvancedSearchCommand command = new AdvancedSearchCommand(rootNode, params);
        if (!esConnection.runCommandOnce(command))
        {
            throw command.getException();
        }

        return command.getSearchResult();
    }

    @Override
    public long getClusterWideSearchCount(Set<String> fields, String value) throws Exception {
        validateElasticSearchConnection();
        // Only the count of the search result is returned; the hits themselves are discarded.
        ClusterWideSearchCountCommand command = new ClusterWideSearchCountCommand(fields, value);
        if (!esConnection.runCommandOnce(command))
        {
            throw command.getException();
        }

        TitleSearchResult result = command.getSearchResult();
        return result.getCount();
    }

    @Override
    public Map<Long, Long> countSiteById(ExpNode rootNode, SearchParameters params) throws Exception {
        validateElasticSearchConnection();
        // Aggregates matching titles by the distributionSiteId field. The counts come back keyed
        // by string terms.
        CountByTermSearchCommand command = new CountByTermSearchCommand("distributionSiteId", rootNode, params );
        if (!esConnection.runCommandOnce(command))
        {
            throw command.getException();
        }
        Map<Long, Long> countBySite = new LinkedHashMap<>();
        // Keys are parsed as Long, so a non-numeric term would throw NumberFormatException. For
        // example, {"7"=12} becomes {7=12}. The LinkedHashMap keeps the command's entry order.
        Set<Map.Entry<String, Long>> entries = command.getAggregationSearchResults().entrySet();
        for (Map.Entry<String, Long> entry : entries) {
            countBySite.put(Long.valueOf(entry.getKey()), entry.getValue());
        }
        return countBySite;
    }

    @Override
    public List<Long> advancedSearchIds(ExpNode rootNode, SearchParameters params) throws Exception{
        validateElasticSearchConnection();
        AdvancedSearchCommand command = new AdvancedSearchCommand(rootNode, params);
        // Must be set before the command runs; the IDs are then read with getSearchResultIds
        // instead of getSearchResult.
        command.setFetchIdsOnly(true);
        if (!esConnection.runCommandOnce(command))
        {
            throw command.getException();
        }

        return command.getSearchResultIds();
    }

    /**
     * Index Update APIs
     * -----------------
     *  updateMasterTitleDistributionStatus
     *  updateSiteTitleStatus
     *  updateSiteTitleStatuses
     *  deleteTrackingSiteTitle
     *  deleteTrackingSiteTitles
     *  associateTrackingSiteTitles
     *  dissociateTrackingSiteTitles
     */
    @Override
    public void updateMasterTitleDistributionStatus(long titleId, String status) throws Exception {
        validateElasticSearchConnection();

        UpdateMasterTitleStatusCommand cmd = new UpdateMasterTitleStatusCommand(titleId, status);

        // Index update failures do not throw; the title is queued as MASTER and the method returns
        // normally.
        if (!esConnection.runCommandHA(cmd))
        {
            saveFailedTitleId(ElasticSearchIndexType.MASTER, titleId);
        }
    }

    @Override
    public void updateSiteTitleStatus(long titleId, UpdateSiteStatusInfo siteInfo) throws Exception
    {
        // siteInfo must be non-null, since its fields are read here before the connection is even
        // checked.
        logger.info("Updating " + siteInfo.siteType + " site title status: " +
                "titleId =  " + titleId + ", siteId = " + siteInfo.siteId + ", status = " + siteInfo.status);

        validateElasticSearchConnection();

        //This method only takes one site per request, while UpdateSiteTitleStatuses can receive a bulk of sites per request.
        UpdateSiteStatusCommand command = new UpdateSiteStatusCommand(titleId, siteInfo);
        if (!esConnection.runCommandHA(command))
        {
            // Failures of single-site, multi-site and tracking-site title updates are all queued
            // with the SITE type.
            saveFailedTitleId(ElasticSearchIndexType.SITE, titleId);
        }
    }

    @Override
    public void updateSiteTitleStatuses(long titleId) throws Exception
    {
        // Passes null statuses, leaving it to UpdateSiteStatusesCommand to decide which statuses
        // to write.
        updateSiteTitleStatuses(titleId, null);
    }

    @Override
    public void updateSiteTitleStatuses(long titleId, SiteStatusCollection statuses) throws Exception
    {
        logger.info("Updating site title statuses: " +
                "titleId =  " + titleId);

        validateElasticSearchConnection();

        UpdateSiteStatusesCommand command = new UpdateSiteStatusesCommand(titleId, statuses);
        if (!esConnection.runCommandHA(command))
        {
            saveFailedTitleId(ElasticSearchIndexType.SITE, titleId);
        }
    }

    @Override
    public void deleteTrackingSiteTitle(long titleId, int trackingSiteId) throws Exception {

        logger.info("Deleting tracking site title: " +
                "titleId = " + titleId + ", trackingSiteId = " + trackingSiteId);

        validateElasticSearchConnection();

        DeleteTrackingSiteTitleCommand command = new DeleteTrackingSiteTitleCommand(titleId,trackingSiteId);

        if (!esConnection.runCommandHA(command))
        {
            saveFailedTitleId(ElasticSearchIndexType.SITE, titleId);
        }
    }

    @Override
    public void deleteTrackingSiteTitles(int trackingSiteId, int distributionSiteId) throws Exception {
        logger.info("Deleting tracking site " + trackingSiteId + " with distribution site " + distributionSiteId);

        validateElasticSearchConnection();

        // Unlike the single-title delete, this one neither reports nor queues a failure. The
        // command's result is dropped by ElaticSearchProcessor, and the method returns before the
        // delete finishes.
        DeleteTrackingSiteTitlesCommand command = new DeleteTrackingSiteTitlesCommand(trackingSiteId,distributionSiteId);

        //Execute on a Thread.
        Thread t = new Thread(new ElaticSearchProcessor(command));
        t.start();

    }

    /**
     * @param trackingSiteId
     * @param distributionSiteId
     * @param statusUpdatedTime
     * @throws Exception
     */
    @Override
    public void associateTrackingSiteTitles(int trackingSiteId, int distributionSiteId, Date statusUpdatedTime) throws Exception {
        logger.info("Associating tracking site " + trackingSiteId + " with distribution site " +
                distributionSiteId );

        validateElasticSearchConnection();
        // Nothing is reported back, so the command runs on a dedicated thread.
        AssociateTrackingSiteTitlesCommand command = new AssociateTrackingSiteTitlesCommand(
                trackingSiteId, distributionSiteId, statusUpdatedTime);

        // Exceptions thrown inside the command end only that thread, so the caller never sees
        // them.
        Thread t = new Thread(new ElaticSearchProcessor(command));
        t.start();

    }

    @Override
    public void dissociateTrackingSiteTitles(int trackingSiteId, int distributionSiteId) throws Exception {
        logger.info("Dissociating tracking site " + trackingSiteId + " from distribution site " + distributionSiteId);

        validateElasticSearchConnection();

        DissociateTrackingSiteTitlesCommand command = new DissociateTrackingSiteTitlesCommand(trackingSiteId, distributionSiteId);
        // Runs the same way as the associate operation: on its own thread, with the outcome
        // discarded.
        Thread t = new Thread(new ElaticSearchProcessor(command));
        t.start();
    }

    /**
     * Count APIs
     * -----------------
     *  getTitleCount
     */
	@Override
	public long getTitleCount(ExpNode rootNode, SearchParameters params) throws Exception {
		validateElasticSearchConnection();
		TitleCountCommand command = new TitleCountCommand(rootNode, params);
        // Follows the search pattern: one attempt, and the command's exception is rethrown on
        // failure.
        if (!esConnection.runCommandOnce(command))
        {
            throw command.getException();
        }

        return command.getTitleCount();
	}

    private void validateElasticSearchConnection() throws TitleSearchException
    {
        // Guards every operation that calls it against a start() that never ran or failed to
        // connect.
        if (esConnection == null)
        {
            String msg = "ElasticSearch client is not initialized.";
            logger.error(msg);
            throw new TitleSearchException(msg);
        }
    }

	@Override
	public double getTotalDuration(String providerId, Date startDate, Date endDate) throws Exception {
		validateElasticSearchConnection();
		// Like the count methods, it makes one attempt and returns the command's computed total
		// only on success.
		TotalDurationCommand command = new TotalDurationCommand(providerId, startDate, endDate);
		if (!esConnection.runCommandOnce(command))
		{
			throw command.getException();
		}

		return command.getTotalDuration();
	}

	@Override
	public FileSearchResult fileSearch(String fileName, String providerId) throws Exception
	{
	    // An empty result is returned when the provider cannot be resolved, so callers cannot tell
	    // that case apart from a search with no hits.
	    FileSearchResult ret = new FileSearchResult();

	    long partnerId = 0L;
	    try
	    {
            partnerId = getPartnerIdFromProviderId(providerId);
        }
	    catch (PMMException e)
        {
            logger.error(e.getMessage(), e);
            return ret;
        }

        // Only the last path element is searched. For example, "/in/a/movie.ts" becomes
        // "movie.ts".
        File file = new File(fileName);
	    fileName = file.getName();
        SearchParameters params = FileSearchHelper.createSearchParameters();
        ExpList rootNode = FileSearchHelper.createSearchCriteria(fileName, partnerId);

        // Goes through advancedSearch, which checks the connection, so that check happens only
        // after the partner lookup. Search exceptions are passed on to the caller.
        TitleSearchResult tsResult = this.advancedSearch(rootNode, params);
        ret = FileSearchHelper.processSearchResults(fileName, tsResult);

		return ret;
	}

    /**
     * Retrieve the partnerId from a given providerId.
     * @param providerId
     * @throws PMMException
     */
	private long getPartnerIdFromProviderId(String providerId) throws PMMException
    {
        // Resolves the provider to its source partner or to itself, and its ID is what the file
        // search criteria filter on.
        Partner partner = partnerManager.getSourceOrSelfPartner(providerId);
        return partner.getId();
    }

    /**
     * Non-static inner class, so run() reads the enclosing service's esConnection when the thread
     * runs, not when the processor is built. The boolean from runCommandOnce is ignored.
     */
    private class ElaticSearchProcessor implements Runnable{
        private ElasticSearchConnection.Command cmd;

        public ElaticSearchProcessor(ElasticSearchConnection.Command cmd){
            this.cmd = cmd;
        }

        @Override
        public void run() {
            esConnection.runCommandOnce(cmd)  ;
        }
    }

	@Override
	public TitleSearchResult multiFieldSearch(String searchString, SearchParameters params) throws TitleSearchException
    {
	    this.validateElasticSearchConnection();

        MultiFieldSearchCommand command = new MultiFieldSearchCommand(searchString, params);
        if (!esConnection.runCommandOnce(command))
        {
            // Unlike the other searches, the command's exception is wrapped in a new
            // TitleSearchException instead of being thrown as is.
            throw new TitleSearchException(command.getException());
        }

        return command.getSearchResult();
    }

    /**
     * Keyed by Title in a HashMap, so it relies on Title's hashCode and equals, and the iteration
     * order is not defined. Titles whose SEASON list is empty are left out.
     */
    private Map<Title, List<Asset>> getTitleSeasonMap(List<Title> titles) {
        Map<Title, List<Asset>> seasons = new HashMap<>();
        for (Title title : titles) {
            List<Asset> assets = title.getAssets("SEASON");
            if (CollectionUtils.isEmpty(assets)) {
                continue;
            }
            seasons.put(title, assets);
        }
        return seasons;
    }

    @Override
    public String getElasticSearchIndexSetting(String index, String settingName) throws Exception
    {
        GetSettingsRequest request = new GetSettingsRequest().indices(index);
        // Limits the response to the one named setting of the one index, which is then read back
        // by the same index and setting name.
        request.names(settingName);

        // get() blocks until the cluster answers. The connection is checked with
        // validateElasticSearchConnection first.
        validateElasticSearchConnection();
        GetSettingsResponse getSettingsResponse = esConnection.getTransportClient().admin().indices().getSettings(request).get();
        return getSettingsResponse.getSetting(index, settingName);
    }

}
