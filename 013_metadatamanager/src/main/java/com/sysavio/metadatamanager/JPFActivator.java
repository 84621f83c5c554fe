/*
 * start must run first, or getPluginManager returns null; start builds the manager, collects
 * plug-in locations from each listed folder and publishes them all in one call. Unreadable folders
 * and entries that fail to become a location are logged and skipped. A failure to publish ends
 * start with a RuntimeException.
 */
package com.sysavio.metadatamanager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.java.plugin.JpfException;
import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginManager;
import org.java.plugin.PluginManager.PluginLocation;
import org.java.plugin.standard.StandardPluginLocation;
import org.java.plugin.util.ExtendedProperties;

/**
 * Starts the Java Plug-in Framework for the metadata plug-ins: creates a plug-in manager from the
 * given properties and publishes every plug-in found in the folders that the property
 * org.java.plugin.boot.pluginsRepositories lists (comma-separated). A plug-in is a folder or a
 * .zip/.jar archive holding plugin.xml or plugin-fragment.xml.
 */
public class JPFActivator {

	public static final String PLUGINS_REPOSITORIES_PROPERTY = "org.java.plugin.boot.pluginsRepositories";

	private static final Logger logger = Logger.getLogger(JPFActivator.class);

	private PluginManager pluginManager;

	public void start(Properties properties) {
		ExtendedProperties config = new ExtendedProperties(properties);
		pluginManager = ObjectFactory.newInstance(config).createManager();

		List<PluginLocation> locations = new ArrayList<PluginLocation>();
		// Defaults to empty, so with no property the split gives one blank entry, the loop skips
		// it and an empty array is published.
		String repositories = properties.getProperty(PLUGINS_REPOSITORIES_PROPERTY, "");
		for (String repository : repositories.split(",")) {
			if (repository.trim().isEmpty()) {
				continue;
			}
			File folder = new File(repository.trim());
			// listFiles returns null for a missing path or a plain file, which leads to the
			// warning below.
			File[] entries = folder.listFiles();
			if (entries == null) {
				logger.warn("Plug-in repository " + folder.getAbsolutePath() + " is not a readable folder");
				continue;
			}
			for (File entry : entries) {
				String name = entry.getName().toLowerCase();
				// Plain files other than zip and jar archives are skipped; the name is lowercased
				// first, so PLUGIN.JAR also counts.
				if (!entry.isDirectory() && !name.endsWith(".zip") && !name.endsWith(".jar")) {
					continue;
				}
				try {
					PluginLocation location = StandardPluginLocation.create(entry);
					// A null location is dropped without a warning, unlike one that throws.
					if (location != null) {
						locations.add(location);
					}
				} catch (Exception e) {
					logger.warn("Skipping plug-in " + entry.getAbsolutePath(), e);
				}
			}
		}

		try {
			pluginManager.publishPlugins(locations.toArray(new PluginLocation[locations.size()]));
		} catch (JpfException e) {
			throw new RuntimeException("Failed to publish the plug-ins of " + repositories, e);
		}
		logger.info("Published " + locations.size() + " plug-in(s) from " + repositories);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}
}
