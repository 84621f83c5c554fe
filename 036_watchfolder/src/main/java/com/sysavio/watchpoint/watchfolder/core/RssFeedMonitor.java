/*
 * Polls a feed, either XML or paged JSON fetched over HTTP, and turns each newly published item
 * into an ingest package. The package is an ADI or TTV metadata file written to the download
 * directory, plus video and poster FileInfos that point at the item's remote URLs. Each run reads
 * the persisted latest publish date, and for JSON a paging offset, through RssFeedItemManager,
 * skips items not newer than that date and records each new id before building its files. It then
 * hands the files to the first processor of each registered entry, waits on their futures and
 * counts failures. Failed items are removed from the manager, and progress is written back only
 * when a pass has no failures. One HTTP client is shared by all instances.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.mirovio.neptune.common.http.CommonHttpClient;

import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.util.BlobContentUtility;
import com.sysavio.watchpoint.watchfolder.exception.WatchfolderProcessingException;
import com.sysavio.watchpoint.watchfolder.schema.converter.CmsTitleConverter;
import com.sysavio.watchpoint.watchfolder.util.AdiBuilder;
import com.sysavio.watchpoint.watchfolder.util.CommonUtils;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;
import com.sysavio.watchpoint.watchfolder.util.RssFeed;
import com.sysavio.watchpoint.watchfolder.util.RssFeedItem;
import com.sysavio.watchpoint.watchfolder.util.RssFeedJsonReader;
import com.sysavio.watchpoint.watchfolder.util.RssFeedReader;
import com.sysavio.watchpoint.watchfolder.util.RssFeedXmlReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

/**
 * A polling component that periodically seeks a RSS or JSON feed data source to act on new online media identified through that feed.
 */
public class RssFeedMonitor extends DirectoryMonitor {

	private static final Logger logger = Logger.getLogger(RssFeedMonitor.class);

	/**
	 * Directory for the per-feed state files when the three-argument constructor is not used.
	 */
	private static final String DEFAULT_FEED_STORAGE_PATH = "/opt/sysavio/cms/watchfolder/rss";
	/**
	 * Filled with providerId and feedId: provider P1 with the default feed id gives
	 * P1_DefaultFeed.txt.
	 */
	private static final String FEED_STORAGE_FILENAME = "%s_%s.txt";
	private static final String FEED_PUBLISH_DATE_FILENAME = "%s_%s_Publish_Date.txt";
	/**
	 * Name patterns filled with the item id, plus the extension for content; getIdFromFileInfoName
	 * recovers the id as the text between the first underscore and the last dot.
	 */
	private static final String ADI_NAME = "ADI_%s.xml";
	private static final String TTV_NAME = "TTV_%s.xml";
	private static final String VIDEO_NAME = "video_%s.%s";
	private static final String POSTER_NAME = "poster_%s.%s";
	private static final String COMMA = ",";
	/**
	 * Appended to blob download directories in place of File.separator.
	 */
	private static final String CLOUD_DELIMITOR = "/";

	private static final String DEFAULT_FEED_ID = "DefaultFeed";
	/**
	 * Used when the configured batch size is zero or negative.
	 */
	private static final int DEFAULT_BATCH_SIZE = 1000;
	private static final String DEFAULT_VIDEO_SOURCE_DESC = "Original (video)";
	private static final String DEFAULT_VIDEO_EXTENSION = "mxf";
	private static final String DEFAULT_IMAGE_EXTENSION = "jpg";
	private static final String JSON_FORMAT = "json";

