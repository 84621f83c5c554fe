package com.sysavio.watchpoint.studio.external.wpexport;

/** 
 * Final container class for the various input attributes that can be used with
 * one or more WatchPointDTOExporters. Some WatchPointDTOExporter implementations
 * may only work with a subset of these attributes, while unknown ones will be ignored.
 * Also, the meaning of these attributes varies depending on the exporter specified. 
 *
 */
public final class ExporterInputAttributes {

	/**
	 * INPUT ATTRIBUTE -- For <i>WatchPointPluginExporter</i> and its subclasses, this
	 * input attribute takes precedence over EXPORT_FOLDER_PATH, PLUGIN_CLASSES_FILE_PATHS
	 * and PLUGIN_RESOURCE_FILE_PATHS, and exports the plugin into the specified
	 * file.
	 */
	public static final String EXPORT_FILE_PATH = "exportFilePath";

	/**
	 * INPUT ATTRIBUTE -- For <i>WatchPointPluginExporter</i> and its subclasses, this 
	 * input attributes is the path to the folder where the exported plugin
	 * should be written into. This value is required for the exporters listed below:
	 * WatchPointPluginExporter (and subclasses), ExportPackageExporter.
	 */
	public static final String EXPORT_FOLDER_PATH = "exportFolderPath";
	
	/**
	 * INPUT ATTRIBUTE -- For <i>WatchPointPluginExporter</i> and its subclasses, this 
	 * <b>optional</b> input attribute is a boolean value indicating whether the
	 * export destination folder should be cleaned up before the export operation
	 * is initiated. IF this value is omitted, the default is <i>false</i>. 
	 */
	public static final String DELETE_FOLDER_CONTENTS = "deleteFolderContents";

	/**
	 * INPUT ATTRIBUTE -- For <i>WatchPointPluginExporter</i> and its subclasses, this 
	 * <b>optional</b> input attribute provides a list (as <code>String[]</code> of the 
	 * path names of the user-created utility JAR files that need to be packaged 
	 * with the exported plugin. 
	 */
	public static final String PLUGIN_JAR_FILE_PATHS = "jarFilePathList";

	/**
	 * INPUT ATTRIBUTE -- For <i>WatchPointPluginExporter</i> and its subclasses, this 
	 * <b>optional</b> input attribute provides a list (as <code>List</code> of the 
	 * <i>File</i> objects representing the path names of the user-created Java class 
	 * files that need to be packaged with the exported plugin. The .class extension of 
	 * the file names should NOT be included.
	 */
	public static final String PLUGIN_CLASSES_FILE_PATHS = "classFilePathList";

	/**
	 * INPUT ATTRIBUTE -- For <i>WatchPointPluginExporter</i> and its subclasses, this
	 *  <b>optional</b> input attribute provides a list (as <code>String[]</code> of the 
	 *  path names of the user-created non-Java resource files that need to be packaged 
	 *  with the exported plugin.
	 */
	public static final String PLUGIN_RESOURCE_FILE_PATHS = "resourceFilePathList";

	/**
	 * Private constructor for the container class so that it cannot be instantiated.
	 */
	private ExporterInputAttributes() {
		// Do nothing
	}

	
}
