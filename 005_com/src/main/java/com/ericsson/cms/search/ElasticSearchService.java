/*
 * Keeps title documents in an Elasticsearch cluster in step with the application's titles, and
 * runs searches, counts and aggregations against them. Each public operation first checks that
 * start() obtained a connection. It then builds a command object, runs it on the shared connection
 * (runCommandHA for writes, runCommandOnce for reads) and reads the command's result or stored
 * exception afterwards. Failed single-title writes record the title ID in a database table through
 * saveFailedTitleId so it can be synced later. Series titles also own season documents, which are
 * deleted and re-saved after the series itself. start() must run before any other call, and stop()
 * closes the connection.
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
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.elasticsearch.action.ActionFuture;
import org.elasticsearch.action.admin.indices.settings.get.GetSettingsRequest;
import org.elasticsearch.action.admin.indices.settings.get.GetSettingsResponse;
import org.elasticsearch.common.collect.Tuple;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.springframework.util.CollectionUtils;

public class ElasticSearchService implements IElasticSearchService {
    private final static Logger logger = //
            new TitleWoContextLogger(Logger.getLogger(ElasticSearchService.class));

    /**
     * Looked up from the default service registry when the service is constructed; only fileSearch
     * uses it, to turn a provider ID into a partner ID.
     */
    private final IPartnerManagement partnerManager = ServiceRegistry.getDefault()
            .lookup(IPartnerManagement.class);

    /**
     * Stays null if start() was never called or failed to connect; validateElasticSearchConnection
     * then makes operations throw TitleSearchException instead of failing deeper inside a command.
     */
    private ElasticSearchConnection esConnection;

    /**
     * Passed to the single and bulk title save commands; false unless setCacheAssetsRequiringFiles
     * changes it.
     */
    private boolean cacheAssetsRequiringFiles = false;

    @Override
    public String getServiceName() {
        return "ElasticSearchService";
    }

    @Override
    public void start() {
        logger.info("Starting ElasticSearch service...");
        // A connection failure is logged and swallowed, so the service still logs that it started;
        // later calls fail in validateElasticSearchConnection instead.
        try {
            this.esConnection = ElasticSearchConnection.getInstance();
        } catch (Exception ex) {
            logger.error("Could not connect to ElasticSearch.", ex);
        }
        logger.info("Started ElasticSearch service.");
    }

    public void setCacheAssetsRequiringFiles(boolean b) {
        this.cacheAssetsRequiringFiles = b;
    }

    @Override
    public void stop() {
        logger.info("Stopping ElasticSearch service...");
        // Guards against stop() being called after a start() that never connected.
        if (esConnection != null) {
            esConnection.close();
        }
        logger.info("Stopped ElasticSearch service.");
    }

    @Override
    public boolean saveTitle(final Title title) throws Exception {
        // The connection check comes before the argument checks, so a missing connection throws
        // even for a null title.
        validateElasticSearchConnection();

        final long titleId;

        // Null titles, titles without an ID and inactive titles return false without touching the
        // index or the failed-title table.
        if (title == null || title.getId() == null) {
            logger.error("Title is null or Title ID is null");
            return false;
        } else if (title.getIsActive() == false) {
            logger.warn("Title ID : " + title.getId() + " is already deleted");
            return false;
        } else {
            titleId = title.getId().longValue();
        }

        // The index type decides whether the season handling below runs.
        ElasticSearchIndexType titleType = ElasticSearchUtil.getTitleType(title);

        logger.info("Saving " + titleType + " title " + titleId);

        // The title's own document is written before any of its season documents are touched.
        SaveTitleCommand.getInstance().save(this, title, titleType, cacheAssetsRequiringFiles);

        // For a series, the old season documents are removed before the current SEASON assets are
        // saved, so seasons dropped from the title do not linger in the index. If the delete
        // fails, the ID is queued for a later sync and no seasons are saved.
        if (titleType == ElasticSearchIndexType.SERIES) {
            DeleteSeasonsCommand deleteCommand = new DeleteSeasonsCommand(title);

            if (!esConnection.runCommandHA(deleteCommand)) {
                saveFailedTitleId(titleType, titleId);
                return false;
            }

            List<Asset> seasons = title.getAssets("SEASON");
            // Each season is saved one at a time.
            for (Asset season : seasons) {
                SaveSeasonCommand.getInstance().save(title, season);
            }
        }

        return true;
    }

    @Override
    public int saveTitleInBulk(List<Title> titles) throws Exception {
        validateElasticSearchConnection();

        int failedTitleCount = 0;

        SaveTitleInBulkCommand command = new SaveTitleInBulkCommand(titles, this.cacheAssetsRequiringFiles,
                esConnection.getTransportClient());
        // If the bulk command as a whole fails, every title counts as failed and no season work is
        // attempted.
        if (!esConnection.runCommandHA(command)) {
            return titles.size();
        }

        List<Title> failedTitles = command.getFailedTitles();
        if (!CollectionUtils.isEmpty(failedTitles)) {
            failedTitleCount += failedTitles.size();
            // Failed titles are dropped so that the season step below only covers titles whose own
            // document was saved.
            titles.removeAll(failedTitles);
        }
        if (CollectionUtils.isEmpty(titles)) {
            return failedTitleCount;
        }

        // Only series titles have seasons, so only they go on to the season update.
        List<Title> seriesTitles = new ArrayList<>();
        for (Title title : titles) {
            if (ElasticSearchUtil.getTitleType(title) == ElasticSearchIndexType.SERIES) {
                seriesTitles.add(title);
            }
        }

        if (!CollectionUtils.isEmpty(seriesTitles)) {
            failedTitleCount += updateSeasonInBulk(seriesTitles);
        }

        return failedTitleCount;
    }

    /**
     * Replaces the season documents of the given series titles in two bulk steps, delete then
     * save, and returns the number of failures. The list passed in shrinks as titles fail the
     * delete step.
     */
    private int updateSeasonInBulk(List<Title> titles) throws Exception {
        int failedTitleCount = 0;

        // getTitleSeasonMap leaves out titles that have no SEASON assets, so those are not sent to
        // the delete command.
        DeleteSeasonsInBulkCommand deleteCommand = new DeleteSeasonsInBulkCommand(getTitleSeasonMap(titles),
                esConnection.getTransportClient());
        if (!esConnection.runCommandHA(deleteCommand)) {
            // A failure of the whole delete command counts every title as failed and skips the
            // save step.
            return titles.size();
        }

        List<Title> failedTitles = deleteCommand.getFailedTitles();
        if (!CollectionUtils.isEmpty(failedTitles)) {
            failedTitleCount += failedTitles.size();
            // Titles whose old seasons could not be deleted are excluded from the save, so stale
            // and new seasons are not mixed.
            titles.removeAll(failedTitles);
        }

        if (CollectionUtils.isEmpty(titles)) {
            return failedTitleCount;
        }

        SaveSeasonInBulkCommand saveSeasonCommand = new SaveSeasonInBulkCommand(getTitleSeasonMap(titles),
                esConnection.getTransportClient());
        // A failure of the whole save command counts every remaining title. The per-title failures
        // reported by the command are then added on top of that.
        if (!esConnection.runCommandHA(saveSeasonCommand)) {
            failedTitleCount += titles.size();
        }

        failedTitles = saveSeasonCommand.getFailedTitles();
        if (!CollectionUtils.isEmpty(failedTitles)) {
            failedTitleCount += failedTitles.size();
        }

        return failedTitleCount;
    }

    @Override
    public boolean deleteTitle(final Title title) throws Exception {
        if (title == null) {
            return false;
        } else if (title.getId() == null) {
            logger.error("Title ID is null");
            return false;
        }

        ElasticSearchIndexType titleType = ElasticSearchUtil.getTitleType(title);
        return deleteTitle(titleType, title);
    }

    @Override
    public boolean deleteTitle(final ElasticSearchIndexType titleType, Title title) throws Exception {
        validateElasticSearchConnection();

        final Long titleId = title.getId();

        logger.info("Deleting " + titleType + " title " + titleId);

        DeleteTitleCommand command = new DeleteTitleCommand(titleType, titleId);
        if (!esConnection.runCommandHA(command)) {
            saveFailedTitleId(titleType, titleId);
            return false;
        }

        if (titleType == ElasticSearchIndexType.SERIES) {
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
        DeleteTitleInBulkCommand command = new DeleteTitleInBulkCommand(titles, esConnection.getTransportClient());
        if (!esConnection.runCommandHA(command)) {
            return titles.size();
        }

        List<Title> failedTitles = command.getFailedTitles();
        if (!CollectionUtils.isEmpty(failedTitles)) {
            failedTitleCount += failedTitles.size();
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
            // The season delete runs only when at least one series title remains. Its map is built
            // from all remaining titles, but getTitleSeasonMap keeps only those with SEASON
            // assets. If the command fails, all series titles are counted as failures.
            DeleteSeasonsInBulkCommand deleteCommand = new DeleteSeasonsInBulkCommand(getTitleSeasonMap(titles),
                    esConnection.getTransportClient());
            if (!esConnection.runCommandHA(deleteCommand)) {
                failedTitleCount += seriesTitles.size();
            }
        }

        return failedTitleCount;
    }

    @Override
    public void saveFailedTitleId(ElasticSearchIndexType titleType, long titleId) {
        // Records the ID with a lastModified of 0.
        saveFailedTitleId(titleType, titleId, 0);
    }

    @Transactional
    @Override
    public void saveFailedTitleId(ElasticSearchIndexType titleType, long titleId, long lastModified) {
        long time = System.currentTimeMillis();

        Session session = HibernateContext.getContext().getCurrentSession();

        String sql = String.format(
                "INSERT INTO mdm_elastic_search_failed_titles(title_id,title_type,lastmodified) "
                + "VALUES (%d,%d,%d) ON CONFLICT (title_id) DO UPDATE SET lastmodified=%d",
                titleId, titleType.ordinal(), lastModified, lastModified);

        NativeQuery<?> query = session.createNativeQuery(sql);

        query.executeUpdate();

        logger.info("Saving title ID " + titleId + " for sync to es later. cost:" + (System.currentTimeMillis() - time));
    }

    @Override
    public TitleSearchResult quickSearch(final String searchString, final SearchParameters params) throws Exception {
        validateElasticSearchConnection();

        QuickSearchCommand command = new QuickSearchCommand(searchString, params);

        if (esConnection.runCommandOnce(command)) {
            return command.getSearchResult();
        } else {
            throw command.getException();
        }
    }
    
    /**
     * Same as quickSearch, but the command also receives an extra criteria tree used as additional
     * filters.
     */
    @Override
	public TitleSearchResult quickSearchWithAdditionalFilters(final String searchString, final SearchParameters params, ExpNode rootNode)
			throws Exception {
        validateElasticSearchConnection();

        QuickSearchCommand command = new QuickSearchCommand(searchString, params, rootNode);

        if (esConnection.runCommandOnce(command)) {
            return command.getSearchResult();
        } else {
            throw command.getException();
        }
	}

    @Override
    public TitleSearchResult advancedSearch(ExpNode rootNode, final SearchParameters params) throws Exception {
        validateElasticSearchConnection();

        Map<Long, List<AVIMatchItem>> aviMatchItems;

        if ((rootNode != null) && (params.getTitleIndexType() == ElasticSearchIndexType.MASTER)) {
            // find relevant titles from AVI
            Tuple<ExpNode, Map<Long, List<AVIMatchItem>>> tuple = AVISearchHelper.getInstance()
                    .processAVIFilter(rootNode);
            rootNode = tuple.v1();
            aviMatchItems = tuple.v2();

            // short-circuit here if nothing left in the query
            if (rootNode == null) {
                return new TitleSearchResult();
            }
        } else {
            aviMatchItems = null;
        }

        AdvancedSearchCommand command = new AdvancedSearchCommand(rootNode, params);

        if (!esConnection.runCommandOnce(command)) {
            throw command.getException();
        }

        if (aviMatchItems == null) {
            return command.getSearchResult();
        } else {
            TitleSearchResult result = command.getSearchResult();
            // set avi match items in search result
            result.getRows().forEach(r -> r.setAviMatchItems(aviMatchItems.getOrDefault(r.getId(), Collections.emptyList())));
            return result;
        }
    }

    @Override
    public long getClusterWideSearchCount(Set<String> fields, final String value) throws Exception {
        validateElasticSearchConnection();

        ClusterWideSearchCountCommand command = new ClusterWideSearchCountCommand(fields, value);

        if (!esConnection.runCommandOnce(command)) {
            throw command.getException();
        }

        return command.getSearchResult().getCount();
    }

    @Override
    public Map<Long, Long> countSiteById(ExpNode rootNode, final SearchParameters params) throws Exception {
        validateElasticSearchConnection();

        CountByTermSearchCommand command = new CountByTermSearchCommand("distributionSiteId", rootNode, params);

        if (!esConnection.runCommandOnce(command)) {
            throw command.getException();
        }

        Map<Long, Long> countBySite = new LinkedHashMap<>();

        for (Map.Entry<String, Long> entry : command.getAggregationSearchResults().entrySet()) {
            countBySite.put(Long.valueOf(entry.getKey()), entry.getValue());
        }

        return countBySite;
    }

    @Override
    public List<Long> advancedSearchIds(ExpNode rootNode, final SearchParameters params) throws Exception {
        validateElasticSearchConnection();

        AdvancedSearchCommand command = new AdvancedSearchCommand(rootNode, params);
        command.setFetchIdsOnly(true);

        if (!esConnection.runCommandOnce(command)) {
            throw command.getException();
        }

        return command.getSearchResultIds();
    }

    @Override
    public void updateMasterTitleDistributionStatus(long titleId, final String status) throws Exception {
        validateElasticSearchConnection();
        UpdateMasterTitleStatusCommand.getInstance().save(this, Long.valueOf(titleId), status);
    }

    @Override
    public void updateSiteTitleStatus(long titleId, final UpdateSiteStatusInfo siteInfo) throws Exception {
        // Logs before validating the connection, so the attempt is logged even when the call then
        // throws.
        logger.info("Updating " + siteInfo.siteType + " site title status: titleId =  " + titleId + ", siteId = "
                + siteInfo.siteId + ", status = " + siteInfo.status);
        validateElasticSearchConnection();
        UpdateSiteStatusCommand.getInstance().save(this, siteInfo, Long.valueOf(titleId));
    }

    @Override
    public void updateSiteTitleStatuses(long titleId) throws Exception {
        // Passes null statuses on to UpdateSiteStatusesCommand.
        updateSiteTitleStatuses(titleId, null);
    }

    @Override
    public void updateSiteTitleStatuses(long titleId, final SiteStatusCollection statuses) throws Exception {
        logger.info("Updating site title statuses: titleId =  " + titleId);
        validateElasticSearchConnection();
        UpdateSiteStatusesCommand.getInstance().save(this, Long.valueOf(titleId), statuses);
    }

    @Override
    public void deleteTrackingSiteTitle(long titleId, final int trackingSiteId) throws Exception {
        logger.info("Deleting tracking site title: titleId = " + titleId + ", trackingSiteId = " + trackingSiteId);
        validateElasticSearchConnection();
        DeleteTrackingSiteTitleCommand command = new DeleteTrackingSiteTitleCommand(titleId, trackingSiteId);

        // On failure, the ID is queued under the SITE index type rather than the title's own type.
        if (!esConnection.runCommandHA(command)) {
            saveFailedTitleId(ElasticSearchIndexType.SITE, titleId);
        }
    }

    @Override
    public void deleteTrackingSiteTitles(final int trackingSiteId, int distributionSiteId) throws Exception {
        logger.info("Deleting tracking site " + trackingSiteId + " with distribution site " + distributionSiteId);
        validateElasticSearchConnection();
        DeleteTrackingSiteTitlesCommand command = new DeleteTrackingSiteTitlesCommand(trackingSiteId,
                distributionSiteId);
        Thread t = new Thread(new ElaticSearchProcessor(command));
        t.start();
    }

    @Override
    public void associateTrackingSiteTitles(int trackingSiteId, int distributionSiteId, final Date statusUpdatedTime)
            throws Exception {
        logger.info("Associating tracking site " + trackingSiteId + " with distribution site " + distributionSiteId);
        validateElasticSearchConnection();
        AssociateTrackingSiteTitlesCommand.getInstance().save(this, trackingSiteId, distributionSiteId,
                statusUpdatedTime);
    }

    @Override
    public void dissociateTrackingSiteTitles(final int trackingSiteId, int distributionSiteId) throws Exception {
        logger.info("Dissociating tracking site " + trackingSiteId + " from distribution site " + distributionSiteId);
        validateElasticSearchConnection();
        DissociateTrackingSiteTitlesCommand command = new DissociateTrackingSiteTitlesCommand(trackingSiteId,
                distributionSiteId);
        Thread t = new Thread(new ElaticSearchProcessor(command));
        t.start();
    }

    @Override
    public long getTitleCount(final ExpNode rootNode, final SearchParameters params) throws Exception {
        validateElasticSearchConnection();

        TitleCountCommand command = new TitleCountCommand(rootNode, params);

        if (!esConnection.runCommandOnce(command)) {
            throw command.getException();
        }

        return command.getTitleCount();
    }

    /**
     * Shared precondition check for the operations that call it; it logs and throws while start()
     * has not produced a connection.
     */
    private void validateElasticSearchConnection() throws TitleSearchException {
        if (this.esConnection == null) {
            String msg = "ElasticSearch client is not initialized.";
            logger.error(msg);
            throw new TitleSearchException(msg);
        }
    }

    @Override
    public double getTotalDuration(String providerId, String startDate, String endDate) throws Exception {
        validateElasticSearchConnection();
        TotalDurationCommand command = new TotalDurationCommand(providerId, startDate, endDate);
        if (!esConnection.runCommandOnce(command)) {
            throw command.getException();
        }

        return command.getTotalDuration();
    }

    @Override
    public FileSearchResult fileSearch(String fileName, String providerId) throws Exception {
        FileSearchResult ret = new FileSearchResult();

        long partnerId;
        try {
            partnerId = getPartnerIdFromProviderId(providerId);
        } catch (PMMException e) {
            logger.error(e.getMessage(), e);
            return ret;
        }

        File file = new File(fileName);

        // Only the last path component is searched; for example, "/in/a/movie.ts" becomes
        // "movie.ts", and that same name is passed to processSearchResults.
        fileName = file.getName();

        SearchParameters params = FileSearchHelper.createSearchParameters();

        ExpList rootNode = FileSearchHelper.createSearchCriteria(fileName, partnerId);

        // Goes through advancedSearch, so the AVI filtering applies whenever the helper's
        // parameters select the MASTER index.
        TitleSearchResult tsResult = advancedSearch(rootNode, params);

        ret = FileSearchHelper.processSearchResults(fileName, tsResult);

        return ret;
    }

    private long getPartnerIdFromProviderId(final String providerId) throws PMMException {
        // Resolves to the provider's source partner or to the provider's own partner, and returns
        // that partner's ID.
        Partner partner = partnerManager.getSourceOrSelfPartner(providerId);
        return partner.getId();
    }

    /**
     * Lets a command run on a separate thread. It reads the outer service's esConnection field
     * when it runs, not when it is constructed.
     */
    private class ElaticSearchProcessor implements Runnable {

        private final ElasticSearchConnection.Command cmd;

        public ElaticSearchProcessor(ElasticSearchConnection.Command cmd) {
            this.cmd = cmd;
        }

        @Override
        public void run() {
            // The boolean result is discarded, so a failure in the background goes unnoticed here.
            esConnection.runCommandOnce(cmd);
        }

    }

    @Override
    public TitleSearchResult multiFieldSearch(final String searchString, final SearchParameters params) throws TitleSearchException {
        validateElasticSearchConnection();

        MultiFieldSearchCommand command = new MultiFieldSearchCommand(searchString, params);

        if (!esConnection.runCommandOnce(command)) {
            throw new TitleSearchException(command.getException());
        }

        return command.getSearchResult();
    }

    /**
     * Keys are Title objects in a HashMap, so lookups depend on Title's equals and hashCode.
     * Titles without SEASON assets are omitted, so an empty input or a list with no seasons yields
     * an empty map.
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
    public String getElasticSearchIndexSetting(final String index, final String settingName) throws Exception {
        validateElasticSearchConnection();
        final GetSettingsRequest request = new GetSettingsRequest().indices(index);
        request.names(settingName);
        final ActionFuture<GetSettingsResponse> getSettings = esConnection.getTransportClient().admin().indices()
                .getSettings(request);
        final GetSettingsResponse getSettingsResponse = getSettings.get();
        return getSettingsResponse.getSetting(index, settingName);
    }
}
