/*
 * Polls Google Ad Manager for video creatives changed since the last recorded run and hands each
 * one that has a VAST preview URL, as a CreativeInfo, to the first processor of every filter.
 * run() reads three per-network state files (last run time, succeeded ids, failed ids) into
 * fields. getStatement() turns those fields into a PQL filter, and searchCreatives() fetches one
 * page of at most batchSize results ordered by modification time. After the processors finish,
 * recordIds() rewrites the failed list, the run time and the succeeded list. getFiles() must run
 * before recordIds(), because recordIds() reads the creativeList and totalResultSetSize that the
 * search sets.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.google.api.ads.admanager.axis.factory.AdManagerServices;
import com.google.api.ads.admanager.axis.utils.v202305.DateTimes;
import com.google.api.ads.admanager.axis.utils.v202305.StatementBuilder;
import com.google.api.ads.admanager.axis.v202305.BaseVideoCreative;
import com.google.api.ads.admanager.axis.v202305.Creative;
import com.google.api.ads.admanager.axis.v202305.CreativePage;
import com.google.api.ads.admanager.axis.v202305.CreativeServiceInterface;
import com.google.api.ads.admanager.axis.v202305.Statement;
import com.google.api.ads.admanager.lib.client.AdManagerSession;
import com.google.api.ads.common.lib.auth.OfflineCredentials;
import com.google.api.ads.common.lib.exception.OAuthException;
import com.google.api.ads.common.lib.exception.ValidationException;
import com.google.api.client.auth.oauth2.Credential;
import com.sysavio.watchpoint.watchfolder.util.FileUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * A GAMCreativeDirectoryMonitor instance is a subclass of the DirectoryMonitor class that queries Google Ad Manager
 * for new or modified video creatives and hands them to its processors.
 */
public class GAMCreativeDirectoryMonitor extends DirectoryMonitor{
    private static final Logger logger = Logger.getLogger(GAMCreativeDirectoryMonitor.class);
    private static final String GAM_SERVICE_ACCOUNT_AUTH_FILE_PATH = "/opt/external_credentials/gam.auth.json";
    private static final String CMS_SYSTEM_ID_FILE_PATH = "/opt/sysavio/cms/conf/neptune/.CmsSystemId";
    private static final String FILE_SEPARATOR = "/";
    /**
     * Path template whose %s the constructor fills with the network code, so each network keeps
     * its own state files.
     */
    private String lastRunTimeFilePath = FILE_SEPARATOR + "opt" +
                                                FILE_SEPARATOR + "sysavio" +
                                                FILE_SEPARATOR + "cms" +
                                                FILE_SEPARATOR + "watchfolder" +
                                                FILE_SEPARATOR + "gam" +
                                                FILE_SEPARATOR + "%s.lastRunTime.txt";
    
    private String failedIdsFilePath = FILE_SEPARATOR + "opt" +
                                              FILE_SEPARATOR + "sysavio" +
                                              FILE_SEPARATOR + "cms" +
                                              FILE_SEPARATOR + "watchfolder" +
                                              FILE_SEPARATOR + "gam" +
                                              FILE_SEPARATOR + "%s.failedIds.txt";
    
    private String successedIdsFilePath = FILE_SEPARATOR + "opt" +
                                                 FILE_SEPARATOR + "sysavio" +
                                                 FILE_SEPARATOR + "cms" +
                                                 FILE_SEPARATOR + "watchfolder" +
                                                 FILE_SEPARATOR + "gam" +
                                                 FILE_SEPARATOR + "%s.successedIds.txt";
    /**
     * Base application name; the constructor appends "." and the contents of the CMS system id
     * file.
     */
    private String applicationName = "MK.CMS";
    private int batchSize;
    private String creativeType;
    /**
     * Total match count that GAM reported for the last non-empty page. It is compared with
     * batchSize to tell whether more creatives remain beyond this batch.
     */
    private int totalResultSetSize;
    private String lastRunTime;
    private String newLastRunTime;
    /**
     * The raw page from the latest search, including creatives that getFiles() skipped;
     * recordIds() derives the failed ids from it.
     */
    private List<Creative> creativeList;
    private List<String> lastSuccessedIds;
    private List<String> lastFailedIds;
    private boolean hasLastSuccessedIds;
    private boolean hasLastFailedIds;
    private boolean hasLastRunTime;
    
    String path;
    String networkCode;

