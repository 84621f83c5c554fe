package com.sysavio.watchpoint.watchfolder.core;

import com.sysavio.watchpoint.watchfolder.exception.WatchfolderProcessingException;
import com.sysavio.watchpoint.watchfolder.util.AdiBuilder;
import com.sysavio.watchpoint.watchfolder.util.CommonUtils;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;
import com.sysavio.watchpoint.watchfolder.util.RssFeed;
import com.sysavio.watchpoint.watchfolder.util.RssFeedItem;
import com.sysavio.watchpoint.watchfolder.util.RssFeedReader;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * Monitor an RSS feed
 * For each new feed item it creates an ADI xml file in a local disk folder and
 * passes FileInfo objects for the ADI file and for the video and poster URLs
 * to the assigned Process.
 * Processed items are tracked through an RssFeedItemManager, which persists
 * them together with the latest publish date to local disk.
 */
public class RssFeedMonitor extends DirectoryMonitor
{
    private static final Logger logger = Logger.getLogger(RssFeedMonitor.class);
    private static final String DEFAULT_FEED_STORAGE_PATH = "/opt/sysavio/cms/watchfolder/rss";
    private static final String FEED_STORAGE_FILENAME = "%s_%s.txt";
    private static final String FEED_PUBLISH_DATE_FILENAME = "%s_%s_Publish_Date.txt";
    private static final String ADI_NAME = "ADI_%s.xml";
    private static final String VIDEO_NAME = "video_%s.mp4";
    private static final String POSTER_NAME = "poster_%s.jpg";
    private static final String COMMA = ",";
    private static final String DEFAULT_FEED_ID = "DefaultFeed";
    private static final int DEFAULT_BATCH_SIZE = 1000;

    private String path;
    private String providerId;
    private String feedId;
    private String downloadDir;
    private String persitenceFileName;
    private String publishDateFileName;
    private String adiLocalPath;
    private int batchSize;
    private String[] tags;

    /**
     * Constructor using the default feed storage path
     * @param directoryEntry
     * @param processor
     */
    public RssFeedMonitor(DirectoryEntry directoryEntry, Processor processor)
    {
        this(DEFAULT_FEED_STORAGE_PATH, directoryEntry, processor);
    }

    public RssFeedMonitor(String feedStoragePath, DirectoryEntry directoryEntry, Processor processor)
    {
        // Matches nothing itself: items come from the feed, not from a directory listing, and
        // getFiles returns null.
        super(new HashSet<>(Arrays.asList(new WPFileFilter[]{new WPFileFilter()})), processor);
        this.path = directoryEntry.getName();
        this.providerId = validateProviderId(directoryEntry.getProviderId());
        this.downloadDir = validateDownloadDir(directoryEntry.getDownloadDir());
        this.feedId = getFeedId(directoryEntry.getRssFeedId());
        this.batchSize = getBatchSize(directoryEntry.getRssFeedBatchSize());
        // With provider "P1" and no feed id this gives "<storage>/P1_DefaultFeed.txt" and
        // "<storage>/P1_DefaultFeed_Publish_Date.txt".
        this.persitenceFileName = feedStoragePath + File.separator + String.format(FEED_STORAGE_FILENAME, this.providerId, this.feedId);
        this.publishDateFileName = feedStoragePath + File.separator + String.format(FEED_PUBLISH_DATE_FILENAME, this.providerId, this.feedId);
        // For example "<downloadDir>/P1/DefaultFeed", where the ADI files are written.
        this.adiLocalPath = this.downloadDir + File.separator + this.providerId + File.separator + this.feedId;
        this.tags = CommonUtils.toArray(directoryEntry.getAdiTags(), COMMA);

        ProcessUtil processUtil = ProcessUtil.newInstance();
        // Each level is created in turn, parent before child, before any ADI file is written.
        processUtil.createDirectoryIfNotExist(feedStoragePath);
        processUtil.createDirectoryIfNotExist(this.downloadDir);
        processUtil.createDirectoryIfNotExist(this.downloadDir + File.separator + this.providerId);
        processUtil.createDirectoryIfNotExist(this.adiLocalPath);

        logger.info("RssFeedMonitor created with persistence folder = " + feedStoragePath + " and download folder = " + this.adiLocalPath);
    }

