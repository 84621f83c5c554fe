package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.IWatchPointDTOExporter;
import com.sysavio.watchpoint.studio.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This class is the base class for all WatchPoint Plugin exporters. Implements the IWatchPointDTOExporter interface.
 */
public abstract class WatchPointPluginExporter<T extends IWatchPointDTO> implements
        IWatchPointDTOExporter<T> {

    /**
     * Logging class variable.
     */
    private static final Logger logger = Logger.getLogger(WatchPointPluginExporter.class);

    /**
     * WatchPoint Plugins use "plugin.xml" as the primary XML configuration file.
     */
    private static final String PLUGIN_FILE_NAME = "plugin.xml";

    /**
     * Constant exception message - convenience.
     */
    protected static final String GENERIC_EXCEPTION_MESSAGE = "Ensure that the export folder is accessible.";

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Object> export(T exportable, Map<String, Object> exportInputs)
            throws ExportFailureException {
        // The steps run in a fixed order: the folder must be prepared (and emptied) before files
        // are copied into it, the document must exist before dependencies, libraries and
        // extensions are added, and plugin.xml is written last so it only appears once every copy
        // has succeeded.
        try {

            File targetFolder = getPluginFolder(exportable, exportInputs);
            Document document = buildPluginDocument(exportable, exportInputs);
            addPluginDependencies(exportable, exportInputs, document, targetFolder);
            handleRuntimeLibraries(exportable, exportInputs, document, targetFolder);
            addPluginPointsAndExtensions(exportable, exportInputs, document, targetFolder);
            writePluginDocument(exportable, exportInputs, document, targetFolder);

        } catch (ExportFailureException efe) {
            // Rethrown unchanged so the specific message built by a step is not wrapped in the
            // generic one below.
            throw efe;
        } catch (Exception ex) {
            String msg = "Failed to export the WatchPoint Plugin.";
            throw new ExportFailureException(msg, ex);
        }
        // The returned map is always empty; this exporter produces files on disk rather than
        // output values.
        return new HashMap<String, Object>();
    }

    /**
     * This method acquires the export target folder as passed in the export inputs for the properties: exportFolderPath and deleteFolderContents. The
     * folder is created if missing, and it is verified to be a folder that is empty (its contents are deleted first when deleteFolderContents is set).
     * 
     * @param exportable The exportable to export.
     * @param inputs The inputs passed to the overall plugin export algorithm.
     * @return The plugin folder to export to
     * @throws ExportFailureException If the plugin folder cannot be acquired/exported to
     */
    protected File getPluginFolder(T exportable, Map<String, Object> inputs)
            throws ExportFailureException {

        String folderPath = (String) inputs.get("exportFolderPath");
        if (folderPath == null) {
            String msg =
                    "No Output Folder provided for export of WatchPoint Plugin, property: exportFolderPath must be assigned with the value of an existing folder path"
                            + "in the export inputs when exporting a WatchPoint plugin.";
            throw new ExportFailureException(msg);
        }
        File pluginFolder = new File(folderPath);
        // Kept as an absolute path only so error messages show the full location.
        folderPath = pluginFolder.getAbsolutePath();
        if (!pluginFolder.exists()) {
            // The result of mkdirs is not checked here; a failed creation is caught by the
            // isDirectory test that follows.
            pluginFolder.mkdirs();
        }
        if (!pluginFolder.isDirectory()) {
            String msg =
                    "The specified output folder for export of WatchPoint Plugin is not a folder: "
                            + folderPath;
            throw new ExportFailureException(msg);
        }
        // list() returns null on an I/O error, which is treated the same as an empty folder.
        String[] contents = pluginFolder.list();
        if (contents != null && contents.length > 0) {
            Object value = inputs.get("deleteFolderContents");
            // A missing deleteFolderContents entry means false; a non-Boolean value fails with a
            // ClassCastException, which export wraps in the generic failure.
            boolean deleteFlag = value != null ? (Boolean) value : false;
            if (deleteFlag) {
                if (!FileUtil.deleteFolderContents(pluginFolder, true)) {
                    String msg =
                            "Failed to delete the contents of the specified output folder for export of WatchPoint Plugin: "
                                    + folderPath + ". " + GENERIC_EXCEPTION_MESSAGE;
                    throw new ExportFailureException(msg);
                }
            } else {
                // Refusing a non-empty folder keeps stale files from an earlier export out of the
                // new plugin.
                String msg =
                        "The specified output folder for export of WatchPoint Plugin is not empty, delete the contents of this folder before exporting: "
                                + folderPath;
                throw new ExportFailureException(msg);
            }
        }

        return pluginFolder;
    }

    /**
     * This method builds the initial plugin document for exporting the watchpoint DTO.
     * 
     * @param exportable The watchpoint DTO to export into a plugin document.
     * @param inputs The inputs for the export of this WatchPoint DTO.
     * @return A reference to the initial plugin.xml document for the exportable DTO.
     * @throws ExportFailureException If the plugin.xml document cannot be built for the DTO.
     */
    protected Document buildPluginDocument(T exportable, Map<String, Object> inputs)
            throws ExportFailureException {

        String pluginId = getPluginId(exportable, inputs);
        String version = getPluginVersion(exportable, inputs);
        Document document = null;
        try {
            document = JPFExportUtil.createPluginDocument(pluginId, version);
        } catch (ParserConfigurationException ex) {
            String msg = "Export failed, unable to build the plugin XML document.";
            throw new ExportFailureException(msg, ex);
        }
        return document;
    }

    /**
     * This method builds and adds the plugin dependencies to the initial plugin document. Every studio plugin must be dependent on
     * <code>com.sysavio.workflow</code> and by default this method adds this dependency. Sub-classes should add as necessary.
     * 
     * @param exportable The watchpoint DTO to export into a plugin document.
     * @param inputs The inputs for the export of this WatchPoint DTO.
     * @param pluginDocument The initial plugin document to export this watchpoint DTO into.
     * @param pluginRootFolder The root location to export the plugin into.
     */
    protected void addPluginDependencies(T exportable, Map<String, Object> inputs,
            Document pluginDocument, File pluginRootFolder) {

        // Every exported plugin gets this dependency; subclasses that override should call this
        // method to keep it.
        JPFExportUtil.addPluginDependency(pluginDocument, "com.sysavio.workflow");
    }

    /**
     * This method adds compile-time and run-time libraries of the plugin document.
     * 
     * @param exportable The watchpoint DTO to export into a plugin document.
     * @param inputs The inputs for the export of this WatchPoint DTO.
     * @param pluginDocument The initial plugin document to export this watchpoint DTO into.
     * @param pluginRootFolder The root location to export the plugin into.
     * @throws ExportFailureException If the plugin libraries cannot be added to the <code>pluginDocument</code> document.
     */
    protected void handleRuntimeLibraries(T exportable, Map<String, Object> inputs,
            Document pluginDocument, File pluginRootFolder) throws ExportFailureException {

        // Jars and class folders both go into the code library list, while resources are listed
        // separately in the runtime section.
        List<String> codeLibraries = new ArrayList<String>();
        List<String> resourceLibraries = new ArrayList<String>();

        String folderName = "lib";
        Object value = inputs.get("jarFilePathList");
        List<String> filePaths = (List<String>) value;
        // Jar paths must be files and each copied jar is listed by its own relative path, e.g.
        // "lib/a.jar".
        copyRuntimeFiles(pluginRootFolder, folderName, filePaths, codeLibraries, true);

        folderName = "classes";
        value = inputs.get("classFilePathList");
        filePaths = (List<String>) value;
        // Class and resource paths may be files or folders; only the containing folder is listed,
        // e.g. "classes/".
        copyRuntimeFiles(pluginRootFolder, folderName, filePaths, codeLibraries, false);

        folderName = "resources";
        value = inputs.get("resourceFilePathList");
        filePaths = (List<String>) value;
        copyRuntimeFiles(pluginRootFolder, folderName, filePaths, resourceLibraries, false);

        JPFExportUtil.addRuntimeLibraries(pluginDocument, codeLibraries, resourceLibraries);
    }

    /**
     * This method adds plugin points and extensions to the plugin document.
     * 
     * @param exportable The watchpoint DTO to export into a plugin document.
     * @param inputs The inputs for the export of this WatchPoint DTO.
     * @param pluginDocument The initial plugin document to export this watchpoint DTO into.
     * @param pluginRootFolder The root location to export the plugin into.
     * @throws ExportFailureException If the plugin points/extensions cannot be added to the <code>pluginDocument</code> document.
     */
    protected abstract void addPluginPointsAndExtensions(T exportable, Map<String, Object> inputs,
            Document pluginDocument, File pluginRootFolder) throws ExportFailureException;

    /**
     * This method acquires and returns the plugin ID from the provided arguments.
     * 
     * @param exportable The watchpoint DTO to export.
     * @param inputs The inputs for the export of the DTO.
     * @return The plugin ID for the watchpoint DTO to export.
     */
    protected abstract String getPluginId(T exportable, Map<String, Object> inputs);

    /**
     * This method acquires and returns the plugin version from the provided arguments.
     * 
     * @param exportable The watchpoint DTO to export.
     * @param inputs The inputs for the export of the DTO.
     * @return The plugin version for the watchpoint DTO to export.
     */
    protected abstract String getPluginVersion(T exportable, Map<String, Object> inputs);

    /**
     * This method writes the plugin document to the folder provided by the caller.
     * 
     * @param exportable The watchpoint DTO to export into a plugin document.
     * @param inputs The inputs for the export of this WatchPoint DTO.
     * @param pluginDocument The initial plugin document to export this watchpoint DTO into.
     * @param pluginRootFolder The root location to export the plugin into.
     * @throws ExportFailureException If the plugin document cannot be written.
     */
    protected void writePluginDocument(T exportable, Map<String, Object> inputs,
            Document pluginDocument, File pluginRootFolder) throws ExportFailureException {
        String filePath = null;
        Writer writer = null;
        try {
            File targetFile = new File(pluginRootFolder, PLUGIN_FILE_NAME);
            filePath = targetFile.getAbsolutePath();
            TransformerFactory factory = TransformerFactory.newInstance();
            // Sets the indentation width used with INDENT below; the attribute must be supported
            // by the TransformerFactory in use or setAttribute throws and the write fails.
            factory.setAttribute("indent-number", "4");
            Transformer transformer = factory.newTransformer();
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC,
                    "-//JPF//Java Plug-in Manifest 1.0");
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,
                    "http://jpf.sourceforge.net/plugin_1_0.dtd");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The writer's encoding is fixed to UTF-8 so the bytes match the encoding the
            // transformer declares by default.
            writer = new OutputStreamWriter(new FileOutputStream(targetFile), "UTF-8");
            transformer.transform(new DOMSource(pluginDocument), new StreamResult(writer));
            // Close here so that a failure while flushing is reported as an export failure
            writer.close();
            writer = null;
        } catch (Exception ex) {
            String msg =
                    "Failed to write the Plugin document to the file: " + filePath + ". "
                            + GENERIC_EXCEPTION_MESSAGE;
            throw new ExportFailureException(msg, ex);
        } finally {
            if (writer != null) {
                try {
                    // This close only runs when the write above did not complete; a failure here
                    // is only logged so it does not hide that earlier exception.
                    writer.close();
                } catch (IOException ex) {
                    String msg =
                            "Failed to close file stream after writing WatchPoint Plugin file: "
                                    + filePath;
                    logger.warn(msg, ex);
                }
            }
        }
    }

    /**
     * This method acquires the required location to place runtime libraries.
     * 
     * @param pluginRootFolder The root location of the plugin.
     * @return The location to place the runtime libraries.
     */
    protected final File getPluginLibFolder(File pluginRootFolder) {
        String folderName = "lib";
        return getLibraryFolder(pluginRootFolder, folderName);
    }

    /**
     * This method acquires the required location to place runtime library classes.
     * 
     * @param pluginRootFolder The root location of the plugin.
     * @return The location to place the runtime library classes.
     */
    protected final File getPluginClassesFolder(File pluginRootFolder) {
        String folderName = "classes";
        return getLibraryFolder(pluginRootFolder, folderName);
    }

    /**
     * This method acquires the required location to place runtime library resources.
     * 
     * @param pluginRootFolder The root location of the plugin.
     * @return The location to place the runtime library resources.
     */
    protected final File getPluginResourcesFolder(File pluginRootFolder) {
        String folderName = "resources";
        return getLibraryFolder(pluginRootFolder, folderName);
    }

    /**
     * This method acquires the specified library folder to place runtime files into, creating it if missing.
     * 
     * @param pluginRootFolder The root location of the plugin.
     * @param libraryFolderName The name of the folder within the root plugin folder to
     *        place the runtime files into.
     * @return The specified library folder.
     */
    private File getLibraryFolder(File pluginRootFolder, String libraryFolderName) {
        // A null or blank name places files directly in the plugin root.
        String folderName =
                (libraryFolderName == null) ? "" : libraryFolderName.trim();
        File libraryFolder =
                folderName.length() > 0 ? new File(pluginRootFolder, folderName) : pluginRootFolder;
        if (!libraryFolder.exists()) {
            // The result of mkdirs is not checked; a failure shows up later as a failed copy.
            libraryFolder.mkdirs();
        }
        return libraryFolder;
    }

    /**
     * This method copies run-time files and folders from the library paths to the desired library directory while populating the
     * <code>currentLibraries</code> list with paths relative to the plugin root folder.
     * 
     * @param pluginRootFolder The folder location to place the run-time libraries into.
     * @param libraryFolderName The name of the library folder this set of files/folders get added to.
     * @param libraryPaths The List of String values representing the file/folder paths that will be exported to the plugin.
     * @param currentLibraries The List of String values representing the files/folders in the plugin that will be used at run-time.
     * @param isJarFiles Controls checking for copied files being files (as opposed to folders); each copied file is added to the list, otherwise only the
     *        library folder is added.
     * @throws ExportFailureException If a JAR path is not a file or a file/folder cannot be copied.
     */
    private void copyRuntimeFiles(File pluginRootFolder, String libraryFolderName,
            List<String> libraryPaths, List<String> currentLibraries, boolean isJarFiles)
            throws ExportFailureException {

        if (libraryPaths == null) {
            libraryPaths = new ArrayList<String>();
        }
        String absolutePluginPath = pluginRootFolder.getAbsolutePath();
        // Length of the root path plus one for the separator, so substring from here drops the
        // root and its trailing separator. With root "/out/p" (6 characters) the size is 7 and
        // "/out/p/lib/a.jar" becomes "lib/a.jar".
        int absolutePathSize = absolutePluginPath.length();
        if (!absolutePluginPath.endsWith(File.separator)) {
            absolutePathSize++;
        }
        File libraryFolder = getLibraryFolder(pluginRootFolder, libraryFolderName);
        for (String libraryFilePath : libraryPaths) {
            File libraryFile = new File(libraryFilePath);
            // The target keeps only the source's last name component, so two sources with the same
            // name map to the same target and the later copy replaces the earlier.
            File target = new File(libraryFolder, libraryFile.getName());
            // Only jar paths must be regular files; class and resource paths may also be folders.
            if (isJarFiles) if (!libraryFile.isFile()) {
                String msg =
                        "Failure when attempting to copy file: " + libraryFile.getAbsolutePath()
                                + ", source is not a file.";
                throw new ExportFailureException(msg);
            }
            if (!FileUtil.copyFileOrFolder(libraryFile, target, true)) {
                String msg =
                        "Failed to copy file/folder: " + libraryFile.getAbsolutePath()
                                + " to location: " + target.getAbsolutePath()
                                + " required for export of WatchPoint Plugin. "
                                + GENERIC_EXCEPTION_MESSAGE;
                throw new ExportFailureException(msg);
            }
            if (isJarFiles) {
                String absoluteLibraryPath = target.getAbsolutePath();
                String relativePath = absoluteLibraryPath.substring(absolutePathSize);
                // Duplicates are skipped so a jar listed twice appears once in the manifest.
                if (!currentLibraries.contains(relativePath)) {
                    currentLibraries.add(relativePath);
                }
            }
        }
        if (isJarFiles == false) {
            String absoluteLibraryPath = libraryFolder.getAbsolutePath();
            // When the library folder is the root itself, its relative path is just the separator.
            String relativePath =
                    (absolutePathSize >= absoluteLibraryPath.length()) ? File.separator
                            : absoluteLibraryPath.substring(absolutePathSize);
            // Folder entries always end with the separator, e.g. "classes/", which distinguishes
            // them from jar entries.
            if (!relativePath.endsWith(File.separator)) {
                relativePath = relativePath + File.separator;
            }
            // With a null or empty path list the folder is still created and listed.
            if (!currentLibraries.contains(relativePath)) {
                currentLibraries.add(relativePath);
            }
        }
    }
}
