package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.web.formbeans.ContainerPropertyForm;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper class simplifies displaying container properties in the UI.
 *
 */
public class ContainerPropertyUIHelper {

	/**
	 * Access container cache to get group property names for autocomplete/property
	 * suggestion feature in the UI.
	 * @return comma-separated list of distinct property names
	 */
	public static String getExistingPropertyNames(){
		// The set removes duplicate names across containers, but only exact matches, so names that
		// differ only in case are both kept. The joined order comes from the HashSet and is not
		// sorted.
		Set<String> existingProperties = new HashSet<String>();
		
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.
				getDefault().lookup("Container Cache");
		for (Serializable contextId : containerCache.getKeys()){
			IContainer container = containerCache.get(contextId);
			for (ContainerProperty property : container.getProperties()){
				existingProperties.add(property.getName());
			}
		}
		
		StringBuilder sb = new StringBuilder();
		for (String p : existingProperties){
			// A comma goes before every item except the first, so the result has no leading or
			// trailing comma. An empty cache gives "".
			if (sb.length() > 0){
				sb.append(",");
			}
			sb.append(p);
		}
		return sb.toString();		
	}
	
	/**
	 * Create container's properties out of the given name and value arrays.
	 * @param names  String[]
	 * @param values String[]
	 * @param container IContainer
	 */
	public static void createProperties(String[] names, String[] values, 
			IContainer container){
		
		// Values are indexed by the names array, so values must be at least as long as names.
		for (int i = 0; i < names.length; i++){
			container.addProperty(names[i], values[i]);
		}
	}
	
	/**
	 * Update properties. Given name/value arrays hold all existing property
	 * names and values along with any added properties. Any name-value
	 * pairs present in the container's properties missing from the 
	 * given arrays are deleted.
	 * @param names
	 * @param values
	 * @param container
	 */
	public static void updateProperties(String[] names, String[] values, 
			IContainer container){
		
		// A null or empty names array means the user removed every property, so all of them are
		// cleared.
		if (names == null || names.length == 0){
			container.removeAllProperties();
			return;
		}
		
		/*
		 * Build list of properties that needs to be deleted by looking for properties
		 * missing in the given arrays.
		 */
		List<ContainerProperty> toDelete = new ArrayList<ContainerProperty>();
		// Deletions are gathered first and applied afterwards, because removing items while
		// iterating getProperties() could break the iteration.
		for (ContainerProperty p : container.getProperties()){
			if (!isPropertyPresent(p.getName(), names)){
				toDelete.add(p);
			}
		}
		/*
		 * Loop through and delete
		 */
		for (ContainerProperty dp : toDelete){
			container.removeProperty(dp.getName());
		}
		/*
		 * Loop through property names provided and add missing properties or
		 * update existing properties with the names provided.
		 */
		for (int i = 0; i < names.length; i++){
			// Properties are looked up again after the deletions, so a name that was removed
			// cannot be matched here. The match ignores case, so "Foo" updates an existing "foo"
			// in place rather than adding a second property.
			ContainerProperty p = findProperty(names[i], container.getProperties());
			if (p == null){
				container.addProperty(names[i], values[i]);	
			} else {
				p.setValue(values[i]);
			}			
		}
	}

	/**
	 * Returns the first property whose name matches ignoring case, or null when none does.
	 */
	private static ContainerProperty findProperty(String name, List<ContainerProperty> props){
		for (ContainerProperty p : props){
			if (p.getName().equalsIgnoreCase(name)){
				return p;
			}
		}
		return null;
	}
	
	/**
	 * Names are compared ignoring case, to match findProperty. A null entry in names would throw
	 * here.
	 */
	private static boolean isPropertyPresent(String name, String[] names){
		for (String n : names){
			if (n.equalsIgnoreCase(name)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Create a list of view layer container property forms from
	 * container properties.
	 * @param properties List<ContainerProperty>
	 * @return List<ContainerPropertyForm>
	 */
	public static List<ContainerPropertyForm> getPropertyForms(List<ContainerProperty> properties){
		List<ContainerPropertyForm> propertyForms = new ArrayList<ContainerPropertyForm>();
		for (ContainerProperty property : properties){
			// Each property needs a context, because its context id is carried into the form.
			propertyForms.add(new ContainerPropertyForm(property.getId(), property.getName(), 
					property.getValue(), property.getContext().getId()));
		}
		return propertyForms;
	}
	
	/**
	 * Create a list of view layer container property forms from
	 * name/value arrays.
	 * @param names
	 * @param values
	 * @return List<ContainerPropertyForm>
	 */
	public static List<ContainerPropertyForm> getPropertyForms(String[] names, String[] values){
		List<ContainerPropertyForm> propForms = new ArrayList<ContainerPropertyForm>();
		// Values must be at least as long as names, or indexing throws.
		for (int i = 0; i < names.length; i++){
			propForms.add(new ContainerPropertyForm(names[i], values[i]));
		}
		return propForms;
	}
	
}