    @Override
    public void run()
    {
        try
        {
            RssFeedItemManager rssFeedItemManager = new RssFeedItemManager(this.persitenceFileName, this.publishDateFileName);
            long latestPublishDateInMs = rssFeedItemManager.readLatestPublishDate();
            RssFeedReader rssFeedReader = new RssFeedReader(this.path);
            RssFeed rssFeed = rssFeedReader.readFeed();
            List<RssFeedItem> items = rssFeed.getItems();
            List<FileInfo> fileInfos = new ArrayList<>();
            int proceedItemCount = 0;
            int failureItemCount = 0;
            // Starting at 0 keeps the update below from running when no item is newer than the
            // saved date.
            long currentLatestPublishDate = 0L;
            boolean batchCountReached = false;

            for (RssFeedItem item : items)
            {
                // The check runs before each item, so the flag is set only when at least one more
                // item is left once the batch is full. The saved publish date then stays put, and
                // the leftover items are read again next run.
                if (proceedItemCount >= this.batchSize)
                {
                    logger.warn("Will stop processing RSS feed item for now as we have reached the batch size per execution size =" + this.batchSize);
                    batchCountReached = true;
                    break;
                }

                String id = item.getId();
                long publishDateInMs = item.getPubDateInMs();
                // Items published at or before the saved date are skipped. This relies on the
                // saved date only moving forward after a run that had no failures and did not hit
                // the batch limit.
                if (publishDateInMs <= latestPublishDateInMs)
                {
                    continue;
                }
                // Tracks the newest date among all newer items, including ones that add() refuses
                // below.
                currentLatestPublishDate = (currentLatestPublishDate < publishDateInMs) ? publishDateInMs:currentLatestPublishDate;
                // Only items that add() accepts are counted toward the batch and turned into
                // files.
                if (rssFeedItemManager.add(id, publishDateInMs))
                {
                    proceedItemCount++;
                    FileInfo videoFileInfo = processRssFeedContent(item, VIDEO_NAME);
                    FileInfo posterFileInfo = processRssFeedContent(item, POSTER_NAME);
                    FileInfo adiFileInfo = processRssFeedItem(item, this.tags);
                    if (adiFileInfo != null)
                    {
                        fileInfos.add(adiFileInfo);
                        if (videoFileInfo != null)
                        {
                            fileInfos.add(videoFileInfo);
                        }
                        if (posterFileInfo != null)
                        {
                            fileInfos.add(posterFileInfo);
                        }
                    }
                    else
                    {
                        // Forgetting the id lets the item be retried on a later run. Its video and
                        // poster entries are dropped with it, since they are only queued alongside
                        // a created ADI.
                        rssFeedItemManager.remove(id);
                        failureItemCount++;
                    }
                }
            }

            this.getFfProcessorsMap().values().forEach(p -> {
                // Only the first processor in each list receives the files, each list getting its
                // own copy of the set.
                p.get(0).addCreatedFiles(new HashSet<>(fileInfos));
            });

            List<Future<FileInfo>> futures = notifyProcessors();
            List<FileInfo> postFileInfos = postNotifyProcessors(futures);

            // Detect failure and update item manager and total failure count
            failureItemCount += detectFailures(fileInfos, postFileInfos, rssFeedItemManager);

            // Checking if it is necessary to update "lastPublishDate"
            // Will not update if a batch count is reached
            // Will not update if there are failures
            // Will not update if currentLatestPublishDate is not greater than what's currently saved
            if (failureItemCount == 0 && !batchCountReached && latestPublishDateInMs < currentLatestPublishDate)
            {
                latestPublishDateInMs = currentLatestPublishDate;
                rssFeedItemManager.writeLatestPublishDate(latestPublishDateInMs);
            }

            if (failureItemCount > 0)
            {
                logger.warn(failureItemCount + " failures detected while processing " + proceedItemCount + " items during this execution");
            }
            else if (proceedItemCount > 0)
            {
                logger.info(proceedItemCount + " items successfully processed during this execution");
            }
            // Called on every successful pass. Unless it was advanced above, this passes the date
            // read at the start.
            rssFeedItemManager.save(latestPublishDateInMs);
        }
        catch (Exception t)
        {
            logger.error("Throwable caught in run()", t);
        }
    }