    /**
     * The constructor for GAMCreativeDirectoryMonitor class. The network code is taken from the last path segment.
     *
     * @param path
     * @param fileFilters
     * @param processor
     */
    public GAMCreativeDirectoryMonitor(String path, Set <WPFileFilter> fileFilters, Processor processor) {
        super(fileFilters, processor);
        this.path = path;
        // The network code is the text after the last slash, so a path ending in "/gam/12345"
        // gives "12345". A path with no slash yields the whole path, because lastIndexOf returns
        // -1.
        this.networkCode = path.substring(path.lastIndexOf(FILE_SEPARATOR) + 1);
        // The path templates hold a %s that is filled here with the network code.
        lastRunTimeFilePath = String.format(lastRunTimeFilePath, this.networkCode);
        failedIdsFilePath = String.format(failedIdsFilePath, this.networkCode);
        successedIdsFilePath = String.format(successedIdsFilePath, this.networkCode);
        String cmsSystemId = FileUtils.readFileToString(CMS_SYSTEM_ID_FILE_PATH);
        applicationName = applicationName + "." + cmsSystemId;
        logger.debug("GAM Creative Directory Monitor constructor called | path: " + path);
    }

    /**
     * Polls GAM for new or modified creatives and hands them to the processors.
     */
    @Override
    public void run() {
        try {
            logger.debug("GAM Creative Directory Monitor's run()");
            
            // Read last creative get/handle status first
            this.lastRunTime = FileUtils.readFileToString(lastRunTimeFilePath);
            this.lastSuccessedIds = FileUtils.readLinesToList(successedIdsFilePath);
            this.lastFailedIds = FileUtils.readLinesToList(failedIdsFilePath);
            this.hasLastRunTime = StringUtils.isNotEmpty(this.lastRunTime);
            this.hasLastSuccessedIds = !this.lastSuccessedIds.isEmpty();
            this.hasLastFailedIds = !this.lastFailedIds.isEmpty();
            
            // Get batchSize & creativeType from configuration
            this.batchSize = GAMConfigurationManager.getBatchSize();
            this.creativeType = GAMConfigurationManager.getCreativeType();
            
            // Setup new last run time
            this.newLastRunTime = getCurrentTimeStr();
            
            // Get all the files
            Map<String, FileInfo> creativeInfoMap = getFiles();
            
            // If there aren't any new or modified files, hand nothing on; a batch whose creatives
            // were all skipped still moves the run state on
            if (creativeInfoMap.isEmpty()) {
                logger.info("No new creatives need to be handled");
                if (!creativeList.isEmpty()) {
                    recordIds(new ArrayList<String>());
                }
                return;
            }

            // Otherwise, hand the CreativeInfo set to the first processor of each filter
            getFfProcessorsMap().values().forEach(p -> p.get(0).addCreatedFiles(new HashSet<>(creativeInfoMap.values())));

            // Notify the processors
            List<Future<FileInfo>> futures = notifyProcessors();
            // Blocks until every processing future completes, then persists the outcome.
            postNotifyProcessors(futures);
        } catch (Exception t) {
            // Any exception, including an authentication failure or a bad cast, ends this poll
            // with only a log entry.
            logger.error("Throwable caught in timer run()", t);
        }
    }

    @Override
    protected String getPathForLog() {
        return path;
    }

    /**
     * Returns a map of {@link CreativeInfo} objects for each creative found in GAM, keyed by creative id.
     *
     * Creatives without a VAST preview URL are skipped.
     *
     * @see com.sysavio.watchpoint.watchfolder.core.DirectoryMonitor#getFiles()
     */
    @Override
    protected Map<String, FileInfo> getFiles() {
        logger.debug("GAM Creative Directory Monitor's getFiles()");
        
        Map<String, FileInfo> files = new HashMap<>();

        creativeList = searchCreatives();
        for (Creative creative : creativeList) {
            // The cast expects every returned creative to be a BaseVideoCreative; any other
            // subtype throws ClassCastException, which run() logs.
            BaseVideoCreative baseVideoCreative = (BaseVideoCreative)creative;
            String creativeId = String.valueOf(baseVideoCreative.getId());
            if (StringUtils.isEmpty(baseVideoCreative.getVastPreviewUrl())) {
                logger.warn("Skip creative[" + creativeId + "] due to vastPreviewUrl is empty");
                continue;
            }
            CreativeInfo creativeInfo = new CreativeInfo(creativeId, baseVideoCreative.getName(), baseVideoCreative.getVastPreviewUrl()); 
            files.put(creativeId, creativeInfo);
        }
        return files;
    }
    
