/*
 * Exports a resource group as a plugin-framework plugin whose manifest declares one extension of
 * the resource group extension point. For a non-workspace target, export and manifest writing
 * defer to the superclass. For an Eclipse workspace target, it builds the manifest document, adds
 * dependencies and the extension, and writes the result into a workspace file, passing a null
 * plugin folder. The target-filesystem entry of the input map decides each branch, and a missing
 * entry means non-workspace.
 */
package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.ExporterInputAttributes;
import com.sysavio.watchpoint.studio.external.wpexport.ExporterInputAttributes.TargetFilesystem;
import com.sysavio.watchpoint.studio.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResourceGroupExporter extends WatchPointPluginExporter<ResourceGroup> {

  private static final Logger logger = Logger.getLogger(ResourceGroupExporter.class);
  
  /**
   * Shared by the plugin id and the extension id, so both read "<group name> Resource Group".
   */
  private static final String EXTENSION_ID_SUFFIX = " Resource Group";

  private static final String DEFAULT_TASK_IMAGE_FILE_NAME = "taskImage";

  public ResourceGroupExporter() {
    super();
  }

  @Override
  public Map<String, Object> export(ResourceGroup exportable, 
      Map<String, Object> exportInputs) throws ExportFailureException {
    
    TargetFilesystem targetFs = (TargetFilesystem) exportInputs.get(ExporterInputAttributes.TARGET_FILESYSTEM);
    // A null target is not ECLIPSE_WORKSPACE, so a missing entry takes the superclass route.
    if (!TargetFilesystem.ECLIPSE_WORKSPACE.equals(targetFs)) {
      // the default superclass export actions will be sufficient
      return super.export(exportable, exportInputs);
    }

    // export to Eclipse workspace
    Document pluginDocument = buildPluginDocument(exportable, exportInputs);
    
    addPluginDependencies(
        exportable, exportInputs, 
        pluginDocument, null);
    
    addPluginPointsAndExtensions(
        exportable, exportInputs, 
        pluginDocument, null);
    
    writePluginDocument(exportable, exportInputs, pluginDocument, null);
    
    // The workspace route returns an empty result map.
    return new HashMap<String, Object>();
  }
  
  @Override
  protected String getPluginId(ResourceGroup exportable, Map<String, Object> exportInputs) {
    // A group named "Pumps" gets the plugin id "Pumps Resource Group".
    return exportable.getName() + EXTENSION_ID_SUFFIX;
  }
  
  @Override
  protected String getPluginVersion(ResourceGroup exportable, Map<String, Object> exportInputs) {
    // A numeric version 3 becomes the string "3".
    return String.valueOf(exportable.getVersion());
  }

  @Override
  protected void addPluginPointsAndExtensions(ResourceGroup exportable, Map<String, Object> exportInputs, Document pluginDocument, File pluginFolder) throws ExportFailureException {

    // The extension id matches the plugin id, and the extension attaches to the resource group
    // point of the workflow plugin.
    String extensionId = exportable.getName() + EXTENSION_ID_SUFFIX;
    Element extensionElement = 
        JPFExportUtil.addExtension(pluginDocument, extensionId, WatchPointPluginConstants.PLUGIN_ID, WatchPointPluginConstants.EXTENSION_POINT_ID_RESOURCE_GROUP);

    // Optional text parameters are written only when they hold non-blank text, so blank values
    // leave no parameter in the manifest.
    if (isNotNullAndNotBlank(exportable.getName())) {
      JPFExportUtil.addParameter(extensionElement, WatchPointPluginConstants.RG_PARAM_NAME, exportable.getName());
    }
    
    if (isNotNullAndNotBlank(exportable.getSystemId())) {
      JPFExportUtil.addParameter(extensionElement, WatchPointPluginConstants.RG_PARAM_SYSTEM_ID, exportable.getSystemId());
    }
    
    if (isNotNullAndNotBlank(exportable.getFunctionalType())) {
      JPFExportUtil.addParameter(extensionElement, WatchPointPluginConstants.RG_PARAM_FUNCTIONAL_TYPE, exportable.getFunctionalType());
    }

    // The protection key object may be null; its name is emitted under the "accessLevel"
    // parameter.
    if (exportable.getProtectionKey() != null && isNotNullAndNotBlank(exportable.getProtectionKey().getName())) {
      JPFExportUtil.addParameter(extensionElement, WatchPointPluginConstants.RG_PARAM_PROTECTION_KEY, exportable.getProtectionKey().getName());
    }
    
    // Always written, even when false, as "true" or "false".
    JPFExportUtil.addParameter(extensionElement, WatchPointPluginConstants.RG_PARAM_INTERNALLY_ACQUIRED, String.valueOf(exportable.isInternallyAcquired()));
    
    if (isNotNullAndNotBlank(exportable.getAllocationStrategyClassName())) {
      JPFExportUtil.addParameter(extensionElement, WatchPointPluginConstants.RG_PARAM_ALLOCATION_STRATEGY, exportable.getAllocationStrategyClassName());
    }

    if (exportable.getImageFileName() != null && !exportable.getImageFileName().trim().isEmpty()) {
      String imageFileName = (isNotNullAndNotBlank(exportable.getImageFileName())) ? exportable.getImageFileName() : DEFAULT_TASK_IMAGE_FILE_NAME;
      JPFExportUtil.addParameter(extensionElement, WatchPointPluginConstants.RG_PARAM_IMAGE_PATH, imageFileName);
    }
    
    TargetFilesystem targetFs = (TargetFilesystem) exportInputs.get(ExporterInputAttributes.TARGET_FILESYSTEM);
    // Outside the workspace, the folder holding the group's workspace file is copied into the
    // plugin folder on disk. Its parent is cast to IFolder, so the group file must not sit
    // directly in a project.
    if (!TargetFilesystem.ECLIPSE_WORKSPACE.equals(targetFs)) {
      IFile sourceFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(exportable.getPath()));
      IFolder sourceContainer = (IFolder) sourceFile.getParent();
      try {
        FileUtil.exportWorkspaceFolderToFilesystem(sourceContainer, pluginFolder, true);
      } catch (Exception e) {
        String message = "IO Exception caught while exporting the image (writing image content to file). Ensure that the export folder is accessible.";
        throw new ExportFailureException(message, e);
      }
    }
  }
  
  
  /**
   * Treats null, empty and whitespace-only text alike, so " " gives false.
   */
  private boolean isNotNullAndNotBlank(String value) {
    if (value == null || value.trim().length() <= 0) return false;
    return true;
  }
  
  @Override
  protected void writePluginDocument(ResourceGroup exportable, Map<String, Object> exportInputs, Document pluginDocument, File pluginRootFolder) throws ExportFailureException {
    TargetFilesystem targetFs = (TargetFilesystem) exportInputs.get(ExporterInputAttributes.TARGET_FILESYSTEM);
    // Non-workspace targets reuse the superclass writer unchanged.
    if (!TargetFilesystem.ECLIPSE_WORKSPACE.equals(targetFs)) {
      // default the superclass behaviour and exit
      super.writePluginDocument(exportable, exportInputs, pluginDocument, pluginRootFolder);
      return;
    }

    // export to eclipse workspace
    String filePath = exportInputs.get(ExporterInputAttributes.EXPORT_FOLDER_PATH).toString();
    OutputStreamWriter writer = null;
    try {
      // The export folder input is read as a workspace-relative path to the manifest file itself.
      IFile targetFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(filePath));
      
      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer lTransformer = transformerFactory.newTransformer();
      // Gives the output the plugin manifest DOCTYPE that the framework's parser expects.
      lTransformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//JPF//Java Plug-in Manifest 1.0");
      lTransformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://jpf.sourceforge.net/plugin_1_0.dtd");
      lTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // Output-property key understood by the Apache/JDK transformer; it sets four-space
      // indentation.
      lTransformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
      
      // The manifest is serialised as UTF-8 into memory because workspace files accept content
      // only as an InputStream.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      writer = new OutputStreamWriter(baos, "UTF-8");
      StreamResult lStreamResult = new StreamResult(writer);
      lTransformer.transform(new DOMSource(pluginDocument), lStreamResult);
      
      InputStream in = new ByteArrayInputStream(baos.toByteArray());
      
      // Replaces an existing file and creates a missing one; FORCE lets the write proceed even
      // when the workspace is out of sync with the disk.
      if (targetFile.exists()) {
        targetFile.setContents(in, IResource.FORCE, null);
      } else {
        targetFile.create(in, IResource.FORCE, null);
      }
      
    } catch (Exception ex) {
      
      String msg = "Failed to write the Plugin document to the file: " + filePath + ". " +
                   "Ensure that the export folder is accessible.";
      throw new ExportFailureException(msg, ex);
      
    } finally {
      
      // Closing runs on both success and failure; a close error is only logged, so it cannot hide
      // the export exception.
      if (writer != null) {
        try {
          writer.close();
          
        } catch (IOException ex) {
          String msg = "Failed to close file stream after writing WatchPoint Plugin file: " + filePath;
          logger.warn(msg, ex);
        }
      }
    }
  }
}