	private String logPrefix;
	/**
	 * Feed location taken from the directory entry name; the XML reader gets it as-is and the JSON
	 * path appends its paging query to it.
	 */
	private String path;
	private String providerId;
	private String feedId;
	private String downloadDir;
	private String persitenceFileName;
	private String publishDateFileName;
	/**
	 * Maximum number of new items handled per run; only items accepted by the manager's add()
	 * count toward it.
	 */
	private int batchSize;
	private String[] tags;
	private String videoSourceDesc;
	private String videoExtension;
	private String imageExtension;
	private String rssFeedFormat;
	private String ingestFormat;
	/**
	 * When true, no content FileInfos are produced and the ADI refers to the remote video and
	 * thumbnail URLs instead of local file names.
	 */
	private boolean skipContentDownload;
	private boolean skipProcessorNotification;
	/**
	 * Number of trailing JSON items to re-read once the stored offset has reached the feed's
	 * total; zero or less turns this off.
	 */
	private int rssFeedRefetchCount;

	//Http Client Config
	private static final int RETRY_TIMES = 3;
	private static final int RETRY_INTERVAL = 5;
	/**
	 * HTTP statuses that trigger a retry, in addition to any exception.
	 */
	private static final List<Integer> RETRY_ERROR = Arrays.asList(500, 503, 504);
	private static final int CONNECTION_TIMEOUT_MS = 60000;
	private static final int SOCKET_TIMEOUT_MS = 60000;
	/**
	 * Shared by every instance; built lazily in getHttpClient and replaceable through
	 * setHttpClientForTest.
	 */
	private static CommonHttpClient httpClient = null;

	public RssFeedMonitor(DirectoryEntry directoryEntry, Processor processor) {
		this(DEFAULT_FEED_STORAGE_PATH, directoryEntry, processor);
	}

	/**
	 * A missing providerId or downloadDir throws WatchfolderProcessingException and aborts
	 * construction, while an empty feed id, batch size, source description or extension falls back
	 * to its default.
	 */
	public RssFeedMonitor(String feedStoragePath, DirectoryEntry directoryEntry, Processor processor){
		super(new HashSet<>(Arrays.asList(new WPFileFilter())), processor);
		this.path = directoryEntry.getName();
		this.providerId = validateProviderId(directoryEntry.getProviderId());
		this.downloadDir = validateDownloadDir(directoryEntry.getDownloadDir());
		this.feedId = getFeedId(directoryEntry.getRssFeedId());
		this.logPrefix = String.format(" (feedId=%s) ", feedId);
		this.batchSize = getBatchSize(directoryEntry.getRssFeedBatchSize());
		// Example: storage path /opt/sysavio/cms/watchfolder/rss, provider P1 and feed DefaultFeed
		// give /opt/sysavio/cms/watchfolder/rss/P1_DefaultFeed.txt.
		this.persitenceFileName = feedStoragePath + File.separator + String.format(FEED_STORAGE_FILENAME, providerId, feedId);
		this.publishDateFileName = feedStoragePath + File.separator + String.format(FEED_PUBLISH_DATE_FILENAME, providerId, feedId);
		this.tags = CommonUtils.toArray(directoryEntry.getAdiTags(), COMMA);
		this.videoSourceDesc = getVideoSourceDesc(directoryEntry.getRssFeedVideoSourceDesc());
		this.videoExtension = getVideoExtension(directoryEntry.getRssFeedVideoExtension());
		this.imageExtension = getImageExtension(directoryEntry.getRssFeedImageExtension());
		this.rssFeedFormat = directoryEntry.getRssFeedFormat();
		this.ingestFormat = directoryEntry.getIngestFormat();
		this.skipContentDownload = directoryEntry.skipContentDownload();
		this.skipProcessorNotification = directoryEntry.skipProcessorNotification();
		this.rssFeedRefetchCount = directoryEntry.getRssFeedRefetchCount();

		// TTV output is kept only when processor notification is skipped; otherwise the format is
		// forced to ADI, which is what processRssFeedItem builds for any non-TTV format.
		if (ingestFormat.equals("TTV") && !skipProcessorNotification) {
			logger.error(logPrefix + "Invalid monitor configuration, TTV ingest format not supported via the workflow messaging queue; 'ADI' ingest format will be used.");
			ingestFormat = "ADI";
		}
		logger.info(logPrefix + "RssFeedMonitor created with persistence folder = " + feedStoragePath + " and download folder = " + downloadDir);
	}

