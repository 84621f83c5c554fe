/*
 * Reads comma-separated alias pairs from a resource supplied by the first extension of the
 * com.sysavio.metadata plugin's fieldAliasMapping extension point, and keeps them in one shared
 * instance. The resource is opened through the declaring plugin's class loader and parsed line by
 * line into aliasMap. The first getInstance call decides the content for the life of the class,
 * and later arguments are ignored. Without a PluginManager nothing is loaded and getAliasMap
 * returns null.
 */
package com.sysavio.metadatamanager.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.PluginClassLoader;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;

public class FieldAliasMappingReader {
	private static final String PARAMETER_ID = "fieldAliasMapping";

	private static final String EXTENSION_ID = "fieldAliasMapping";

	private static final String PLUGIN_ID = "com.sysavio.metadata";

	/**
	 * Handed to String.split, so it is read as a regular expression; a plain comma matches itself.
	 */
	private static String MAPPING_DELIMITER = ",";

	private static FieldAliasMappingReader instance = null;

	Map<String, String> aliasMap;

	private static final Logger logger = Logger
			.getLogger(FieldAliasMappingReader.class);

	/**
	 * Synchronized so that concurrent first calls still build exactly one instance.
	 */
	public static synchronized FieldAliasMappingReader getInstance(
			String aliasMappingFile, PluginManager pm) {
		if (instance == null) {
			if (aliasMappingFile == null) {
				aliasMappingFile = "FieldAliasMapping.dat";
			}
			instance = new FieldAliasMappingReader(aliasMappingFile, pm);
		}
		return instance;
	}

	public static FieldAliasMappingReader getInstance(PluginManager pm) {
		return getInstance(null, pm);
	}

	public static FieldAliasMappingReader getInstance() {
		return getInstance(null, null);
	}

	@SuppressWarnings("unchecked")
	private FieldAliasMappingReader(String aliasMappingFile, PluginManager pm) {

		if (pm != null) {
			try {
				PluginRegistry pluginRegistry = pm.getRegistry();
				ExtensionPoint point = pluginRegistry.getExtensionPoint(
						PLUGIN_ID, EXTENSION_ID);
				Collection<Extension> extensions = point
						.getAvailableExtensions();
				// When several extensions exist, only the first one returned by the registry is
				// read.
				if (!extensions.isEmpty()) {
					Extension extension = extensions.iterator().next();
					Extension.Parameter param = extension.getParameter(PARAMETER_ID);
					PluginDescriptor descriptor = extension
							.getDeclaringPluginDescriptor();
					PluginClassLoader classLoader = pm
							.getPluginClassLoader(descriptor);
					InputStream is = classLoader.getResourceAsStream(param
							.valueAsString());
					loadAliasMap(is);
				}
			} catch (Exception e) {
				// Any failure in the lookup or the read, including a missing parameter or
				// resource, is logged as a warning and not rethrown, so construction still
				// succeeds.
				logger.warn("You do not have " + aliasMappingFile
						+ " file in your " + PLUGIN_ID + " plugin.", e);
			}
		}
	}

	private void loadAliasMap(InputStream is) throws RuntimeException {
		aliasMap = new HashMap<String, String>();
		String[] fieldMapping;
		String line;
		BufferedReader br = null;
		br = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = br.readLine()) != null) {
				// Skip comments
				if (!line.startsWith("#")
						&& line.indexOf(MAPPING_DELIMITER) != -1) {
					// Only the first two parts are used, so "a, b, c" maps a to b; a line like
					// "a," has no second part and is skipped.
					fieldMapping = line.split(MAPPING_DELIMITER);
					if (fieldMapping.length > 1) {
						// Keys and values are trimmed, and a later line with the same key replaces
						// the earlier value; e.g. " title , name " maps "title" to "name".
						aliasMap.put(fieldMapping[0].trim(),
								fieldMapping[1].trim());
					}
				}
			}
		} catch (IOException e) {
			// Read errors surface as unchecked exceptions, which the constructor's catch turns
			// into a warning.
			throw new RuntimeException(e);
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (Exception ex) {
				logger.error("Unable to close reader ", ex);
			}
		}
	}

	public Map<String, String> getAliasMap() {
		return aliasMap;
	}

}
