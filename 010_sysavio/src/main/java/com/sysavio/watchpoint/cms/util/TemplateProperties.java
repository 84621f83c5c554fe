package com.sysavio.watchpoint.cms.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the workflow template actions, read once from
 * /cms-template-actions/template.properties on the classpath.
 */
public class TemplateProperties {

	public static final String PROPERTIES_FILE_PATH = "/cms-template-actions/template.properties";

	private static final Properties PROPERTIES = load(PROPERTIES_FILE_PATH);

	private TemplateProperties() {
	}

	/**
	 * Returns the value of the key, or null when the key is not set.
	 */
	public static String getString(String key) {
		return PROPERTIES.getProperty(key);
	}

	/**
	 * Reads a properties file of the classpath; a missing file throws.
	 */
	static Properties load(String resource) {
		Properties properties = new Properties();
		InputStream stream = TemplateProperties.class.getResourceAsStream(resource);
		if (stream == null) {
			throw new IllegalStateException("Missing resource: " + resource);
		}
		try {
			try {
				properties.load(stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("Failed to read: " + resource, e);
		}
		return properties;
	}
}
