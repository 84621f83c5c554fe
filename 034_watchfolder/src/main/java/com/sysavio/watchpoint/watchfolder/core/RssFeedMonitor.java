package com.sysavio.watchpoint.watchfolder.core;

import com.mirovio.neptune.common.util.BlobContentUtility;
import com.sysavio.watchpoint.watchfolder.exception.WatchfolderProcessingException;
import com.sysavio.watchpoint.watchfolder.util.AdiBuilder;
import com.sysavio.watchpoint.watchfolder.util.CommonUtils;
import com.sysavio.watchpoint.watchfolder.util.RssFeed;
import com.sysavio.watchpoint.watchfolder.util.RssFeedItem;
import com.sysavio.watchpoint.watchfolder.util.RssFeedReader;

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
 * 
 * A monitor of RSS feeds to pull out metadata and media
 * 
 * 
 */

public class RssFeedMonitor extends DirectoryMonitor {

	private static final Logger logger = Logger.getLogger(RssFeedMonitor.class);

	private static final String DEFAULT_FEED_STORAGE_PATH = "/opt/sysavio/cms/watchfolder/rss";

	private static final String FEED_STORAGE_FILENAME = "%s_%s.txt";
	private static final String FEED_PUBLISH_DATE_FILENAME = "%s_%s_Publish_Date.txt";
	private static final String ADI_NAME = "ADI_%s.xml";
	private static final String VIDEO_NAME = "video_%s.%s";
	private static final String POSTER_NAME = "poster_%s.%s";
	private static final String COMMA = ",";
	private static final String CLOUD_DELIMITOR = "/";
	private static final String DEFAULT_FEED_ID = "DefaultFeed";
	private static final int    DEFAULT_BATCH_SIZE = 1000;
	private static final String DEFAULT_VIDEO_SOURCE_DESC = "Original (video)";
	private static final String DEFAULT_VIDEO_EXTENSION = "mxf";
	private static final String DEFAULT_IMAGE_EXTENSION = "jpg";
		
	// RSS feed source path
	private String path;
	// provider id defined by client
	private String providerId;
	// feedId for prepending Feed Publish date file; from directory entry, 
	private String feedId;
	// where images and videos are downloaded to; from directory entry
	private String downloadDir;
	// full path to local RSS feed progress persistence file
	private String persitenceFileName;
	// full path to local RSS feed latest publish date persistence file
	private String publishDateFileName;
	// maximum number of distinct RSS item to proceed per run()
	private int batchSize;
	// list of tags to include in the ADI to generate; from directory entry
	private String[] tags;

	private String videoSourceDesc;
	
	private String videoExtension;
	
	private String imageExtension;
	
	public RssFeedMonitor(DirectoryEntry directoryEntry, Processor processor) {
	
		this(DEFAULT_FEED_STORAGE_PATH, directoryEntry, processor);
	
	}

	public RssFeedMonitor(String feedStoragePath, DirectoryEntry directoryEntry, Processor processor) {

		super(new HashSet<WPFileFilter>(Arrays.asList(new WPFileFilter())), processor);
		
		this.path = directoryEntry.getName();

		this.providerId = validateProviderId(directoryEntry.getProviderId());
		
		this.downloadDir = validateDownloadDir(directoryEntry.getDownloadDir());
		
		this.feedId = getFeedId(directoryEntry.getRssFeedId());
		
		this.batchSize = getBatchSize(directoryEntry.getRssFeedBatchSize());
		
		this.persitenceFileName = feedStoragePath + File.separator + String.format(FEED_STORAGE_FILENAME, this.providerId, this.feedId);
		
		this.publishDateFileName = feedStoragePath + File.separator + String.format(FEED_PUBLISH_DATE_FILENAME, this.providerId, this.feedId);
		
		this.tags = CommonUtils.toArray(directoryEntry.getAdiTags(), COMMA);

		this.videoSourceDesc = getVideoSourceDesc(directoryEntry.getRssFeedVideoSourceDesc());
		
		this.videoExtension = getVideoExtension(directoryEntry.getRssFeedVideoExtension());
		
		this.imageExtension = getImageExtension(directoryEntry.getRssFeedImageExtension());
		
		logger.info("RssFeedMonitor created with persistence folder = " + feedStoragePath + " and download folder = " + this.downloadDir);
		
	}