	@Override
	protected String getPathForLog() {
		return path;
	}

	@Override
	protected Map<String, FileInfo> getFiles() {
		return null;
	}

	@Override
	public void run(){
		// Any format value other than json, compared case-insensitively, including null, selects
		// the XML path.
		if (rssFeedFormat != null && rssFeedFormat.equalsIgnoreCase(JSON_FORMAT)) {
			runJson();
		} else {
			runXml();
		}
	}

	public void runXml(){
		try {
			RssFeedItemManager rssFeedItemManager = new RssFeedItemManager(persitenceFileName, publishDateFileName);
			// Items published at or before this stored watermark are skipped.
			long latestPublishDateInMs = rssFeedItemManager.readLatestPublishDate();
			RssFeedReader rssFeedReader = new RssFeedXmlReader(videoSourceDesc);
			RssFeed rssFeed = rssFeedReader.readFeed(path);
			List<RssFeedItem> items = rssFeed.getItems();
			List<FileInfo> fileInfos = new ArrayList<FileInfo>();
			int proceedItemCount = 0;
			int failureItemCount = 0;
			long currentLatestPublishDate = 0;
			boolean batchCountReached = false;

			for (RssFeedItem item : items) {
				if (proceedItemCount >= batchSize) {
					logger.info(logPrefix + "Will stop processing RSS feed item for now as we have reached the batch size per execution size =" + batchSize);
					batchCountReached = true;
					break;
				}
				String id = item.getId();
				long publishDateInMs = item.getPubDateMs();
				// Skipped items do not count toward the batch; the running maximum below covers
				// every newer item, including ones whose add() returns false.
				if (publishDateInMs <= latestPublishDateInMs) continue;

				//keep track of the latest publish date for this execution
				currentLatestPublishDate = (currentLatestPublishDate < publishDateInMs) ? publishDateInMs : currentLatestPublishDate;

				//process the item only if it could be added to the local persistence storage
				if (rssFeedItemManager.add(id, publishDateInMs)) {
					proceedItemCount++; //tracks how many new items are handled. skipped items are not counted in here

					//Note: we will process the content of an item only after persisting the item info
					FileInfo videoFileInfo = processRssFeedContent(item, VIDEO_NAME, item.getVideoUrl(), videoExtension);
					FileInfo posterFileInfo = processRssFeedContent(item, POSTER_NAME, item.getThumbnailUrl(), imageExtension);
					FileInfo adiFileInfo = processRssFeedItem(item);

					// A null metadata file means the item could not be packaged, so its id is
					// removed from the manager and counted as a failure, and any content FileInfos
					// built for it are dropped.
					if (adiFileInfo != null) {
						fileInfos.add(adiFileInfo);
						if (videoFileInfo != null) fileInfos.add(videoFileInfo);
						if (posterFileInfo != null) fileInfos.add(posterFileInfo);
					} else {
						//let's not loose this item
						rssFeedItemManager.remove(id);
						failureItemCount++;
					}
				}
			}

			// pass the files to the processors for processing
			getFfProcessorsMap().values().forEach(p -> p.get(0).addCreatedFiles(new HashSet<FileInfo>(fileInfos)));

			// notify the processors and wait for a reply
			List<Future<FileInfo>> futures = notifyProcessors();
			// Blocks until every processor future completes; an interrupt propagates to the catch
			// below, which ends the run before save is reached.
			List<FileInfo> postFileInfos = postNotifyProcessors(futures);
			failureItemCount += detectFailures (fileInfos, postFileInfos, rssFeedItemManager);

			//let's update our persisted latest publish date file
			if (failureItemCount == 0 && batchCountReached == false && latestPublishDateInMs < currentLatestPublishDate) {
				latestPublishDateInMs = currentLatestPublishDate;
				rssFeedItemManager.writeLatestPublishDate(latestPublishDateInMs);
			}

			if (failureItemCount > 0) {
				logger.warn(logPrefix + failureItemCount + " failures detected while processing " + proceedItemCount + " items during this execution");
			} else if (proceedItemCount > 0) {
				logger.info(logPrefix + proceedItemCount + " items successfully processed during this execution");
			}

			rssFeedItemManager.save(latestPublishDateInMs);
		} catch (Exception t) {
			logger.error(logPrefix + "Throwable caught in run()", t);
		}
	}

