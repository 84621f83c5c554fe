package com.sysavio.watchpoint.studio.external.jpf;

import com.sysavio.watchpoint.studio.external.jpf.model.FailureDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.ResourceGroupDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.ResourceTypeDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.validation.ResourceGroupPluginValidator;
import com.sysavio.watchpoint.studio.external.jpf.validation.ResourceTypeDescriptorValidator;
import com.sysavio.watchpoint.studio.external.jpf.validation.ResourceTypeExtensionValidator;
import com.sysavio.watchpoint.studio.ui.WatchPointStudioPlugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.ObjectFactory;
import org.java.plugin.PathResolver;
import org.java.plugin.PluginManager;
import org.java.plugin.boot.DefaultPluginsCollector;
import org.java.plugin.boot.PluginsCollector;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.IntegrityCheckReport;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;
import org.java.plugin.util.ExtendedProperties;

/**
 * Descriptors are kept in Hashtables keyed by system id for resource types and by name for
 * resource groups; getters hand out clones so callers cannot change the stored copies.
 */
public class JPFPluginManagerImpl implements JPFPluginManager
{
	private boolean isInitialized = false;
	private PluginManager pluginManager;
	private Map<String, ResourceTypeDescriptor> resTypeDescriptors = new Hashtable<String, ResourceTypeDescriptor>();
	private Map<String, ResourceGroupDescriptor> resGroupDescriptors = new Hashtable<String, ResourceGroupDescriptor>();
	private static final Logger logger = Logger.getLogger(JPFPluginManagerImpl.class);
	
	private static final String WATCHPOINT_PLUGIN_ID = "com.sysavio.workflow";
	private static final String RESOURCE_TYPE_EXTENSION_POINT_ID = "resourcetype";
	private static final String RESOURCE_GROUP_EXTENSION_POINT_ID = "resourcegroup";
	
	private static final String REPOSITORIES = "org.java.plugin.boot.pluginsRepositories";	
	
	public JPFPluginManagerImpl(String path) {
        ExtendedProperties properties = new ExtendedProperties();
        try {
        	String pluginxml = writePluginDescriptor();
            // The plugin repositories list is comma separated: the directory holding the written
            // plugin.xml comes first, followed by the caller's path.
            properties.put(REPOSITORIES, pluginxml + ',' + path);
        	pluginManager = ObjectFactory.newInstance(properties).createManager();
        	
    		PluginsCollector collector = new DefaultPluginsCollector();
    		collector.configure(properties);
        	Collection<PluginManager.PluginLocation> pluginLocations = collector.collectPluginLocations();
        	pluginManager.publishPlugins(pluginLocations.toArray(new PluginManager.PluginLocation[pluginLocations.size()]));
        	// Any failure while loading, publishing or checking plugins is rethrown as a
        	// RuntimeException that names the path.
        	pluginManager.getRegistry().checkIntegrity(pluginManager.getPathResolver(), true);
        } catch (Exception e) {
            throw new RuntimeException("Failed to load plugins from " + path, e);
        }
		
	}
	
	/**
	 * Retrieve all the parsed descriptions in their respective collections.
	 */
	public void initialize() 
	{
		// Repeated calls do nothing until close resets the flag.
		if (isInitialized) {
			return;
		}
		logger.debug("Initializing the Plugin Manager...");
		
		// Resource types load before resource groups; each step unregisters the plugins it
		// rejects, and the registry integrity is checked again before the next step.
		loadResourceTypeDescriptors();
		loadResourceGroupDescriptors();
		
		isInitialized = true;
		logger.debug("Finished initializing the Plugin Manager...");
	}
	
	/**
	 * Clear each collection of parsed descriptions
	 */
	public void close()
	{
		resGroupDescriptors.clear();
		resTypeDescriptors.clear();
		// Shuts down the underlying JPF manager, so calling initialize again on this instance uses
		// a manager that has already been shut down.
		pluginManager.shutdown();
		isInitialized = false;
	}
	
