/*
 * Builds an IRightsManager from a plugin extension and keeps it in a static field read by
 * getRightsManager. Only the first available extension is used; its class parameter names the
 * implementation, which is loaded through the declaring plugin's class loader and made with its
 * no-argument constructor. getRightsManager returns null until creation succeeds.
 */
package com.sysavio.watchpoint.pmm.title.conf.specs;

import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;

import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;

/**
 * Factory for creating a Rights Manager
 * 
 */
public class RightsManagerFactory
{
	private static IRightsManager rightsManager;

	public static void createRightsManager(PluginManager pluginManager, ExtensionPoint extensionPoint)
	{
		// Throws NoSuchElementException if the extension point has no extensions.
		Extension extension = extensionPoint.getAvailableExtensions()
				.iterator().next();
		createRightsManager(pluginManager, extension);
	}

	private static void createRightsManager(PluginManager pluginManager,
			Extension extension)
	{
		Extension.Parameter classParam = extension.getParameter("class");
		String classname = classParam != null ? classParam.valueAsString()
				: null;
		if(classname == null || classname.trim().length() == 0) {
			throw new RuntimeException("Rights manager is not configured. Make sure to set the class for rights manager in the plugin 'com.sysavio.metadata.rightsmanager'");
		}
		PluginDescriptor declaringPdr = extension
				.getDeclaringPluginDescriptor();
		ClassLoader classLoader = pluginManager
				.getPluginClassLoader(declaringPdr);
		try
		{
			// Load, instantiation and cast failures are all rethrown as RuntimeException, keeping
			// the cause.
			Class<?> clazz = classLoader.loadClass(classname);
			rightsManager = (IRightsManager) clazz.newInstance();
		}
		catch (Exception ex)
		{
			throw new RuntimeException("Failed to create instance of " + classname,
					ex);
		}
	}

	public static IRightsManager getRightsManager()
	{
		return rightsManager;
	}

}