	/**
	 * Pages through the JSON feed 100 items at a time, sorted ascending by c_ts_updated_l,
	 * starting at the stored offset, until the batch limit is hit, a page has failures, or the
	 * offset reaches the feed's total count.
	 */
	public void runJson(){
		try {
			RssFeedItemManager rssFeedItemManager = new RssFeedItemManager(persitenceFileName, publishDateFileName);
			long latestPublishDateInMs = rssFeedItemManager.readLatestPublishDate();
			int startCount = rssFeedItemManager.readPagingItemCount();
			RssFeedReader rssFeedReader = new RssFeedJsonReader(getHttpClient());
			RssFeed rssFeed = rssFeedReader.readFeed(path + "?sort=c_ts_updated_l+asc&count=100&start=" + startCount);
			List<RssFeedItem> items = rssFeed.getItems();

			// Rewinds when the offset has passed the end. Example: total 250, stored offset 250,
			// refetch count 20 gives start 230, so the last 20 items pass through the date and add
			// checks again.
			if (startCount >= rssFeed.getTotalItemCount() && rssFeedRefetchCount > 0) {
				startCount = Math.max(0, rssFeed.getTotalItemCount() - rssFeedRefetchCount);
				rssFeed = rssFeedReader.readFeed(path + "?sort=c_ts_updated_l+asc&count=100&start=" + startCount);
				items = rssFeed.getItems();
			}
			logger.debug(logPrefix + "runJson(startCount=" + startCount + ") found " + items.size() + " rssItems out of a total of " + rssFeed.getTotalItemCount());

			int totalProceedItemCount = 0;
			while (items.size() > 0) {
				List<FileInfo> fileInfos = new ArrayList<FileInfo>();
				int proceedItemCount = 0;
				int proceedPageItemCount = 0;
				int failureItemCount = 0;
				long currentLatestPublishDate = 0;
				boolean batchCountReached = false;

				for (RssFeedItem item : items) {
					// The limit applies across all pages of this run, so a run can stop partway
					// through a page.
					if (totalProceedItemCount >= batchSize) {
						logger.info(logPrefix + "Will stop processing RSS feed item for now as we have reached the batch size per execution size =" + batchSize);
						batchCountReached = true;
						break;
					}
					// Counted before the date check, so skipped items also advance the offset; the
					// offset tracks feed positions visited, not items handled.
					proceedPageItemCount++;
					String id = item.getId();
					long publishDateInMs = item.getPubDateMs();
					// The watermark may already have been raised by an earlier page of this same
					// run.
					if (publishDateInMs <= latestPublishDateInMs) continue;

					//keep track of the latest publish date for this execution
					currentLatestPublishDate = (currentLatestPublishDate < publishDateInMs) ? publishDateInMs : currentLatestPublishDate;

					//process the item only if it could be added to the local persistence storage
					if (rssFeedItemManager.add(id, publishDateInMs)) {
						proceedItemCount++; //tracks how many new items are handled. skipped items are not counted in here
						totalProceedItemCount++; //this is used to track the total number of new items processed for this execution

						//Note: we will process the content of an item only after persisting the item info
						FileInfo videoFileInfo = processRssFeedContent(item, VIDEO_NAME, item.getVideoUrl(), videoExtension);
						FileInfo posterFileInfo = processRssFeedContent(item, POSTER_NAME, item.getThumbnailUrl(), imageExtension);
						FileInfo adiFileInfo = processRssFeedItem(item);

						// Same handling as runXml: a null metadata file removes the id and counts
						// a failure.
						if (adiFileInfo != null) {
							fileInfos.add(adiFileInfo);
							if (videoFileInfo != null) fileInfos.add(videoFileInfo);
							if (posterFileInfo != null) fileInfos.add(posterFileInfo);
						} else {
							//let's not loose this item
							rssFeedItemManager.remove(id);
							failureItemCount++;
						}
					}
				}

				// pass the files to the processors for processing
				getFfProcessorsMap().values().forEach(p -> p.get(0).addCreatedFiles(new HashSet<FileInfo>(fileInfos)));

				// notify the processors and wait for a reply
				List<Future<FileInfo>> futures = notifyProcessors();
				// Waits for the processors after every page, so each page is fully handled before
				// the offset is committed.
				List<FileInfo> postFileInfos = postNotifyProcessors(futures);
				failureItemCount += detectFailures (fileInfos, postFileInfos, rssFeedItemManager);

				//let's update our persisted latest publish date file. Note that we'll not commit this progress if there were 1 or more failed items.
				if (failureItemCount == 0) {
					startCount += proceedPageItemCount;
					if (currentLatestPublishDate > latestPublishDateInMs) latestPublishDateInMs = currentLatestPublishDate;
					rssFeedItemManager.writeLatestPublishDate(latestPublishDateInMs, startCount);
				}

				if (failureItemCount > 0) {
					logger.warn(logPrefix + failureItemCount + " failures detected while processing " + proceedItemCount + " items during this iteration");
				} else if (proceedItemCount > 0) {
					logger.info(logPrefix + proceedItemCount + " items successfully processed during this iteration");
				}

				rssFeedItemManager.save(latestPublishDateInMs);

				// Clearing the list ends the while loop; after a failure the offset is left
				// unchanged, so the next run starts from this same page.
				if (batchCountReached || failureItemCount > 0) {
					//we've reach our process item limit or we encountered one or more error, let's obey
					items.clear();
				} else {
					// The total is taken from the most recently fetched page.
					if (startCount >= rssFeed.getTotalItemCount()) {
						//we've reach the end of the list
						items.clear();
					} else {
						//refetch another batch
						rssFeed = rssFeedReader.readFeed(path + "?sort=c_ts_updated_l+asc&count=100&start=" + startCount);
						items = rssFeed.getItems();
					}
				}
			}
			if (totalProceedItemCount == 0) logger.debug(logPrefix + "Nothing to process as the RSS feed is not exposing any new items.");

		} catch (Exception t) {
			logger.error(logPrefix + "Throwable caught in run()", t);
		}
	}