    /**
     * Builds a fresh service-account credential and session on every call, from the JSON key file
     * and this monitor's network code. A credential or validation failure becomes an
     * IllegalStateException.
     */
    protected CreativeServiceInterface getCreativeService() {
        AdManagerSession session = null;
        try {
            Credential oAuth2Credential = new OfflineCredentials.Builder()
                    .forApi(OfflineCredentials.Api.AD_MANAGER)
                    .withJsonKeyFilePath(GAM_SERVICE_ACCOUNT_AUTH_FILE_PATH)
                    .build()
                    .generateCredential();
            
            session = new AdManagerSession.Builder()
                    .withNetworkCode(this.networkCode)
                    .withApplicationName(applicationName)
                    .withOAuth2Credential(oAuth2Credential)
                    .build(); 
            
        } catch (OAuthException | ValidationException e) {
            logger.error("Failed to initialize GAM authentication", e);
            throw new IllegalStateException("Failed to initialize GAM authentication", e);
        }
        // Get the CreativeService.
        AdManagerServices adManagerServices = new AdManagerServices();
        return adManagerServices.get(session, CreativeServiceInterface.class);
    }
    
    protected String getCurrentTimeStr() {
        // Prints the current instant as ISO-8601 without milliseconds, in the JVM default time
        // zone, matching the form stored in the last-run-time file.
        return ISODateTimeFormat.dateTimeNoMillis().print(new Date().getTime()); 
    }
    
    /**
     * Fetches only the first page that matches the statement, which is at most batchSize
     * creatives. A RemoteException is logged and yields an empty list.
     */
    private List<Creative> searchCreatives() {
        List<Creative> creatives = new ArrayList<Creative>();
        CreativePage creativePage = null; 
        try {
            // Get CreativeService
            CreativeServiceInterface creativeService = getCreativeService();

            // Get creatives
            creativePage = creativeService.getCreativesByStatement(getStatement());
        } catch (RemoteException e) {
            logger.error("Fail to get creatives from GAM", e);
        }

        if (creativePage != null && 
            creativePage.getResults() != null &&  
            creativePage.getResults().length > 0) {
            logger.info("creativePage: " +  creativePage);
            // Updated only when the page has results; an empty page leaves the value from an
            // earlier run in place.
            totalResultSetSize = creativePage.getTotalResultSetSize();
            creatives = Arrays.asList(creativePage.getResults());
            logger.info("creativeResults: " + creatives);
        }
        return creatives;
    }
    
    private String getLastModifiedTimeStr(Creative creative) {
        // Converts the GAM modification time to an ISO string with its zone, so isEqual() and the
        // run-time file can use it.
        return DateTimes.toStringWithTimeZone(creative.getLastModifiedDateTime());
    }
    
    private Statement getStatement() {
        // The clauses added depend on which state exists. For example, with a run time and
        // succeeded ids but no failed ids, the filter is "creativeType in (:creativeType) AND
        // lastModifiedDateTime >= :lastRunTime AND NOT id IN (:lastSuccessedIds)". With no run
        // time, only the type filter applies.
        StringBuilder sb = new StringBuilder("creativeType in (:creativeType) ");
        if (hasLastRunTime && hasLastSuccessedIds && hasLastFailedIds) {
            sb.append("AND lastModifiedDateTime >= :lastRunTime ")
              .append("AND NOT id IN (:lastSuccessedIds) ")
              .append("OR id IN (:lastFailedIds)");
        } else if (hasLastRunTime && hasLastSuccessedIds) {
            sb.append("AND lastModifiedDateTime >= :lastRunTime ")
              .append("AND NOT id IN (:lastSuccessedIds)");
        } else if (hasLastRunTime && hasLastFailedIds) {
            sb.append("AND lastModifiedDateTime >= :lastRunTime ")
              .append("OR id IN (:lastFailedIds)");
        } else if (hasLastRunTime) {
            sb.append("AND lastModifiedDateTime >= :lastRunTime");
        }
        StatementBuilder statementBuilder = new StatementBuilder()
                .where(sb.toString())
                .orderBy("lastModifiedDateTime ASC")
                .limit(this.batchSize)
                .withBindVariableValue("creativeType", new HashSet<>(Arrays.asList(StringUtils.split(this.creativeType, ","))));
        if (hasLastRunTime) {
            statementBuilder.withBindVariableValue("lastRunTime", DateTimes.toDateTimeWithTimeZone(this.lastRunTime));
        }
        if (hasLastSuccessedIds) {
            statementBuilder.withBindVariableValue("lastSuccessedIds", new HashSet<>(this.lastSuccessedIds));
        }
        if (hasLastFailedIds) {
            statementBuilder.withBindVariableValue("lastFailedIds", new HashSet<>(this.lastFailedIds));
        }
        logger.info("GAM PQL: " + statementBuilder.buildQuery());
        return statementBuilder.toStatement();
    }
    
