/*
 * Builds, schedules and rebuilds one DirectoryMonitor per configured directory, as a single shared
 * instance. initialize runs once. It loads the properties and plugin jars, reads the configuration
 * into processors and monitors, and starts one Timer per distinct directory that got a monitor. It
 * then registers folder watchers that react to configuration changes and starts a per-minute file
 * count metric. A reload stops timers and monitors, shuts processors down, closes the cached FTP
 * and SFTP wrappers and repeats the build; shutdown stops watchers and metric first, then tears
 * down the same way.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.mirovio.neptune.common.util.BlobContentUtility;
import com.sysavio.neptune.file.FolderMonitor;
import com.sysavio.neptune.file.Watcher;
import com.sysavio.watchpoint.watchfolder.exception.ConfigurationException;
import com.sysavio.watchpoint.watchfolder.exception.WatchfolderProcessingException;
import com.sysavio.watchpoint.watchfolder.processes.MobileProcessProperties;
import com.sysavio.watchpoint.watchfolder.processes.NonMobileFilesProcessProperties;
import com.sysavio.watchpoint.watchfolder.util.WatchfolderProperties;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class WatchFolderManager {
	private static final String FTP_URL_PREFIX = "ftp:";
	private static final String SFTP_URL_PREFIX = "sftp:";
	private static final String WATCH_FOLDER_PLUGIN_FOLDER = "/opt/sysavio/cms/plugins/watchfolder/";
	private static final String WATCH_FOLDER_CONF_FOLDER = "/opt/sysavio/cms/conf/watchfolder/";
	private static final String WATCHFOLDER_CONFIG_FILE = "watchfolder.xml";
	private static final String FTP_CONF_FOLDER = "/opt/external_credentials/";
	private static final String EXTERNAL_CONFIGURATION_FOLDER = "/opt/external_configurations/";

	private static final String GAM_CONF_FILE = "gam.properties";
	private static final String FTP_CONF_FILE = "watchfolder-ftpconfiguration.txt";
	private static final String FTP_SETTINGS_FILE = "watchfolder-ftpsettings.properties";
	private static final String WATCHFOLDER_PROP_FILE = "watchfolder.properties";
	private static final String MOBILEPROCESS_PROP_FILE = "mobileProcess.properties";
	private static final String NONMOBILEPROCESS_PROP_FILE = "nonMobileFilesProcess.properties";

	private static final String JAR_SUFFIX = ".jar";

	private static final String GAM_BASE_URL = "https://admanager.google.com";

	private static final Logger logger = Logger.getLogger(WatchFolderManager.class);
	private static final Logger fileMetricLogger = Logger.getLogger("file-metrics");

	private static final WatchFolderManager INSTANCE = new WatchFolderManager();
	/**
	 * Keyed by directory name and read by the file count thread while watcher callbacks clear and
	 * refill it.
	 */
	private final Map<String, DirectoryMonitor> monitors = new ConcurrentHashMap<>();
	/**
	 * Set only after init finishes, so a failed initialize can be retried; the synchronized
	 * initialize keeps two callers from both passing the check.
	 */
	private boolean isInitialized = false;
	private final Set<Timer> timers = new HashSet<Timer>();
	private final List<Processor> processors = new ArrayList<Processor>();
	private FolderMonitor folderMonitor;
	private ScheduledExecutorService fileCountService;

	private WatchFolderManager() {
	}

	public static WatchFolderManager getInstance() {
		return INSTANCE;
	}

	public synchronized void initialize() {
		initializeWatchfolderManager();
	}

	private void initializeWatchfolderManager() {
		if (isInitialized) {
			logger.debug("Do nothing. Manager already initialized");
			return;
		}
		try {
			// Properties load first so a failure stops initialization before any plugin, monitor
			// or watcher starts.
			WatchfolderProperties.getInstance();
		} catch (Exception e) {
			throw new WatchfolderProcessingException("Failed to load WatchFolder properties.", e);
		}

		logger.info("Initializing the WatchfolderManager...");
		init();
		isInitialized = true;
	}

	private void loadConfAndWatchFolder() {
		// A full reload stops timers, drops monitors, shuts processors down and closes every cached FTP
		// and SFTP wrapper before rebuilding from the configuration.
		closeAllTimer();
		// Cleared only after closeAllTimer, which reads this map to cancel every monitor.
		monitors.clear();
		for (Processor processor : processors) {
			processor.shutdown();
		}
		if (!processors.isEmpty()) {
			// shutdown() closed the plugin class loader, which the new processors need again
			Processor.loadCustomProcessJar(WATCH_FOLDER_PLUGIN_FOLDER);
		}
		processors.clear();
		// Closed before the new monitors are built, so each new SFTP monitor gets a fresh wrapper
		// and pool from the emptied cache.
		FTPClientWrapper.clean();
		SFTPClientWrapper.clean();
		WatchfolderConfigurationReader reader = new WatchfolderConfigurationReader();
		WatchfolderConfiguration config = reader.readConfiguration();
		List<DirectoryEntry> directories = config.getDirectories();
		logger.info("monitor directories " + directories.size());

		// Every entry is registered before any timer starts, so a monitor shared by several
		// entries has all their processors before its first run.
		for (DirectoryEntry dir : directories) {
			processDirectoryEntry(dir);
		}
		
		Set<String> startedMonitors = new HashSet<>();
		// several entries may share one directory; start only one timer per directory
		for (DirectoryEntry dir : directories) {
			if(!startedMonitors.contains(dir.getName()) ) {
				// A TimerTask can be scheduled only once; scheduling the same monitor again would
				// throw IllegalStateException.
				startDirectoryMonitors(dir);
				startedMonitors.add(dir.getName());
			}
		}
	}

	private void init() {
		Processor.loadCustomProcessJar(WATCH_FOLDER_PLUGIN_FOLDER);
		loadConfAndWatchFolder();
		// Jar changes reload plugins only; running monitors and processors are kept.
		Watcher processFolderWatcher = new Watcher(WATCH_FOLDER_PLUGIN_FOLDER,
				f -> f.getName().endsWith(JAR_SUFFIX)) {
			@Override
			public void onFolderContentsChanged(Path path) {
				Processor.loadCustomProcessJar(WATCH_FOLDER_PLUGIN_FOLDER);
			}
		};

		Watcher confWatcher = new Watcher(WATCH_FOLDER_CONF_FOLDER,null) {
			@Override
			public void onFileChanged(FolderMonitor.Event event) {
				 // The else-if chain acts only on the first matching name, so an event touching
				 // several files with the configuration file among them triggers just the full
				 // reload.
				 if(isFileChanged(event, WATCHFOLDER_CONFIG_FILE)) {
					 loadConfAndWatchFolder();
				 }else if(isFileChanged(event, FTP_SETTINGS_FILE)) {
						FTPConfigurationManager.getInstance().loadSettingFile();
				 }else if(isFileChanged(event, WATCHFOLDER_PROP_FILE)) {
					 WatchfolderProperties.resetInstance();
				 }else if(isFileChanged(event, MOBILEPROCESS_PROP_FILE)) {
					 MobileProcessProperties.resetInstance();
				 }else if(isFileChanged(event, NONMOBILEPROCESS_PROP_FILE)) {
					 NonMobileFilesProcessProperties.resetInstance();
				 }
			}
		};

		Watcher ftpConfWatcher = new Watcher(FTP_CONF_FOLDER,f -> f.getName().equals(FTP_CONF_FILE)) {
			@Override
			public void onFileChanged(FolderMonitor.Event event) {
				// Credentials reload first, then the whole monitor set is rebuilt.
				FTPConfigurationManager.getInstance().loadConfigurationFile();
				loadConfAndWatchFolder();
			}
		};
		
		Watcher gamConfWatcher = new Watcher(EXTERNAL_CONFIGURATION_FOLDER,f -> f.getName().equals(GAM_CONF_FILE)) {
			@Override
			public void onFileChanged(FolderMonitor.Event event) {
				GAMConfigurationManager.loadConfigurationFile();
			}
		};

		folderMonitor = new FolderMonitor(
				Arrays.asList(processFolderWatcher, confWatcher, ftpConfWatcher, gamConfWatcher));
		folderMonitor.start();

		accumulatedFileCount();
	}

	/**
	 * Only file names are compared, and a match in the modified, created or deleted list counts,
	 * so deleting a file triggers the same action as editing it.
	 */
	private boolean isFileChanged(FolderMonitor.Event event, String fileName) {
		List<File> modifiedFiles = event.getModifiedFiles();

		for (File f : modifiedFiles) {
			if (fileName.equals(f.getName())) {
				return true;
			}
		}
		
		List<File> createdFiles = event.getCreatedFiles();
		for (File f : createdFiles) {
			if (fileName.equals(f.getName())) {
				return true;
			}
		}
		
		List<File> deletedFiles = event.getDeletedFiles();
		for (File f : deletedFiles) {
			if (fileName.equals(f.getName())) {
				return true;
			}
		}

		return false;
	}
	
	private void accumulatedFileCount() {
		fileCountService = Executors.newSingleThreadScheduledExecutor();
		// First run at once, then every minute; the single-thread scheduler never overlaps runs.
		fileCountService.scheduleAtFixedRate(() -> {
			long totalCount = 0L;
			for (Map.Entry<String, DirectoryMonitor> monitorEntry : monitors.entrySet()) {
				if(monitorEntry.getValue().getPathForLog().startsWith(GAM_BASE_URL) || monitorEntry.getValue() instanceof RssFeedMonitor) {
					continue; // do not count the GAM and RssFeed directory stats
				}
				long count = 0L;
				try {
					// getFiles does a full listing each time, e.g. a remote ls for an SFTP
					// monitor; if it throws, 0 is logged for that directory and adds nothing to
					// the total.
					count = monitorEntry.getValue().getFiles().size();
					totalCount += count;
				} catch (Exception e) {
					logger.error("get [" + monitorEntry.getKey() + "] file count failed ", e);
				}
				fileMetricLogger.info(String.format("application-metrics AccumulatedFileCount %s %d", monitorEntry.getKey(), count));
			}
			fileMetricLogger.info(String.format("application-metrics AccumulatedTotalFileCount %d", totalCount));
		}, 0, 1, TimeUnit.MINUTES);
	}
	
	private void startDirectoryMonitors(DirectoryEntry dir) {
		DirectoryMonitor monitor = monitors.get(dir.getName());
		// Null when building the monitor failed with ConfigurationException, so no timer starts
		// for it.
		if (monitor != null) {
			Timer timer = new Timer();
			// Frequency is in seconds, e.g. 30 gives 30000 ms, and the first run is immediate.
			// Sequential entries use fixed delay, waiting the full interval after each run ends;
			// others use fixed rate, which keeps start times on schedule.
			if (dir.isSequential()) {
				timer.schedule(monitor, new Date(), TimeUnit.SECONDS.toMillis(dir.getFrequency()));
			} else {
				timer.scheduleAtFixedRate(monitor, new Date(), TimeUnit.SECONDS.toMillis(dir.getFrequency()));
			}
			timers.add(timer);
			logger.info("DirectoryMonitor for dir [" + dir + "] started");
		}
	}
	private void processDirectoryEntry(DirectoryEntry dir) {
		String dirName = dir.getName();
		String fileFilters = dir.getFileFilter();
		Processor processor = createProcessor(dir);
		Set<WPFileFilter> ffSet = new HashSet<>();
		// Filters are comma separated, e.g. "a,b" gives two; StringTokenizer drops empty tokens,
		// so "" or "," leaves none and one default WPFileFilter is used.
		StringTokenizer st = new StringTokenizer(fileFilters, ",");
		if (st.countTokens() > 0) {
			while (st.hasMoreTokens()) {
				String filter = st.nextToken();
				WPFileFilter wpFileFilter = new WPFileFilter(filter);
				ffSet.add(wpFileFilter);
			}
		} else {
			WPFileFilter wpFileFilter = new WPFileFilter();
			ffSet.add(wpFileFilter);
		}

		// The first entry for a name creates the monitor; later entries with that name add their
		// filters and processor through register.
		if (!monitors.containsKey(dirName)) {
			try {
				DirectoryMonitor monitor;
				// Only the ftp and sftp prefixes match case-insensitively; the RSS flag is tested
				// after the GAM prefix and before the blob check, and anything unmatched is local.
				if (dirName.toLowerCase().startsWith(FTP_URL_PREFIX)) {
					monitor = new FTPDirectoryMonitor(dirName, ffSet, processor);
				} else if (dirName.toLowerCase().startsWith(SFTP_URL_PREFIX)) {
					monitor = new SFTPDirectoryMonitor(dirName, ffSet, processor);
				} else if (dirName.startsWith(GAM_BASE_URL)) {
					monitor = new GAMCreativeDirectoryMonitor(dirName, ffSet, processor);
				} else if (dir.isRssFeed()) {
					monitor = new RssFeedMonitor(dir, processor);
				} else if (BlobContentUtility.isBlob(dirName)) {
					monitor = new CloudDirectoryMonitor(dirName, ffSet, processor);
				} else {
					monitor = new LocalDirectoryMonitor(dirName, ffSet, processor);
				}

				monitors.put(dirName, monitor);
			} catch (ConfigurationException e) {
				// The entry gets no monitor, but its processor stays in processors, so reload and
				// shutdown still stop it.
				logger.error(e.getMessage());
			}
		} else {
			DirectoryMonitor monitor = monitors.get(dirName);
			monitor.register(ffSet, processor);
		}
	}

	private Processor createProcessor(DirectoryEntry dir) {
		String processName = dir.getProcessClass();
		String events = dir.getEvents();

		Map<String, String> parameterList = dir.getParameterList();
		Processor processor = new Processor(processName, dir.getNumThreads(), events, parameterList);
		// Each entry gets its own processor, even when its directory repeats.
		processors.add(processor);
		return processor;
	}

	public void shutdown() {
		logger.debug("Shutting down WatchFolder Manager");
		// The configuration watchers and the file count stop first, so no change reloads the monitors.
		if (folderMonitor != null) {
			folderMonitor.stop();
			fileCountService.shutdownNow();
		}
		closeAllTimer();
		Set<DirectoryMonitor> timerTasks = new HashSet<DirectoryMonitor>(monitors.values());
		for (DirectoryMonitor task : timerTasks) {
			task.cancel();
		}

		for (Processor processor : processors) {
			processor.shutdown();
		}
		FTPClientWrapper.clean();
		SFTPClientWrapper.clean();
		logger.debug("WatchFolder Manager is shutdown");
	}

	private void closeAllTimer() {
		// Each monitor is cancelled as a TimerTask, then each Timer; the timers set is emptied for
		// the next build.
		Set<DirectoryMonitor> timerTasks = new HashSet<DirectoryMonitor>(monitors.values());
		for (DirectoryMonitor task : timerTasks) {
			task.cancel();
		}

		for (Timer timer : timers) {
			timer.cancel();
		}
		timers.clear();
	}

}