	/**
	 * Runs before logPrefix is assigned, so a null or empty id throws before any other field is
	 * set.
	 */
	private String validateProviderId(String providerId) {
		if (providerId == null || providerId.length() <= 0) {
			logger.error(logPrefix + "getProviderId() cannot find any provider id");
			throw new WatchfolderProcessingException("Failed to load a 'messageParameter.providerId' property from the current watchfolder configuration.");
		}
		return providerId;
	}

	private String validateDownloadDir(String downloadDir) {
		if (downloadDir == null || downloadDir.length() <= 0) {
			logger.error(logPrefix + "DownloadDir() cannot find any download directory to locally store ingest files.");
			throw new WatchfolderProcessingException("Failed to load a 'downloadDir' property from the current watchfolder configuration.");
		}
		return downloadDir;
	}

	private String getFeedId(String feedId) {
		if (feedId == null || feedId.length() <= 0) {
			return DEFAULT_FEED_ID;
		}
		return feedId;
	}

	private String getVideoSourceDesc(String videoSourceDesc) {
		if (videoSourceDesc == null || videoSourceDesc.length() <= 0) {
			return DEFAULT_VIDEO_SOURCE_DESC;
		}
		return videoSourceDesc;
	}

	private String getVideoExtension(String videoExtension) {
		if (videoExtension == null || videoExtension.length() <= 0) {
			return DEFAULT_VIDEO_EXTENSION;
		}
		return videoExtension;
	}

