package com.sysavio.metadatamanager.util;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginRegistry;

/**
 * Would be better to pass this around (using Dependency injection)
 * . For simplicity of implementation, however, we assume only 1
 * @see MappingFileParser and 1 version of @see Binder will be used per instance
 * of the JVM. Version information will default to the 1.5 version
 * when the plugin does not define it.
 */
public class CompatibilityInfo {
	/** Name of the plugin parameter holding the version, i.e. 1.5 */
	private static final String PARAMETER_ID = "ttvBinderVersion";
	private static final String EXTENSION_ID = "compatibility";
	private static final String PLUGIN_ID = "com.sysavio.metadata";

	/**
	 * One instance per JVM: whichever getInstance call runs first fixes the version for the life
	 * of the process.
	 */
	private static CompatibilityInfo instance = null;
	String ttvBinderVersion;
	private static final Logger logger = Logger.getLogger(CompatibilityInfo.class);

	public static synchronized CompatibilityInfo getInstance(PluginManager pm) {
		if ( instance == null ) {
			instance = new CompatibilityInfo(pm);
		}
		return instance;
	}

	public static CompatibilityInfo getInstance() {
		// Just a simple way to let us have a single instance with and without the pm
		return getInstance(null);
	}

	private CompatibilityInfo(PluginManager pm) {
		if ( pm != null) {
			try {
				PluginRegistry pluginRegistry = pm.getRegistry();
				ExtensionPoint point = pluginRegistry.getExtensionPoint(PLUGIN_ID, EXTENSION_ID);
				Collection<Extension> extensions = point.getAvailableExtensions();
				if ( !extensions.isEmpty() ) {
					// Only the first available extension is read; any others are ignored.
					Extension extension = extensions.iterator().next();
					Extension.Parameter param = extension.getParameter(PARAMETER_ID);
					if ( param != null) {
						ttvBinderVersion = param.valueAsString();
					} else {
						logger.warn(PARAMETER_ID +
							" not defined in your "+PLUGIN_ID+" plugin. Defaulting to 1.5");
						ttvBinderVersion = "1.5";
					}

				}
			} catch (Exception e) {
				logger.warn("Error reading "+PARAMETER_ID+" parameter in "
					+PLUGIN_ID+" plugin", e);
			}
		}
	}


	/** @return the configured binder version, e.g. 1.5 */
	public String getTtvBinderVersion() {
		return ttvBinderVersion;
	}

}