	/**
	 * Copies the bundled /plugin.xml into the plugin state directory once, then returns that
	 * directory. An existing file is left as it is.
	 */
	private String writePluginDescriptor() throws Exception {
        File file = WatchPointStudioPlugin.getDefault().getStateLocation().toFile();
        File pluginxml = new File(file, "plugin.xml");
        if (!pluginxml.exists()) {
            FileOutputStream os = new FileOutputStream(pluginxml);
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
            	InputStream is = getClass().getResourceAsStream("/plugin.xml");
            	bis = new BufferedInputStream(is);
                bos = new BufferedOutputStream(os);
                while (true) {
                	int datum = bis.read();
                	if (datum == -1) break;
                	bos.write(datum);
                }
                bos.flush();
            } finally {
        		if (bis != null) {
        			bis.close();
        		}
        		if (os != null) {
        			bos.close();
        		}
            	os.close();
            }
        }
        return file.getAbsolutePath();
	}

	/**
	 * Loads all the Plugins that were created using the Resource Type extension point.
	 * For each Plugin found this object will parse the contents of the Plugin and
	 * create a valid {@link ResourceTypeDescriptor}.
	 */
	private void loadResourceTypeDescriptors()
	{
		logger.debug("Loading the Resource Type Descriptors...");
		PluginRegistry registry = pluginManager.getRegistry();
		PathResolver pathResolver = pluginManager.getPathResolver();
		
		// Run validation on the plugin extensions
		IntegrityCheckReport report = registry.checkIntegrity(pathResolver, true);
		
		// Get the Extension Point for the Resource Type
		ExtensionPoint rtPoint = registry.getExtensionPoint(WATCHPOINT_PLUGIN_ID, RESOURCE_TYPE_EXTENSION_POINT_ID);
		
		List<String> failedPlugins = new ArrayList<String>();
		
		// For each Resource Type Plugin found in the Extension Point
		for (Extension extension : rtPoint.getAvailableExtensions())
		{
			// A plugin fails at the first of three stages: extension checks, descriptor checks, or
			// system id uniqueness. Later stages run only when the earlier ones pass.
			FailureDescriptor failedDescriptor = validateResourceTypeExtension(extension, report);
			if (failedDescriptor == null)
			{
				// Get the DeclaringPlugin's ClassLoader
				PluginDescriptor pluginDesc = extension.getDeclaringPluginDescriptor();
				ClassLoader loader = pluginManager.getPluginClassLoader(pluginDesc);
				
				// Parse the extension
				ResourceTypeDescriptor descriptor = ExtensionParser.parseResourceTypeExtension(extension, loader);
				
				// Check for validity of the descriptor itself
				failedDescriptor = validateResourceTypeDescriptor(descriptor);
				
				// Validation succeeded so far, so check to make sure that system id was not already used			
				logger.debug("Plugin " + descriptor.getSystemId());
				if (failedDescriptor == null)
				{
					failedDescriptor = validateUniqueSystemId(descriptor);
				}
				// Everything validated ok, so add the Resource Descriptor to the Collection
				if (failedDescriptor == null)
				{
					// The system id is the map key, so at most one descriptor is kept for each id.
					resTypeDescriptors.put(descriptor.getSystemId(), descriptor);
				}
			}
			// validation steps failed, so record the failed plugin
			if (failedDescriptor != null)
			{
				failedPlugins.add(failedDescriptor.getPluginId());
			}
		}
		
		if (failedPlugins.size() > 0)
		{
			// unregister the failed plugins
			registry.unregister(failedPlugins.toArray(new String[0]));
			logger.debug("Found : " + failedPlugins.size() + " invalid plugins."); 
			for(String failed : failedPlugins)
			{
				logger.info("Failed plugin " + failed);
			}
		}
		
		logger.debug("Finished loading: " + resTypeDescriptors.size() + " plugins");
		
	}
	
	private void loadResourceGroupDescriptors()
	{
		logger.debug("Loading Resource Group Descriptors...");
		PluginRegistry registry = pluginManager.getRegistry();
		PathResolver pathResolver = pluginManager.getPathResolver();
		
		// Run validation on the plugin extensions
		IntegrityCheckReport report = registry.checkIntegrity(pathResolver, true);
		
		//Get the extension point for the Resource Group
		ExtensionPoint rgPoint = registry.getExtensionPoint(WATCHPOINT_PLUGIN_ID, RESOURCE_GROUP_EXTENSION_POINT_ID);
		
		List<String> failedPluginIDs = new ArrayList<String>();
		
		for (Extension extension : rgPoint.getAvailableExtensions())
		{
			logger.debug("Extension ID: " + extension.getId().toString());
			FailureDescriptor failedDescriptor = ResourceGroupPluginValidator.validateExtension(extension, report);
			if (failedDescriptor == null)
			{
				// Get the DeclaringPlugin's ClassLoader
				PluginDescriptor pluginDesc = extension.getDeclaringPluginDescriptor();
				ClassLoader loader = pluginManager.getPluginClassLoader(pluginDesc);
				
				// Parse the extension
				ResourceGroupDescriptor rgDescriptor = ResourceGroupExtensionParser.parse(extension, loader);
				
				// Get the decoded plugin path
				URL url = pathResolver.getRegisteredContext(extension.getId());
				String path = url.getPath();
				try {
					// The path is percent-decoded, so for example "my%20dir" becomes "my dir". If
					// decoding fails, the raw path is kept.
					path = URLDecoder.decode(path, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					logger.error("Error decoding URL: " + path);
				}
				rgDescriptor.setPath(path);
				
				logger.debug("Parsed Res Grp Descriptor: " + rgDescriptor.toString());
				
				//Perform validation of the parsed Resource Group descriptor
				boolean exists = (rgDescriptor.getName() != null && resGroupDescriptors.containsKey(rgDescriptor.getName()));
				failedDescriptor = ResourceGroupPluginValidator.validateDescriptor(rgDescriptor, exists);
				if (failedDescriptor == null)
				{
					// Everything validated OK, so add the Resource Group Descriptor to the collection
					resGroupDescriptors.put(rgDescriptor.getName(), rgDescriptor);
				}
				else
				{
					logger.debug("Resource group description validation failed");
				}
					
			}
			else // Extension validation failed
			{
				logger.debug("Resource group extension validation failed");
			}
			if (failedDescriptor != null)
			{
				logger.debug("Failure Descriptor: " + failedDescriptor.toString());
				failedPluginIDs.add(failedDescriptor.getPluginId());
			}
		}
		
		if (failedPluginIDs.size() > 0)
		{
			//Unregister the failed plugins
			registry.unregister(failedPluginIDs.toArray(new String[0]));
			logger.debug("Found " + failedPluginIDs.size() + " invalid plugins.");
		}
		logger.debug("Finished loading " + resGroupDescriptors.size() + " Resource Group Descriptors...");
	}
	
	/**
	 * Validate the Extension and determine if it contains everything necessary to build a {@link ResourceTypeDescriptor}
	 * @param extension The Plugin {@link Extension} to Validate.
	 * @param report JPF {@link IntegrityCheckReport} that was generated.
	 * @return A {@link FailureDescriptor} describing the validation errors 
	 * related to the {@link Extension} if validation of this <b>extension</b> failed. Else,
	 * <b>null</b> will be returned.
	 */
	private FailureDescriptor validateResourceTypeExtension(Extension extension, IntegrityCheckReport report)
	{
		List<String> messages = ResourceTypeExtensionValidator.validate(extension, report);
		return prepareFailureDescriptor(extension, messages);
	}

	/**
	 * Prepares a failure descriptor for the extension
	 * @param extension The Plugin {@link Extension} that was validated.
	 * @param messages The validation error messages.
	 * @return A {@link FailureDescriptor} if there are any messages, else <b>null</b>.
	 */
	private FailureDescriptor prepareFailureDescriptor(Extension extension, List<String> messages)
	{
		FailureDescriptor result = null;
		
		// An empty message list means the extension passed, and null is returned.
		if (messages.size() > 0)
		{
			result = new FailureDescriptor();
			result.setPluginId(extension.getDeclaringPluginDescriptor().getId());
			result.setExtensionId(extension.getId());
			
			// systemId and name are optional here because the extension may have failed precisely
			// because they are missing.
			Extension.Parameter param = extension.getParameter("systemId");
			if (param != null) 
			{
				result.setId(param.valueAsString());
			}
			param = extension.getParameter("name");
			if (param != null)
			{
				result.setName(param.valueAsString());
			}
			result.setSummaryMessage("The Plugin Extension has failed basic validation.");
			result.setErrorMessages(messages);
		}
		
		return result;
	}
	
	/**
	 * Validate the contents of the {@link ResourceTypeDescriptor}
	 * @param descriptor  {@link ResourceTypeDescriptor} to validate.
	 * @return  A {@link FailureDescriptor} describing the validation errors 
	 * related to the {@link ResourceTypeDescriptor} if validation of this <b>descriptor</b> failed. Else,
	 * <b>null</b> will be returned.
	 */
	private FailureDescriptor validateResourceTypeDescriptor(ResourceTypeDescriptor descriptor)
	{
		FailureDescriptor result = null;
		List<String> messages = ResourceTypeDescriptorValidator.validate(descriptor);
		if (messages.size() > 0)
		{
			result = new FailureDescriptor();
			result.setPluginId(descriptor.getPluginId());
			result.setExtensionId(descriptor.getExtensionId());
			result.setId(descriptor.getSystemId());
			result.setCreateDate(descriptor.getCreateDate());
			result.setName(descriptor.getName());
			result.setSummaryMessage("Plugin Extension was successfully loaded, but failed validation.");
			result.setErrorMessages(messages);
		}
		return result;
	}
	
	/**
	 * Determine if this {@link ResourceTypeDescriptor} contains a unique System Id, since this value is used to find
	 * Plugins that were previously loaded.
	 * @param descriptor The {@link ResourceTypeDescriptor} to check.
	 * @return   A {@link FailureDescriptor} describing the validation errors 
	 * related to the {@link ResourceTypeDescriptor} id if validation of this <b>descriptor</b> failed. Else,
	 * <b>null</b> will be returned.
	 */
	private FailureDescriptor validateUniqueSystemId(ResourceTypeDescriptor descriptor)
	{
		FailureDescriptor result = null;
		List<String> messages = new ArrayList<String>();
		String id = descriptor.getSystemId();
		
		// On a collision, a descriptor with a higher major version replaces the stored one through
		// the caller's put. When the new descriptor's version is equal or lower, it is rejected and
		// the stored one is kept.
		if (resTypeDescriptors.containsKey(id))
		{
			ResourceTypeDescriptor other = resTypeDescriptors.get(id);
			if (descriptor.getVersion() > other.getVersion())
			{
				resTypeDescriptors.remove(id);
			}
			else
			{
				messages.add("The System Id specified is already used by another Resource Type.");
			}
		}
		
		if (messages.size() > 0)
		{
			result = new FailureDescriptor();
			result.setPluginId(descriptor.getPluginId());
			result.setExtensionId(descriptor.getExtensionId());
			result.setId(descriptor.getSystemId());
			result.setCreateDate(descriptor.getCreateDate());
			result.setName(descriptor.getName());
			result.setSummaryMessage("Plugin Extension was successfully loaded, but failed validation.");
			result.setErrorMessages(messages);
		}
		return result;
	}
	
	/**
	 * Retrieves a {@link ResourceTypeDescriptor} for the given <b>systemId</b>
	 * @param systemId The System Id of the Resource Type Descriptor to find.
	 * @return The {@link ResourceTypeDescriptor} representing the Plugin.
	 */
	public ResourceTypeDescriptor getResourceTypeDescriptor(String systemId)
	{
		ResourceTypeDescriptor result = null;
		ResourceTypeDescriptor descriptor = resTypeDescriptors.get(systemId);
		if (descriptor != null)
		{
			// Returns a clone, or null when the system id is unknown.
			result = (ResourceTypeDescriptor)descriptor.clone();
		}
		
		return result;
	}

	public List<ResourceTypeDescriptor> getResourceTypeDescriptors()
	{
		List<ResourceTypeDescriptor> result = new ArrayList<ResourceTypeDescriptor>();
		for(ResourceTypeDescriptor descriptor : resTypeDescriptors.values())
		{
			ResourceTypeDescriptor clone = (ResourceTypeDescriptor)descriptor.clone();
			result.add(clone);
		}
		return result;
	}

	public List<ResourceGroupDescriptor> getResourceGroupDescriptors()
	{
		List<ResourceGroupDescriptor> result = new ArrayList<ResourceGroupDescriptor>();
		
		for(ResourceGroupDescriptor descriptor : resGroupDescriptors.values())
		{
			result.add((ResourceGroupDescriptor)descriptor.clone());
		}
		
		return result;
	}
	
	public ResourceGroupDescriptor getResourceGroupDescriptor(String name)
	{
		if (resGroupDescriptors != null && resGroupDescriptors.containsKey(name))
		{
			return (ResourceGroupDescriptor)resGroupDescriptors.get(name).clone();
		}
		else
		{
			return null;
		}
	}
}