	private String getImageExtension(String imageExtension) {
		if (imageExtension == null || imageExtension.length() <= 0) {
			return DEFAULT_IMAGE_EXTENSION;
		}
		return imageExtension;
	}

	/**
	 * A zero or negative configured size falls back to 1000.
	 */
	private int getBatchSize(int batchSize) {
		if (batchSize <= 0) {
			logger.warn(logPrefix + "Using default batch size value " + DEFAULT_BATCH_SIZE);
			return DEFAULT_BATCH_SIZE;
		}
		return batchSize;
	}

	/**
	 * Writes the item's metadata file into the download directory and returns its FileInfo; any
	 * exception is logged and null is returned, which callers treat as a failed item.
	 */
	private FileInfo processRssFeedItem(RssFeedItem item){
		try {
			// The TTV file is named TTV_<id>.xml, and its FileInfo size is the body's character
			// count.
			if (ingestFormat.equals("TTV")) {
				String ttvFileName = String.format(TTV_NAME, item.getId());
				String ttvFilePath = getDownloadPath() + ttvFileName;
				String ttvBody = CmsTitleConverter.toXmlString(item, providerId);
				ProcessUtil.newInstance().createFile(ttvFilePath, ttvBody);
				return new FileInfo(ttvFileName, ttvBody.length(), item.getPubDateMs(), ttvFilePath, FileInfo.FileType.FILE);
			}

			//Default is AdiBuilder
			String adiFileName = String.format(ADI_NAME, item.getId());
			// With skipContentDownload the ADI references the remote URLs directly; otherwise it
			// names the local files video_<id>.<ext> and poster_<id>.<ext>, matching the names
			// processRssFeedContent gives the content FileInfos.
			String videoFileName = skipContentDownload ? item.getVideoUrl() : String.format(VIDEO_NAME, item.getId(), videoExtension);
			String posterFileName = skipContentDownload ? item.getThumbnailUrl() : String.format(POSTER_NAME, item.getId(), imageExtension);
			String adiFilePath = getDownloadPath() + adiFileName;
			// A missing URL leaves the matching ADI reference null in either mode.
			String videoFilePath = (item.getVideoUrl() != null) ? videoFileName : null;
			String posterFilePath = (item.getThumbnailUrl() != null) ? posterFileName : null;
			AdiBuilder builder = new AdiBuilder(item, providerId);
			builder.setVideoFileName(videoFilePath);
			builder.setPosterFileName(posterFilePath);
			builder.setTags(tags);
			// The recorded size is the value persistAdi returns.
			int size = builder.persistAdi(adiFilePath);
			return new FileInfo(adiFileName, size, item.getPubDateMs(), adiFilePath, FileInfo.FileType.FILE);
		} catch (Exception t) {
			logger.error(logPrefix + "Unable to process RSS feed item " + item.toString(), t);
		}
		return null;
	}

	/**
	 * Returns null when downloads are skipped or the URL is absent, so that content gets no
	 * FileInfo of its own.
	 */
	private FileInfo processRssFeedContent(RssFeedItem item, String nameFormatter, String contentUrl, String extension){
		try {
			if (skipContentDownload) {
				return null;
			}
			String contentFileName = String.format(nameFormatter, item.getId(), extension);
			// The FileInfo's absolute path is the remote URL, its size is 0 and its type is OTHER;
			// the name, such as video_abc.mxf, is the same one written into the ADI.
			return (contentUrl != null) ? new FileInfo(contentFileName, 0, item.getPubDateMs(), contentUrl, FileInfo.FileType.OTHER) : null;
		} catch (Exception t) {
			logger.error(logPrefix + "Unable to process RSS feed content " + item.toString(), t);
		}
		return null;
	}

