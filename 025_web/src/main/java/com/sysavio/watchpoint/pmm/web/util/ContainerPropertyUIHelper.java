/*
 * Moves container properties between request name/value arrays, container entities and form beans.
 * names and values are parallel arrays, where entry i of one pairs with entry i of the other, so
 * values must be at least as long as names. updateProperties matches names case-insensitively
 * against the container's properties.
 */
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

public class ContainerPropertyUIHelper {
	
	/**
	 * Collects the distinct property names across every container in the "Container Cache" and
	 * joins them with commas, so names A,B and B,C give A, B and C once each, in HashSet order
	 * rather than sorted.
	 */
	public static String getExistingPropertyNames() {
		Set<String> existingProperties = new HashSet<String>();
		
		@SuppressWarnings("unchecked")
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>)
			ServiceRegistry.getDefault().lookup("Container Cache");
		
		for (Serializable contextId : containerCache.getKeys()) {
			IContainer container = containerCache.get(contextId);
			for (ContainerProperty property:container.getProperties()) {
				existingProperties.add(property.getName());
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String p:existingProperties) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(p);
		}
		
		return sb.toString();
	}
	
	public static void createProperties(String[] names, String[] values, IContainer container) {
		// A null names array adds nothing; values is not checked.
		if (names == null) {
			return;
		}
		for (int i=0; i<names.length; i++) {
			container.addProperty(names[i], values[i]);
		}
	}
	
	public static void updateProperties(String[] names, String[] values, IContainer container) {
		// An empty or null submission clears every property from the container.
		if (names == null || names.length == 0) {
			container.removeAllProperties();
			return;
		}
		//remove old properties from the container
		List<ContainerProperty> toDelete = new ArrayList<ContainerProperty>();
		for (ContainerProperty p:container.getProperties()) {
			if (!isPropertyPresent(p.getName(), names)) {
				toDelete.add(p);
			}
		}
		// Removal runs in a second loop so the container's property list is not changed while it
		// is being iterated.
		for (ContainerProperty dp:toDelete) {
			container.removeProperty(dp.getName());
		}
		
		for (int i=0; i<names.length; i++) {
			// A case-insensitive match keeps its stored name casing and only takes the new value.
			ContainerProperty p = findProperty(names[i], container.getProperties());
			if (p == null) {
				container.addProperty(names[i], values[i]);
			} else {
				p.setValue(values[i]);
			}
		}
	}
	
	private static ContainerProperty findProperty(String name, List<ContainerProperty> props) {
		for (ContainerProperty p: props) {
			if (p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}
	
	private static boolean isPropertyPresent(String name, String[] names) {
		for (String n:names) {
			if (n.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	public static List<ContainerPropertyForm> getPropertyForms(List<ContainerProperty> properties) {
		List<ContainerPropertyForm> propertyForms = new ArrayList<ContainerPropertyForm>();
		for (ContainerProperty property:properties) {
			// Each property must have a non-null context, whose id is copied into the form.
			propertyForms.add(new ContainerPropertyForm(property.getId(), property.getName(), property.getValue(),
				property.getContext().getId()));
		}
		return propertyForms;
	}

	public static List<ContainerPropertyForm> getPropertyForms(String[] names, String[] values) {
		List<ContainerPropertyForm> propForms = new ArrayList<ContainerPropertyForm>();
		if (names != null) {
			// Builds forms with only a name and a value, for redisplaying submitted input.
			for (int i=0; i<names.length; i++) {
				propForms.add(new ContainerPropertyForm(names[i], values[i]));
			}
		}
		return propForms;
	}
}