    @Override
    protected String getPathForLog()
    {
        return this.path;
    }

    @Override
    protected Map<String, FileInfo> getFiles()
    {
        // No need to implement, but need to override as it is a
        // required method of the base class
        return null;
    }

    private String validateProviderId(String providerId)
    {
        if (providerId == null || providerId.length() <= 0)
        {
            logger.error("getProviderId() cannot find any provider id");
            throw new WatchfolderProcessingException("Failed to load a 'messageParameter.providerId' property from the current watchfolder configuration.");
        }
        return providerId;
    }

    private String validateDownloadDir(String downloadDir)
    {
        if (downloadDir == null || downloadDir.length() <= 0)
        {
            logger.error("DownloadDir() cannot find any download directory to locally store ingest files.");
            throw new WatchfolderProcessingException("Failed to load a 'downloadDir' property from the current watchfolder configuration.");
        }
        return downloadDir;
    }

    private String getFeedId(String feedId)
    {
        if (feedId == null || feedId.length() <= 0)
        {
            return DEFAULT_FEED_ID;
        }
        return feedId;
    }

    private int getBatchSize(int batchSize)
    {
        if (batchSize <= 0)
        {
            logger.warn("Using default batch size value " + DEFAULT_BATCH_SIZE);
            return DEFAULT_BATCH_SIZE;
        }
        return batchSize;
    }

    /**
     * Create ADI file for the given RssFeedItem with name in format of ADI_{itemId}.xml,
     * referencing video_{itemId}.mp4 and poster_{itemId}.jpg when the item has a video
     * or thumbnail URL respectively
     * @param item RssFeedItem to process
     * @param tags to be added for the given RssFeedItem
     * @return FileInfo object of the ADI file, null on failure
     */
    private FileInfo processRssFeedItem(RssFeedItem item, String[] tags)
    {
        try
        {
            String adiFileName = String.format(ADI_NAME, item.getId());
            String videoFileName = String.format(VIDEO_NAME, item.getId());
            String posterFileName = String.format(POSTER_NAME, item.getId());
            String adiFilePath = resolveAdiLocalPath(adiFileName);
            // Results are unused. These calls only reject an unusable video or poster name by
            // throwing, which makes this method return null.
            resolveAdiLocalPath(videoFileName);
            resolveAdiLocalPath(posterFileName);
            // The ADI refers to the bare file name, and only when the matching URL exists.
            String videoFilePath = item.getVideoUrl() != null ? videoFileName : null;
            String posterFilePath = item.getThumbnailUrl() != null ? posterFileName : null;
            AdiBuilder builder = new AdiBuilder(item.getId(), this.providerId);
            builder.setName(item.getTitle());
            builder.setDescription(item.getDescription());
            builder.setVideoFileName(videoFilePath);
            builder.setPosterFileName(posterFilePath);
            builder.setTags(tags);
            int size = builder.persistAdi(adiFilePath);
            // Type FILE with a local path, so the process sends it without downloading.
            return new FileInfo(adiFileName, size, item.getPubDateInMs(), adiFilePath, FileInfo.FileType.FILE);
        }
        catch (Exception t)
        {
            logger.error("Unable to process RSS feed item " + item.toString(), t);
            return null;
        }
    }

    /**
     * Create a FileInfo pointing at the video or poster URL of the given RssFeedItem
     * @param item RssFeedItem to process
     * @param nameFormatter format of the name to be used
     * @return FileInfo of the video or poster content, null if the item has no such URL
     */
    private FileInfo processRssFeedContent(RssFeedItem item, String nameFormatter)
    {
        try
        {
            String contentFileName = String.format(nameFormatter, item.getId());
            resolveAdiLocalPath(contentFileName);
            // Any formatter other than VIDEO_NAME selects the thumbnail URL.
            String contentUrl = nameFormatter.equals(VIDEO_NAME) ? item.getVideoUrl(): item.getThumbnailUrl();
            // The URL goes in the absolute path with size 0 and type OTHER. DefaultAndHttpProcess
            // downloads OTHER entries before sending them.
            return (contentUrl != null) ? new FileInfo(contentFileName, 0L, item.getPubDateInMs(), contentUrl, FileInfo.FileType.OTHER):null;
        }
        catch (Exception t)
        {
            logger.error("Unable to process RSS feed content " + item.toString(), t);
            return null;
        }
    }

