/*
 * Holds the file names, XML names and property key that the resource type export reads and writes:
 * plugin.xml with its plugin element and version attribute, and bin.includes in build.properties.
 */
package com.sysavio.watchpoint.studio.ui.wizard.export;

public class ResourceTypeExportConstants {
    public static final String PLUGIN_XML_FILE = "plugin.xml"; //$NON-NLS-1$
    public static final String PLUGIN_TAG_NAME = "plugin"; //$NON-NLS-1$
    public static final String VERSION_ATTRIBUTE_NAME = "version"; //$NON-NLS-1$
    public static final String BUILD_PROPERTIES_FILE = "build.properties"; //$NON-NLS-1$
    public static final String BIN_INCLUDES_KEY = "bin.includes";
    
    public static final String RESOURCE_TYPE_IMAGE_NAME = "resource_type.png"; //$NON-NLS-1$
}
