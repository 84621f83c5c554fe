/*
 * Builds a ResourceGroupDescriptor from one plugin extension. It records the extension id and the
 * declaring plugin's id, copies each optional parameter that is present and non-blank, stores the
 * major version of the declaring plugin, and attaches the class loader the caller passes in. The
 * class exposes only a static entry point and keeps no state besides its logger.
 */
package com.sysavio.watchpoint.studio.external.jpf;

import com.sysavio.watchpoint.studio.external.jpf.model.ResourceGroupDescriptor;

import org.apache.log4j.Logger;
import org.java.plugin.registry.Extension;

/**
 * Utility class for converting Resource Group extensions declared in jpf plugin xml files 
 * into ResourceGroupDescriptor instances.
 * 
 *
 */
public class ResourceGroupExtensionParser {

	private static final Logger logger = Logger.getLogger(ResourceGroupExtensionParser.class);

	private ResourceGroupExtensionParser() {
		// prevent instantiation
	}

	/**
	 * Each parameter is copied only when the extension declares it and its raw value is not blank
	 * after trimming; otherwise the descriptor keeps whatever default it has. For example, a name
	 * parameter of "   " is skipped, while "Core" is stored through valueAsString.
	 */
	public static ResourceGroupDescriptor parse(Extension extension, ClassLoader classLoader) {
		logger.debug("Entering method...");

		ResourceGroupDescriptor descriptor = new ResourceGroupDescriptor();
		descriptor.setExtensionId(extension.getId());
		descriptor.setPluginId(extension.getDeclaringPluginDescriptor().getId());

		Extension.Parameter param = extension.getParameter(PluginParameters.SYSTEM_ID);
		if (param != null && param.rawValue().trim().length() > 0) {
			descriptor.setSystemId(param.valueAsString());
		}

		param = extension.getParameter(PluginParameters.NAME);
		if (param != null && param.rawValue().trim().length() > 0) {
			descriptor.setName(param.valueAsString());
		}

		param = extension.getParameter(PluginParameters.DESCRIPTION);
		if (param != null && param.rawValue().trim().length() > 0) {
			descriptor.setDescription(param.valueAsString());
		}

		param = extension.getParameter(PluginParameters.RG_IS_INTERNALLY_ACQUIRED);
		if (param != null && param.rawValue().trim().length() > 0) {
			// Read as a boolean, unlike every other parameter here, which is stored as a string.
			descriptor.setIsInternallyAcquired(param.valueAsBoolean());
		}

		param = extension.getParameter(PluginParameters.RG_ALLOCATION_STRATEGY_CLASS);
		if (param != null && param.rawValue().trim().length() > 0) {
			descriptor.setAllocationStrategyClass(param.valueAsString());
		}

		param = extension.getParameter(PluginParameters.RG_ACCESS_LEVEL);
		if (param != null && param.rawValue().trim().length() > 0) {
			descriptor.setAccessLevel(param.valueAsString());
		}

		param = extension.getParameter(PluginParameters.RG_FUNCTIONAL_TYPE);
		if (param != null && param.rawValue().trim().length() > 0) {
			descriptor.setFunctionalType(param.valueAsString());
		}

		param = extension.getParameter(PluginParameters.RG_IMAGE_PATH);
		if (param != null && param.rawValue().trim().length() > 0) {
			descriptor.setImagePath(param.valueAsString());
		}

		// Only the major part of the declaring plugin's version is kept, so versions 2.0 and 2.5
		// both give 2.
		int version = extension.getDeclaringPluginDescriptor().getVersion().getMajor();
		descriptor.setVersion(version);

		// The loader is taken from the caller rather than from the extension, so the caller
		// decides which loader the descriptor carries.
		descriptor.setClassLoader(classLoader);

		return descriptor;
	}
}
