/*
 * Lists the files under one cloud storage path and turns each into a FileInfo, so the polling and
 * change detection inherited from DirectoryMonitor can work on cloud storage. Each timer run calls
 * getFiles, which asks the storage client for the path's listing and builds a map keyed by file
 * name. Size and last-modified time come from the file's property map, and the path is decoded by
 * the same client.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.mirovio.neptune.cloudstorage.client.CompositeCloudStorageClientBuilder;
import com.mirovio.neptune.cloudstorage.client.ICloudFile;
import com.mirovio.neptune.cloudstorage.client.ICloudStorageClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class CloudDirectoryMonitor extends DirectoryMonitor {

  private static final Logger logger = Logger.getLogger(CloudDirectoryMonitor.class);

  String path;

  private final ICloudStorageClient cloudStorageClient;

  public CloudDirectoryMonitor(String path, Set<WPFileFilter> fileFilters, Processor processor) {

    super(fileFilters, processor);

    this.path = path;

    logger.debug("Cloud Directory Monitor constructor called | path: " + path);

    // The client is built once per monitor and reused by every later listing and URL decode.
    cloudStorageClient = new CompositeCloudStorageClientBuilder().buildClient();
  }


  @Override
  protected Map<String, FileInfo> getFiles() {
    logger.debug("Cloud Directory Monitor's getFiles()");
    Map<String, FileInfo> files = new HashMap<>();
    List<ICloudFile> cloudFiles = cloudStorageClient.list(path);
    // An empty listing returns an empty map, so the base class reports every previously seen file
    // as deleted.
    if (cloudFiles.isEmpty()) {
      logger.debug("Directory with path: " + path + " does not exist or there is no file in it");
      return files;
    }
    for (ICloudFile file : cloudFiles) {
      // Files are keyed by name only, so two listed files with the same name keep only the later
      // one.
      files.put(file.getFileName(), getFileInfo(file));
    }
    return files;
  }

  @Override
  protected String getPathForLog() {
    return path;
  }

  /**
   * Long.parseLong throws NumberFormatException if the size or lastModified property is absent or
   * not numeric, which fails the whole getFiles call.
   */
  private FileInfo getFileInfo(ICloudFile file) {
    return new FileInfo(
        file.getFileName(),
        Long.parseLong(file.getFileProperties().get("size")),
        Long.parseLong(file.getFileProperties().get("lastModified")),
        cloudStorageClient.decodeUrl(file.getFilePath()),
        FileInfo.FileType.FILE);
  }


}