    /**
     * Build the path of the given file name inside the ADI local folder
     * @param fileName name of the file
     * @return path of the file inside the ADI local folder
     */
    private String resolveAdiLocalPath(String fileName)
    {
        Path base = Paths.get(this.adiLocalPath).toAbsolutePath().normalize();
        Path target = base.resolve(fileName).normalize();
        // Rejects names that normalize outside the folder or to the folder itself. The returned
        // path is built from the configured folder, not from the normalized one.
        if (!target.startsWith(base) || target.equals(base))
        {
            throw new WatchfolderProcessingException("Invalid RSS feed item file name: " + fileName);
        }
        return this.adiLocalPath + File.separator + fileName;
    }

    /**
     * Collect the results of the given futures
     * @param futures a list of Future of FileInfo
     * @return a list of FileInfo containing all post processor handling results
     * @throws InterruptedException
     */
    private List<FileInfo> postNotifyProcessors(List<Future<FileInfo>> futures) throws InterruptedException
    {
        List<FileInfo> fileInfos = new ArrayList<>();
        for (Future<FileInfo> future : futures)
        {
            FileInfo fileInfo = null;
            try
            {
                fileInfo = future.get();
            }
            catch (InterruptedException e)
            {
                logger.error("InterruptedException while getting a process result", e);
                // Rethrown so run() stops before saving anything for this pass.
                throw e;
            }
            catch (ExecutionException e)
            {
                // The missing result is not added here. detectFailures counts it through the size
                // comparison.
                logger.error("ExecutionException while getting a process result", e);
            }
            if (fileInfo != null)
            {
                fileInfos.add(fileInfo);
            }
        }
        return fileInfos;
    }

    /**
     * Detect failure from files processing before and after calling onFileCreated which is
     * implemented by calling its associated Processor(s) for the given RssFeedMonitor
     * @param fileInfos passed to each Processor associated with this RssFeedMonitor instance
     * @param postFileInfos output of each Process' onFileCreated method, and then they are being
     *                      merged into a single list by each associated Processors. Therefore,
     *                      with many Processors (not intended design of the RssFeedMonitor) it could
     *                      introduce erroneous failure detection.
     * @param rssFeedItemManager keep track of the processing status (failure in this case)
     * @return number of failure found
     */
    private int detectFailures(List<FileInfo> fileInfos, List<FileInfo> postFileInfos, RssFeedItemManager rssFeedItemManager)
    {
        int failureCount = 0;
        for (FileInfo fileInfo : postFileInfos)
        {
            // Video, poster and ADI of one item are checked separately, so one item can add up to
            // 3 failures.
            if (fileInfo.hasFailed())
            {
                logger.error("Failure detected during processing of FileInfo name " + fileInfo.getName() + " with path " + fileInfo.getAbsolutePath());
                // Removing the id lets the item be processed again next run. The publish date is
                // also not advanced, because the count is non-zero.
                rssFeedItemManager.remove(getIdFromFileInfoName(fileInfo.getName()));
                failureCount++;
            }
        }

        // Inputs without a returned result of the same name are treated as failed.
        if (fileInfos.size() > postFileInfos.size())
        {
            List<String> names = Arrays.asList(postFileInfos.stream().map(fi -> fi.getName()).toArray(String[]::new));
            for (FileInfo fileInfo : fileInfos)
            {
                if (!names.contains(fileInfo.getName()))
                {
                    // Mark it as failure
                    logger.error("Fail to get process handling result for FileInfo name " + fileInfo.getName() + " with path " + fileInfo.getAbsolutePath());
                    rssFeedItemManager.remove(getIdFromFileInfoName(fileInfo.getName()));
                    failureCount++;
                }
            }
        }
        return failureCount;
    }

    /**
     * Get ID from a given FileInfo name, taken between the first underscore and the last dot
     */
    protected static String getIdFromFileInfoName(String fileName)
    {
        int firstUnderscoreIndex = fileName.indexOf("_");
        int lastDotIndex = fileName.lastIndexOf(".");
        // For example "poster_123.jpg" gives "123", the id passed to add() for the item.
        return fileName.substring(firstUnderscoreIndex+1, lastDotIndex);
    }
}
