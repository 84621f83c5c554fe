/*
 * Holds shared names for the plug-in manifest file, its plugin element and version attribute, the
 * build properties file and its bin.includes key, and a resource type image file.
 */
package com.sysavio.watchpoint.studio.eclipse.custom;

public class ResourceTypeExportConstants {
	public static final String PLUGIN_XML_FILE = "plugin.xml"; //$NON-NLS-1$
	public static final String PLUGIN_TAG_NAME = "plugin"; //$NON-NLS-1$
	public static final String VERSION_ATTRIBUTE_NAME = "version"; //$NON-NLS-1$
	public static final String BUILD_PROPERTIES_FILE = "build.properties"; //$NON-NLS-1$
	public static final String BIN_INCLUDES_KEY = "bin.includes"; //$NON-NLS-1$
	public static final String RESOURCE_TYPE_IMAGE_NAME = "resource_type.png"; //$NON-NLS-1$
}