	@Override
	public void run() {

		try {

			RssFeedItemManager rssFeedItemManager = new RssFeedItemManager(this.persitenceFileName, this.publishDateFileName);

			long latestPublishDateInMs = rssFeedItemManager.readLatestPublishDate();

			RssFeedReader rssFeedReader = new RssFeedReader(this.path, this.videoSourceDesc);

			RssFeed rssFeed = rssFeedReader.readFeed();

			List<RssFeedItem> items = rssFeed.getItems();

			List<FileInfo> fileInfos = new ArrayList<FileInfo>();

			int proceedItemCount = 0;

			int failureItemCount = 0;

			long currentLatestPublishDate = 0;

			boolean batchCountReached = false;
			
			for (RssFeedItem item : items) {

				// stop once the batch processing count is reached
				if ( proceedItemCount >= this.batchSize ) {

					logger.warn("Will stop processing RSS feed item for now as we have reached the batch size per execution size =" + this.batchSize);

					batchCountReached = true;

					break;

				}

				String id = item.getId();

				long publishDateInMs = item.getPubDateInMs();

				// skip items not newer than the latest persisted publish date
				if ( !(publishDateInMs > latestPublishDateInMs) ){

					continue;

				}

				currentLatestPublishDate = ( currentLatestPublishDate < publishDateInMs ) ? publishDateInMs : currentLatestPublishDate;

				boolean added = rssFeedItemManager.add(id, publishDateInMs);

				// skip items already recorded in the persistence file
				if ( !added ) {

					continue;

				}

				// write an ADI XML and collect the file infos for the ADI,
				// the optional video file and the optional poster file;
				// a NULL ADI file info indicates an error
				proceedItemCount++;

				FileInfo videoFileInfo = processRssFeedContent(item, VIDEO_NAME, item.getVideoUrl(), this.videoExtension);

				FileInfo posterFileInfo = processRssFeedContent(item, POSTER_NAME, item.getThumbnailUrl(), this.imageExtension);

				FileInfo adiFileInfo = processRssFeedItem(item, this.tags);

				if ( adiFileInfo != null ) {

					fileInfos.add(adiFileInfo);

					if ( videoFileInfo != null ) {

						fileInfos.add(videoFileInfo);

					}

					if ( posterFileInfo != null ) {

						fileInfos.add(posterFileInfo);

					}

				} else {

					// we have already added the item ID into the persistence file so if processing has error
					// we need to remove this so, next time it will run and try to proceed this feed item
					rssFeedItemManager.remove(id);

					failureItemCount++;

				}

			}  // traverse through all items

			// hand the collected files to the first processor of each processor set
			getFfProcessorsMap().values().forEach(p -> p.get(0).addCreatedFiles(new HashSet<FileInfo>(fileInfos)));

			// notify the processors of the created files
			List<Future<FileInfo>> futures = notifyProcessors();

			// block wait to obtain process result
			List<FileInfo> postFileInfos = postNotifyProcessors(futures);

			// count failures reported by the processors or missing results
			failureItemCount += detectFailures(fileInfos, postFileInfos, rssFeedItemManager);

			// update publish date persistence data structure, we do not update it if there is any error blocking processing of the current feed item
			// or remaining (possibly) items in the current batch since next cycle shall pick up from where we left off
			if ( failureItemCount == 0 && batchCountReached == false && latestPublishDateInMs < currentLatestPublishDate  ) {

				latestPublishDateInMs = currentLatestPublishDate;

				rssFeedItemManager.writeLatestPublishDate(latestPublishDateInMs);

			}

			if ( failureItemCount > 0 ) {

				logger.warn(failureItemCount + " failures detected while processing " + proceedItemCount + " items during this execution");

			} else if ( proceedItemCount > 0 ){

				logger.info(proceedItemCount + " items successfully processed during this execution");

			}

			rssFeedItemManager.save(latestPublishDateInMs);

		} catch (Exception t) {

			logger.error("Throwable caught in run()", t);

		}

		return;

	}

	@Override
	protected String getPathForLog() {

		return this.path;

	}

	/**
	 * Overriding the Superclass method as we don't need a File Map for RSS feeds.
	 * Instead of throwing exception out this currently returns NULL and is not used in run()
	 */

	@Override
	protected Map<String, FileInfo> getFiles() {

		return null;

	}

	private String validateProviderId(String providerId) {

		if ( (providerId != null) && (providerId.length() > 0 ) ) {

			return providerId;

		}

		logger.error("getProviderId() cannot find any provider id");

		throw new WatchfolderProcessingException("Failed to load a 'messageParameter.providerId' property from the current watchfolder configuration.");

	}

	
	private String validateDownloadDir(String downloadDir) {

		if ( (downloadDir != null) && (downloadDir.length() > 0 ) ) {

			return downloadDir;

		}

		logger.error("DownloadDir() cannot find any download directory to locally store ingest files.");

		throw new WatchfolderProcessingException("Failed to load a 'downloadDir' property from the current watchfolder configuration.");

	}

	private String getFeedId(String feedId) {

		if ( (feedId != null) && (feedId.length() > 0 ) ) {

			return feedId;

		}

		return DEFAULT_FEED_ID;

	}

	private String getVideoSourceDesc(String videoSourceDesc) {

		if ( (videoSourceDesc != null) && (videoSourceDesc.length() > 0 ) ) {

			return videoSourceDesc;

		}

		return DEFAULT_VIDEO_SOURCE_DESC;

	}


	private String getVideoExtension(String videoExtension) {

		if ( (videoExtension != null) && (videoExtension.length() > 0 ) ) {

			return videoExtension;

		}

		return DEFAULT_VIDEO_EXTENSION;

	}

	private String getImageExtension(String imageExtension) {

		if ( (imageExtension != null) && (imageExtension.length() > 0 ) ) {

			return imageExtension;

		}

		return DEFAULT_IMAGE_EXTENSION;

	}

