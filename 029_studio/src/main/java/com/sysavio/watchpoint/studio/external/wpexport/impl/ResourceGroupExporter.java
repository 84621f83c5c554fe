package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of the {@link WatchPointPluginExporter} 
 * to export an {@link ResourceGroup} object to a watchPoint plugin.
 * The generated plugin extends the <i>resourcegroup</i> extension point
 * in the <i>com.sysavio.workflow</i> plugin; the group's image, if any,
 * is written into the plugin's resources folder.
 *
 */
public class ResourceGroupExporter extends WatchPointPluginExporter<ResourceGroup> {	 
    
    /** Suffix added to the resource group name when the extension ID is set. */
    private static final String EXTENSION_ID_SUFFIX = " Resource Group";
    
    /** The folder where the image (if any) will be exported in the plugin, if one exists. */
    private static final String TASK_IMAGE_DIR = "images";
    
    /** The default file name assigned if the resource group has no image file name. */
    private static final String DEFAULT_TASK_IMAGE_FILE_NAME = "taskImage";
			 

	/** 
	 * Generates a plugin ID based on the name assigned to ResourceGroup object.
	 * @see com.sysavio.watchpoint.studio.external.wpexport.impl.WatchPointPluginExporter
	 * #getPluginId(com.sysavio.watchpoint.studio.dto.IWatchPointDTO)
	 */
	@Override
	protected String getPluginId(ResourceGroup exportable, Map<String, Object> inputAttributes) {
		
		// A null name becomes the text "null", so the id is "null Resource Group" rather than an
		// exception.
		return new StringBuilder(String.valueOf(exportable.getName())).append(EXTENSION_ID_SUFFIX).toString();
	}

	@Override 
	protected String getPluginVersion(ResourceGroup exportable, Map<String, Object> inputAttributes) {
		
		// The DTO version number is the plugin version, so an unchanged version gives the same
		// plugin version on every export.
		return String.valueOf(exportable.getVersion());
	}
	
		@Override
	/**
	 * Adds and populates the extension element for the ResourceGroup.
	 */
	protected void addPluginPointsAndExtensions(ResourceGroup exportable, Map<String, Object> inputAttributes, 
					Document pluginDescriptorDoc, File pluginFolder) throws ExportFailureException {
    	    	
		// Build the extension; start with the fixed, required elements
		String extensionId = new StringBuilder(String.valueOf(exportable.getName())).append(EXTENSION_ID_SUFFIX).toString();
		// The extension id is built the same way as the plugin id, so the two always match.
		Element resourcegroupElem = JPFExportUtil.addExtension(pluginDescriptorDoc, extensionId, 
				"com.sysavio.workflow", "resourcegroup");

		if(isNotNullAndNotBlank(exportable.getName())) {
			JPFExportUtil.addParameter(resourcegroupElem, "name", exportable.getName());
		}
		if(exportable.getResourceType() != null && isNotNullAndNotBlank(exportable.getResourceType().getSystemId())) {
			JPFExportUtil.addParameter(resourcegroupElem, "systemId", exportable.getResourceType().getSystemId());
		}
		if(isNotNullAndNotBlank(exportable.getFunctionalType())) {
			JPFExportUtil.addParameter(resourcegroupElem, "functionalType", exportable.getFunctionalType());
		}
		if(exportable.getProtectionKey() != null && isNotNullAndNotBlank(exportable.getProtectionKey().getName())) {
			JPFExportUtil.addParameter(resourcegroupElem, "accessLevel", exportable.getProtectionKey().getName());
		}
		// This flag is always written, even when every other parameter is skipped because it is
		// blank.
		JPFExportUtil.addParameter(resourcegroupElem, "isInternallyAcquired", String.valueOf(exportable.isInternallyAcquired()));
		
		if(isNotNullAndNotBlank(exportable.getAllocationStrategyClassName())) {
			JPFExportUtil.addParameter(resourcegroupElem, "allocationStrategyClass", exportable.getAllocationStrategyClassName());
		}
		
		// An image is written only if there is at least one byte; an empty array leaves out both
		// the file and the imagePath parameter.
		if( exportable.getImageContent()!= null && exportable.getImageContent().length > 0) {
			
			File imagesDir = new File(getPluginResourcesFolder(pluginFolder), TASK_IMAGE_DIR);
			String imageFileName = isNotNullAndNotBlank(exportable.getImageFileName()) ? 
					exportable.getImageFileName() : DEFAULT_TASK_IMAGE_FILE_NAME;
			File destImageFile = new File(imagesDir, imageFileName); 
			try {
				// mkdirs reports failure by return value, not by exception, so a folder that
				// cannot be created only shows up when the write fails.
				imagesDir.mkdirs();
				writeToFile(exportable.getImageContent(), destImageFile);
			} catch (IOException e) {
				String message = "IO Exception caught while exporting the image (writing image content to file). Ensure that the export folder is accessible.";
				throw new ExportFailureException(message, e);
			}		
			// add a parameter pointing to the image file.
			JPFExportUtil.addParameter(resourcegroupElem, "imagePath", new StringBuilder(TASK_IMAGE_DIR).append(File.separator).append(imageFileName).toString());
		}
		
	}
	
	/** Tests whether a string values is not null or blank. */
	private boolean isNotNullAndNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}
	
	/** Write the content of the byte array into the specified output file. */ 
	private void writeToFile(byte[] content, File outputFile) throws IOException {
		// The stream is closed even if write or flush throws.
		FileOutputStream fileOutStr = new FileOutputStream(outputFile);
		try {
			fileOutStr.write(content);
			fileOutStr.flush();
		} finally {
			fileOutStr.close();
		}
	}
		
}