	/**
	 * Collects results in future order and drops null results, so the returned list can be shorter
	 * than the number of files submitted.
	 */
	private List<FileInfo> postNotifyProcessors(List<Future<FileInfo>> futures) throws InterruptedException {
		// collect the results returned by the processors
		List<FileInfo> fileInfos = new ArrayList<FileInfo>();
		for (Future<FileInfo> future : futures) {
			FileInfo fileInfo = null;
			try {
				fileInfo = future.get();
			} catch (InterruptedException e) {
				logger.error(logPrefix + "InterruptedException while getting a process result", e);
				// Rethrown so the whole run stops rather than treating the remaining futures as
				// failures.
				throw e;
			} catch (ExecutionException e) {
				// The result is treated as missing, which detectFailures then reports if fewer
				// results than submitted files came back.
				logger.error(logPrefix + "ExecutionException while getting a process result", e);
			}
			if (fileInfo != null){
				fileInfos.add(fileInfo);
			}
		}
		return fileInfos;
	}

	/**
	 * Counts failures per file, not per item, so one item whose ADI, video and poster all fail
	 * adds 3 to the count.
	 */
	private int detectFailures (List<FileInfo> fileInfos, List<FileInfo> postFileInfos, RssFeedItemManager rssFeedItemManager){
		int failureCount = 0;
		for (FileInfo fileInfo : postFileInfos){
			// Each failed result removes its item's id, derived from the file name, from the
			// manager.
			if (fileInfo.hasFailed()) {
				logger.error(logPrefix + "Failure detected during processing of FileInfo name " + fileInfo.getName() + " with path " + fileInfo.getAbsolutePath());
				rssFeedItemManager.remove(getIdFromFileInfoName(fileInfo.getName()));
				failureCount++;
			}
		}
		// The missing-result check runs only when fewer results came back than files were
		// submitted, and matches them by name.
		if (fileInfos.size() > postFileInfos.size()) {
			List<String> names = Arrays.asList(postFileInfos.stream().map(fi -> fi.getName()).toArray(String[]::new));
			for (FileInfo fileInfo : fileInfos) {
				if (!names.contains(fileInfo.getName())){
					logger.error(logPrefix + "Fail to get process handling result for FileInfo name " + fileInfo.getName() + " with path " + fileInfo.getAbsolutePath());
					rssFeedItemManager.remove(getIdFromFileInfoName(fileInfo.getName()));
					failureCount++;
				}
			}
		}
		return failureCount;
	}

	/**
	 * Returns the text between the first underscore and the last dot: ADI_abc.xml gives abc, and
	 * video_a_b.mxf gives a_b. A name without an underscore starts at index 0, and a name without
	 * a dot makes substring throw.
	 */
	protected static String getIdFromFileInfoName(String fileName){
		int firstUnderscoreIndex = fileName.indexOf("_");
		int lastDotIndex = fileName.lastIndexOf(".");
		return fileName.substring(firstUnderscoreIndex + 1, lastDotIndex);
	}

	public String getDownloadPath() {
		// Example: /data/dl on a Unix host gives /data/dl/; a blob directory always gets a forward
		// slash.
		return downloadDir + (BlobContentUtility.isBlob(downloadDir) ? CLOUD_DELIMITOR : File.separator);
	}

	/**
	 * Synchronized so that concurrent first calls build a single client. It retries up to 3 times
	 * on any exception or on status 500, 503 or 504, with 60-second connection and socket
	 * timeouts.
	 */
	protected static synchronized CommonHttpClient getHttpClient() {
		if(httpClient == null) {
			SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy(RETRY_TIMES, RETRY_INTERVAL, new Class[] { Exception.class });
			retryPolicy.setRetryOnHttpStatus(RETRY_ERROR);

			httpClient = new CommonHttpClient.CommonHttpClientBuilder()
					.connectionTimeOut(CONNECTION_TIMEOUT_MS)
					.socketTimeOut(SOCKET_TIMEOUT_MS)
					.retryPolicy(retryPolicy)
					.build();
		}
		return httpClient;
	}

	/**
	 * Replaces the client shared by every instance without taking the lock used by getHttpClient.
	 */
	protected static void setHttpClientForTest(CommonHttpClient client){
		httpClient = client;
	}
}
