/*
 * Builds the IRightsManager from a plugin extension. The class named by the extension's class
 * parameter is loaded through its declaring plugin's class loader, instantiated, and kept in a
 * static field. The public createRightsManager must run before getRightsManager, which otherwise
 * returns null, and each call replaces the stored instance.
 */
package com.sysavio.watchpoint.pmm.title.conf.specs;

import com.sysavio.watchpoint.pmm.title.conf.IRightsManager;

import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;

public class RightsManagerFactory {
	private static IRightsManager rightsManager;
	
	public static void createRightsManager(PluginManager pluginManager, ExtensionPoint pointToExtend) {
		// Only the first available extension is used; an extension point with none makes next()
		// throw NoSuchElementException.
		Extension extension = (Extension) pointToExtend.getAvailableExtensions().iterator().next();
		createRightsManager(pluginManager, extension);
	}
	
	private static void createRightsManager(PluginManager pluginManager, Extension extension) {
		
		Extension.Parameter classNameParameter = extension.getParameter("class");  
		String className = classNameParameter != null ? classNameParameter.valueAsString() : null;
		
		// A missing parameter, or one whose value is blank or only spaces, fails before any class
		// loading.
		if(className == null || className.trim().length() == 0) {
			throw new RuntimeException("Rights manager is not configured. Make sure to set the class for rights manager"
					+ " in the plugin 'com.sysavio.metadata.rightsmanager'");
		}
		
		
		PluginDescriptor declaringPlugin = extension.getDeclaringPluginDescriptor();  
		ClassLoader classLoader = pluginManager.getPluginClassLoader(declaringPlugin);
		try {
			Class<?> aClass = classLoader.loadClass(className);
			// Any load, cast or instantiation failure is wrapped in a RuntimeException naming the
			// class.
			rightsManager = (IRightsManager) aClass.newInstance();
		} catch (Exception e) {
	        throw new RuntimeException("Failed to create instance of " + className, e);
		} 
		
	}
	
	public static IRightsManager getRightsManager() {
		return rightsManager;
	}

}