    /**
     * A future that throws or returns null is logged and left out of the success list, so
     * recordIds() treats that creative as failed.
     */
    private void postNotifyProcessors(List<Future<FileInfo>> futures) {
        // Collect ids of successfully handled creatives
        List<String> newSuccessedIds = new ArrayList<String>();
        for (Future<FileInfo> future : futures) {
            CreativeInfo creativeInfo = null;
            try {
                creativeInfo = (CreativeInfo)future.get();
            } catch (InterruptedException | ExecutionException e) {
                logger.error("Fail to get creative handling result", e);
            }
            if (creativeInfo == null) {
                logger.error("Fail to get creativeInfo from future");
                continue;
            }
            logger.info("Get creativeInfo from future: " + creativeInfo);
            if (creativeInfo.isSuccessed()) {
                newSuccessedIds.add(creativeInfo.getAdId());
            }
        }
        logger.info("Successed to handle creatives: " + newSuccessedIds);
        recordIds(newSuccessedIds);
    }

    private void recordIds(List<String> newSuccessedIds) {
        // Save new failed ids
        List<String> newFailedIds = creativeList.stream()
                   .filter(c -> StringUtils.isNotEmpty(((BaseVideoCreative)c).getVastPreviewUrl()) && !newSuccessedIds.contains(c.getId().toString()))
                   .map(c -> c.getId().toString())
                   .collect(Collectors.toList());
        if (this.hasLastFailedIds) {
            // The previously failed ids are removed before the new ones are appended. A retried id
            // that fails again therefore appears once, and one that now succeeds drops out.
            FileUtils.removeLinesFromFile(this.lastFailedIds, failedIdsFilePath);
        }
        if (!newFailedIds.isEmpty()) {
            FileUtils.appendLinesToFile(newFailedIds, failedIdsFilePath);
        }
        
        // Successed ids need to be cleared if last run time is updated
        if (updateLastRunTime() && this.hasLastSuccessedIds) {
            FileUtils.removeLinesFromFile(this.lastSuccessedIds, successedIdsFilePath);
        }
        
        // Save new successed ids
        if (this.totalResultSetSize > this.batchSize) {
            List<String> newSuccessedIdsNeedToBeRecorded = creativeList.stream()
                    .filter(c -> newSuccessedIds.contains(c.getId().toString()) && 
                                 isEqual(this.newLastRunTime, getLastModifiedTimeStr(c)))
                    .map(c -> c.getId().toString())
                    .collect(Collectors.toList());
            if (!newSuccessedIdsNeedToBeRecorded.isEmpty()) {
                FileUtils.appendLinesToFile(newSuccessedIdsNeedToBeRecorded, successedIdsFilePath);
            }
        }
    }
    
    private boolean updateLastRunTime() {
        // For a saturated batch the run time becomes the newest creative's modification time, so
        // the unread remainder is still matched. Otherwise it stays at the start time captured in
        // run().
        if (this.totalResultSetSize > this.batchSize) {
            // Last element in creative list is latest
            this.newLastRunTime = getLastModifiedTimeStr(creativeList.get(creativeList.size() - 1));
        } 
        // The file is written only on change, and the return value tells recordIds() whether the
        // old succeeded ids are now obsolete.
        if (!this.newLastRunTime.equals(this.lastRunTime)) {
            FileUtils.writeStringToFile(this.newLastRunTime, lastRunTimeFilePath);
            return true;
        }
        return false;
    }
    
    private boolean isEqual(String dateTimeStr1, String dateTimeStr2) {
        // Both strings are parsed and compared as instants, so the same moment written with
        // different offsets or precision counts as equal, where a plain string comparison would
        // not.
        DateTime dateTime1 = ISODateTimeFormat.dateTimeParser().parseDateTime(dateTimeStr1); 
        DateTime dateTime2 = ISODateTimeFormat.dateTimeParser().parseDateTime(dateTimeStr2);
        return dateTime1.isEqual(dateTime2);
    }
}
