package com.sysavio.watchpoint.cms.util;

import java.io.File;
import java.util.Properties;

/**
 * Folder settings of the workflow actions (content and temp folders, the per-provider sub-folders
 * and the folder date format), read once from /cms-template-actions/path.properties on the
 * classpath. A system property of the same name takes the place of a value in the file, so a
 * machine can point the folders elsewhere (e.g. -DcontentPath=/data/content).
 */
public class PathProperties {

	public static final String PROPERTIES_FILE_PATH = "/cms-template-actions/path.properties";

	private static final Properties PROPERTIES = TemplateProperties.load(PROPERTIES_FILE_PATH);

	private PathProperties() {
	}

	/**
	 * Returns the value of the key; a key that is not set throws a RuntimeException.
	 */
	public static String getProperty(String key) {
		String value = System.getProperty(key, PROPERTIES.getProperty(key));
		if (value == null) {
			throw new RuntimeException("'" + key + "' is not defined in " + PROPERTIES_FILE_PATH);
		}
		return value;
	}

	/**
	 * The provider's folder under the content folder: contentPath/providerId.
	 */
	public static String getProviderPath(String providerId) {
		return getProperty("contentPath") + File.separator + providerId;
	}

	/**
	 * The folder where the provider's files that could not be mapped to a title are kept:
	 * contentPath/providerId/provider.unmapped.asset.
	 */
	public static File getUnmappedProviderFolder(String providerId) {
		return new File(getProviderPath(providerId), getProperty("provider.unmapped.asset"));
	}
}
