/*
 * Loads, once per class, a two-level mapping from asset type to a map of field names, out of a
 * resource named by the first extension of the com.sysavio.metadata plugin's fileFieldMapping
 * extension point. The resource has "[type]" section headers followed by "key,value" lines, and
 * readFieldMapping turns each section into its own map. The first getInstance call fixes the
 * content for the life of the class, and without a PluginManager nothing is loaded.
 * getAssetFileFieldMap then hands out one section's map, or null for a type with no section.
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

public class FileFieldMappingReader {

	private static final String PARAMETER_ID = "fileFieldMapping";

	private static final String EXTENSION_ID = "fileFieldMapping";

	private static final String PLUGIN_ID = "com.sysavio.metadata";

	private static FileFieldMappingReader instance = null;

	Map<String, Map<String, String>> assetFileFieldMap;

	private static final Logger logger = Logger.getLogger(FileFieldMappingReader.class);

	public static FileFieldMappingReader getInstance() {
		return getInstance(null, null);
	}

	public static FileFieldMappingReader getInstance(String file) {
		return getInstance(file, null);
	}

	public static FileFieldMappingReader getInstance(PluginManager pm) {
		return getInstance(null, pm);
	}

	/**
	 * Synchronized so that concurrent first calls build a single instance.
	 */
	public static synchronized FileFieldMappingReader getInstance(
			String dataTypeMappingFile, PluginManager pm) {
		if (instance == null) {
			if (dataTypeMappingFile == null) {
				dataTypeMappingFile = "FileFieldMapping.dat";
			}
			instance = new FileFieldMappingReader(dataTypeMappingFile, pm);
		}
		return instance;
	}

	private FileFieldMappingReader(String dataTypeMappingFile, PluginManager pm) {

		if (pm != null) {
			try {
				PluginRegistry pluginRegistry = pm.getRegistry();
				ExtensionPoint point = pluginRegistry.getExtensionPoint(
						PLUGIN_ID, EXTENSION_ID);
				Collection<Extension> extensions = point
						.getAvailableExtensions();
				// Only the first extension returned by the registry is read.
				if (!extensions.isEmpty()) {
					Extension extension = extensions.iterator()
							.next();
					Extension.Parameter param = extension.getParameter(PARAMETER_ID);
					PluginDescriptor descriptor = extension
							.getDeclaringPluginDescriptor();
					PluginClassLoader classLoader = pm
							.getPluginClassLoader(descriptor);
					InputStream is = classLoader.getResourceAsStream(param
							.valueAsString());
					assetFileFieldMap = readFieldMapping(is);
				}
			} catch (Exception e) {
				// Any failure in lookup or parsing, including a missing resource or a malformed
				// line, is logged as a warning rather than thrown.
				logger.warn(
						"You do not have a FileFieldMapping.dat file in your "
								+ PLUGIN_ID + " plugin.", e);
			}
		}
	}

	public Map<String, String> getAssetFileFieldMap(String type) {
		// Section names are stored lowercased and HashMap lookup is case-sensitive, so type must
		// be passed in lower case; a "[Video]" section is found only as "video".
		return assetFileFieldMap.get(type);
	}

	private static Map<String, Map<String, String>> readFieldMapping(InputStream is) {

		BufferedReader br = null;
		String type = "";
		Map<String, String> fieldMap = null;
		String[] fields;
		String line = "";
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();

		br = new BufferedReader(new InputStreamReader(is));

		try {
			while ((line = br.readLine()) != null) {

				if (line.equals("")) {
					continue;
				}
				if (line.startsWith("[")) {
					// Brackets are stripped anywhere in the line before trimming and lowercasing;
					// e.g. "[ Video ]" becomes "video".
					type = line.replaceAll("\\[", "");
					type = type.replaceAll("\\]", "");
					type = type.trim().toLowerCase();
					// A repeated header keeps its existing map, and the lines that follow add to
					// it.
					if (!map.containsKey(type)) {
						fieldMap = new HashMap<String, String>();
						map.put(type, fieldMap);
					}
					continue;
				}
				// A mapping line before any header looks up the type "" and throws
				// NullPointerException, and a line without a comma throws
				// ArrayIndexOutOfBoundsException; a line ending with a comma is skipped.
				fields = line.split(",", -1);
				// Keys and values are trimmed and any parts after the second are ignored; within a
				// section a later duplicate key replaces the earlier value.
				if (!fields[1].trim().isEmpty())
					map.get(type).put(fields[0].trim(), fields[1].trim());
			}
		} catch (IOException e) {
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
		return map;
	}
}
