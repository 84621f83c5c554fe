/*
 * Polls a location on a timer and turns successive listings into created, deleted and modified
 * sets for each registered file filter. Subclasses supply getFiles and a log label. Each run lists
 * the files, splits them by filter, compares each filter's slice with the slice saved from the
 * previous run, and hands the three sets to every processor registered for that filter. After all
 * filters are done, every processor is notified, and the new slices replace the saved ones. The
 * saved slices start empty, so the first comparing run reports every existing file as created.
 */
package com.sysavio.watchpoint.watchfolder.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public abstract class DirectoryMonitor extends TimerTask {

  private static final Logger logger = Logger.getLogger(DirectoryMonitor.class);
  private static final Logger fileMetricLogger = Logger.getLogger("file-metrics");

  /**
   * Maps each filter to the processors registered under it; the key set also decides which filters
   * categorize builds slices for.
   */
  private final Map<WPFileFilter, List<Processor>> ffProcessorsMap = new HashMap<>();
  /**
   * Snapshot from the last completed run, keyed by filter and then by file name.
   */
  private Map<WPFileFilter, Map<String, FileInfo>> filesCategorized = new HashMap<>();

  /**
   * While true, a run only records the snapshot without reporting changes; it starts false.
   */
  private boolean firstTime = false;

  protected DirectoryMonitor(Set<WPFileFilter> fileFilters, Processor processor) {

    register(fileFilters, processor);
  }

  public void register(WPFileFilter fileFilter, Processor processor) {
    logger.debug("Directory Monitor's register(WPFileFilter fileFilter, Processor processor)");
    List<Processor> processors;
    // Registering the same processor twice for one filter adds it twice, so it receives each
    // change set twice.
    if (ffProcessorsMap.containsKey(fileFilter)) {
      processors = ffProcessorsMap.get(fileFilter);
    } else {
      processors = new ArrayList<>();
      ffProcessorsMap.put(fileFilter, processors);
    }
    processors.add(processor);
  }

  public void register(Set<WPFileFilter> fileFilters, Processor processor) {
    logger.debug("Directory Monitor's register(Set<WPFileFilter> fileFilters, Processor processor)");
    for (WPFileFilter fileFilter : fileFilters) {
      register(fileFilter, processor);
    }
  }

  /**
   * Works on name sets: with old {a,b} and current {b,c}, deleted is {a}, created is {c} and
   * retained is {b}. Results are added to the caller's sets.
   */
  private void findDifference(
          Map<String, FileInfo> oldFilesMap,
          Map<String, FileInfo> currFilesMap,
          Set<FileInfo> createdFiles,
          Set<FileInfo> deletedFiles,
          Set<FileInfo> modifiedFiles) {
    logger.debug("Directory Monitor's findDifference()");
    Set<String> oldFileNamesCopy = (Set<String>) new HashSet<>(oldFilesMap.keySet()).clone();
    Set<String> currFileNamesCopy = (Set<String>) new HashSet<>(currFilesMap.keySet()).clone();

    // Looking for deleted files
    oldFileNamesCopy.removeAll(currFileNamesCopy);
    Set<String> deletedFileNames = oldFileNamesCopy;

    // Looking for created files;
    oldFileNamesCopy = (Set<String>) new HashSet<>(oldFilesMap.keySet()).clone();
    currFileNamesCopy.removeAll(oldFileNamesCopy);
    Set<String> createdFileNames = currFileNamesCopy;

    //Looking for retained files;
    currFileNamesCopy = (Set<String>) new HashSet<>(currFilesMap.keySet()).clone();
    oldFileNamesCopy.retainAll(currFileNamesCopy);
    Set<String> retainedFileNames = oldFileNamesCopy;

    logger.debug("Deleted File Names: " + deletedFileNames);
    logger.debug("Created File Names: " + createdFileNames);
    logger.debug("Retained File Names: " + retainedFileNames);

    for (String deletedFileName : deletedFileNames) {
      deletedFiles.add(oldFilesMap.get(deletedFileName));
    }

    for (String createdFileName : createdFileNames) {
      createdFiles.add(currFilesMap.get(createdFileName));
    }

    for (String retainedFileName : retainedFileNames) {
      FileInfo oldFile = oldFilesMap.get(retainedFileName);
      FileInfo currFile = currFilesMap.get(retainedFileName);
      // A retained file counts as modified only when FileInfo.compareTo ranks the current entry
      // above the old one.
      if (currFile.compareTo(oldFile) > 0)
        modifiedFiles.add(currFile);
    }
  }

  /**
   * Matches on the map key, which is the file name, not on the FileInfo contents.
   */
  private Map<String, FileInfo> filter(Map<String, FileInfo> files, WPFileFilter fileFilter) {
    logger.debug("Directory Monitor's filter()");
    Map<String, FileInfo> filteredFiles = new HashMap<>();
    for (Map.Entry<String, FileInfo> file : files.entrySet()) {
      if (fileFilter.accept(file.getKey())) {
        filteredFiles.put(file.getKey(), file.getValue());
      }
    }
    return filteredFiles;
  }

  /**
   * A failing processor is logged and skipped, so the rest are still notified; run does not use
   * the returned futures.
   */
  protected List<Future<FileInfo>> notifyProcessors() {
    List<Future<FileInfo>> futures = new ArrayList<>();
    logger.debug("Directory Monitor's notifyProcessors()");
    for (List<Processor> processors : ffProcessorsMap.values()) {
      for (Processor processor : processors) {
        try {
          futures.addAll(processor.notifyProcessor());
        } catch (Exception t) {
          logger.error("Throwable caught while trying to notifyProcessors at the processor: "
              + processor.getProcessClassName(), t);
        }
      }
    }
    return futures;
  }

  /**
   * Builds one slice per registered filter; a file matching several filters appears in each of
   * their slices.
   */
  private Map<WPFileFilter, Map<String, FileInfo>> categorize(Map<String, FileInfo> files) {
    logger.debug("Directory Monitor's categorize()");
    Map<WPFileFilter, Map<String, FileInfo>> filesCategorizedMap = new HashMap<>();
    for (WPFileFilter fileFilter : ffProcessorsMap.keySet()) {
      Map<String, FileInfo> filteredFiles = filter(files, fileFilter);
      filesCategorizedMap.put(fileFilter, filteredFiles);
    }
    return filesCategorizedMap;
  }

  protected abstract Map<String, FileInfo> getFiles() throws IOException;

  // Returns an identifier of the monitored location to be used in logging
  protected abstract String getPathForLog();

  @Override
  public void run() {
    try {

      logger.debug("Directory Monitor's run()");
      if (firstTime) {
        filesCategorized = categorize(getFiles());
        firstTime = false;
      } else {
        Map<String, FileInfo> currFiles = getFiles();
        Map<WPFileFilter, Map<String, FileInfo>> currFilesCategorized = categorize(currFiles);

        // Collects names across all filters, so a file matching two filters is logged as created
        // once.
        Set<String> createdFilesForAllFilter = new HashSet<>(currFiles.size());

        for (Map.Entry<WPFileFilter, List<Processor>> entry : ffProcessorsMap.entrySet()) {

          WPFileFilter fileFilter = entry.getKey();

          logger.debug(fileFilter);
          // A filter that has no saved slice is compared against an empty map, so all of its
          // current files count as created.
          Map<String, FileInfo> oldFilesForFilter = filesCategorized.computeIfAbsent(fileFilter,
                  k -> new HashMap<>());
          Map<String, FileInfo> currFilesForFilter = currFilesCategorized.computeIfAbsent(
                  fileFilter,
                      k -> new HashMap<>());

          Set<FileInfo> createdFiles = new HashSet<>();
          Set<FileInfo> deletedFiles = new HashSet<>();
          Set<FileInfo> modifiedFiles = new HashSet<>();

          findDifference(
                  oldFilesForFilter, currFilesForFilter, createdFiles, deletedFiles, modifiedFiles);

          // collect the names of files created under any filter, for the file metrics
          createdFilesForAllFilter.addAll(createdFiles
                  .stream()
                  .map(FileInfo::getName)
                  .collect(Collectors.toSet()));

          // The same three Set instances go to every processor of this filter.
          addFiles(ffProcessorsMap.get(fileFilter), createdFiles, deletedFiles, modifiedFiles);

        }

        if (!createdFilesForAllFilter.isEmpty()) {
          for (String fileName : createdFilesForAllFilter) {
            fileMetricLogger.info(
                String.format(
                        "application-metrics CreatedFile %s %s", getPathForLog(), fileName));
          }
        }

        // Called only after every filter's changes have been queued.
        notifyProcessors();

        // Reached only when the scan succeeds; if getFiles throws, the old snapshot stays, and the
        // next run compares against it.
        filesCategorized = currFilesCategorized;
      }
    } catch (Exception t) {
      logger.error("Throwable caught in timer run()", t);
    }
  }

  public Map<WPFileFilter, List<Processor>> getFfProcessorsMap() {
    return ffProcessorsMap;
  }

  private void addFiles(
          List<Processor> processors,
          Set<FileInfo> createdFiles,
          Set<FileInfo> deletedFiles,
          Set<FileInfo> modifiedFiles) {
    logger.debug("Directory Monitor's addFiles()");
    for (Processor processor : processors) {
      processor.addCreatedFiles(createdFiles);
      processor.addDeletedFiles(deletedFiles);
      processor.addModifiedFiles(modifiedFiles);
    }
  }

}