	private int getBatchSize(int batchSize) {

		if ( batchSize <= 0 ) {

			logger.warn("Using default batch size value " + DEFAULT_BATCH_SIZE);

			return DEFAULT_BATCH_SIZE;

		}

		return batchSize;

	}


	/**
	 * Writes out the ADI for the item, referencing the video and poster
	 * file names when the item has them.
	 *
	 * @param item
	 * 
	 * @param tags
	 * 
	 * @return file info for the ADI file, or null on failure
	 */

	private FileInfo processRssFeedItem(RssFeedItem item, String[] tags) {

		try {

			String adiFileName = String.format(ADI_NAME, item.getId());

			String videoFileName = String.format(VIDEO_NAME, item.getId(), this.videoExtension);

			String posterFileName = String.format(POSTER_NAME, item.getId(), this.imageExtension);

			String adiFilePath = getDownloadPath() + adiFileName;

			String videoFilePath = ((item.getVideoUrl() != null) ? videoFileName : null);

			String posterFilePath = ((item.getThumbnailUrl() != null) ? posterFileName : null);

			AdiBuilder builder = new AdiBuilder(item.getId(), this.providerId);

			builder.setName(item.getTitle());

			builder.setDescription(item.getDescription());

			builder.setVideoFileName(videoFilePath);

			builder.setPosterFileName(posterFilePath);

			builder.setTags(tags);

			int size = builder.persistAdi(adiFilePath);

			return new FileInfo(adiFileName, size, item.getPubDateInMs(), adiFilePath, FileInfo.FileType.FILE);

		} catch (Exception t) {

			logger.error("Unable to process RSS feed item " + item.toString(), t);

			return null;

		}
	}

	// the content is not downloaded here; the remote URL is kept as the path of the file info

	private FileInfo processRssFeedContent(RssFeedItem item, String nameFormatter, String contentUrl, String extension) {

		try {

			String contentFileName = String.format(nameFormatter, item.getId(), extension);

			return ((contentUrl != null) ? new FileInfo(contentFileName, 0, item.getPubDateInMs(), contentUrl, FileInfo.FileType.OTHER) : null);

		} catch (Exception t) {

			logger.error("Unable to process RSS feed content " + item.toString(), t);

			return null;

		}

	}

	private List<FileInfo> postNotifyProcessors(List<Future<FileInfo>> futures) throws InterruptedException {

		List<FileInfo> fileInfos = new ArrayList<FileInfo>();

		for ( Future<FileInfo> future : futures ) {

			FileInfo fileInfo = null;

			try {

				fileInfo = future.get();

			} catch (InterruptedException e) {

				logger.error("InterruptedException while getting a process result", e);

				throw e;

			} catch (ExecutionException e) {

				logger.error("ExecutionException while getting a process result", e);

				// not propagated so the results already obtained are kept

			}

			if ( fileInfo != null ) {

				fileInfos.add(fileInfo);

			}

		}

		return fileInfos;

	}


	private int detectFailures(List<FileInfo> fileInfos, List<FileInfo> postFileInfos, RssFeedItemManager rssFeedItemManager) {

		int failureCount = 0;

		// loop over all collected FileInfo, if any has hasFailed() being true, treat that as a failure and remove the corresponding RSS item from persistence

		for ( FileInfo fileInfo : postFileInfos ) {

			if ( fileInfo.hasFailed() ) {

				logger.error("Failure detected during processing of FileInfo name " + 
						fileInfo.getName() + " with path " + fileInfo.getAbsolutePath());

				rssFeedItemManager.remove(getIdFromFileInfoName(fileInfo.getName()));

				failureCount++;

			}

		}

		//  in case we receive less FileInfo after notifyProcessors() than previously having been passed along,
		//  remove the RSS items related to the missing ones from persistence

		if ( fileInfos.size() > postFileInfos.size() ) {

			List<String> names = Arrays.asList(postFileInfos.stream().map(fi->fi.getName()).toArray(String[]::new));

			for ( FileInfo fileInfo : fileInfos ) {

				if ( !names.contains(fileInfo.getName()) ) {

					logger.error("Fail to get process handling result for FileInfo name " + 
							fileInfo.getName() + " with path " + fileInfo.getAbsolutePath());

					rssFeedItemManager.remove(getIdFromFileInfoName(fileInfo.getName()));

					failureCount++;

				}

			}

		}

		return failureCount;

	}


	/**
	 * 
	 * Extracts the item id from file names of the following patterns:
	 * 
	 * 		ADI_%s.xml
	 * 		video_%s.<extension>
	 * 		poster_%s.<extension>
	 * 
	 * The result is the part between the first underscore and the last dot.
	 *
	 */

	protected static String getIdFromFileInfoName(String fileName) {

		int firstUnderscoreIndex = fileName.indexOf("_");

		int lastDotIndex = fileName.lastIndexOf(".");

		return (fileName.substring(firstUnderscoreIndex+1, lastDotIndex));

	}
	
	public String getDownloadPath() {
		return this.downloadDir + (BlobContentUtility.isBlob(this.downloadDir) ? CLOUD_DELIMITOR : File.separator);
	}

}
