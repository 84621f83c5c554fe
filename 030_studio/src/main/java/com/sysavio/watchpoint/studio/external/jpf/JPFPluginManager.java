package com.sysavio.watchpoint.studio.external.jpf;

import com.sysavio.watchpoint.studio.external.jpf.model.ResourceGroupDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.ResourceTypeDescriptor;

import java.util.List;

/**
 * initialize must run before the getters return anything; close empties the collections again.
 */
public interface JPFPluginManager
{
	/**
	 * Gets a List of ResourceTypeDescriptors found in all added Plugins.
	 * 
	 * @return List of <b>ResourceTypeDescriptor</b> objects.
	 */
	public List<ResourceTypeDescriptor> getResourceTypeDescriptors();
	
	
	/**
	 * Gets a List of ResourceGroupDescriptors found in all the added Plugins
	 * @return List of <b>ResourceGroupDescriptor</b> objects
	 */
	public List<ResourceGroupDescriptor> getResourceGroupDescriptors();

	/**
	 * Retrieve all the parsed descriptions in their respective collections.
	 */
	public void initialize();
	
	/**
	 * Clear each collection of parsed descriptions
	 */
	public void close();
}
