/*
 * Names the keys of the export input map read by the exporters, plus the enum stored under the
 * target-filesystem key.
 */
package com.sysavio.watchpoint.studio.external.wpexport;

public final class ExporterInputAttributes {

  public static final String EXPORT_FILE_PATH = "exportFilePath";

  public static final String EXPORT_FOLDER_PATH = "exportFolderPath";

  public static final String PLUGIN_JAR_FILE_PATHS = "jarFilePathList";

  public static final String PLUGIN_CLASSES_FILE_PATHS = "classFilePathList";

  public static final String PLUGIN_RESOURCE_FILE_PATHS = "resourceFilePathList";
  
  /* null safe (meaning null defaults to the LOCAL filesystem) */
  public static final String TARGET_FILESYSTEM = "targetFilesystem";
  
  /**
   * Exporters test only for ECLIPSE_WORKSPACE, so null and LOCAL_FILESYSTEM both take the
   * local-filesystem path.
   */
  public enum TargetFilesystem {LOCAL_FILESYSTEM, ECLIPSE_WORKSPACE};

  private ExporterInputAttributes() {}

}
