/*
 * Builds every resource group afresh from the plug-in manager's descriptors on each findAll call
 * and answers each query by filtering that list through ReadOnlyDAO. Ids therefore hold only
 * within one listing, and each call returns new objects, so changes to a returned group are not
 * seen by later queries. Each group copies its descriptor's fields; a protection key is built from
 * the access level name alone and keeps DEFAULT_ID, and the attached resource type comes from
 * ResourceTypeDAO.toResourceType without ids or node definitions.
 */
package com.sysavio.watchpoint.studio.external.fs.dao;

import com.sysavio.watchpoint.studio.dataaccess.ResourceGroupDAI;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.jpf.JPFContext;
import com.sysavio.watchpoint.studio.external.jpf.model.ResourceGroupDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.ResourceTypeDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The resource groups of the JPF plug-ins at an import location, read through the location's
 * plug-in manager. A group's system id is that of its resource type; the type is attached when the
 * same location holds it. The groups are numbered 1, 2, ... in the manager's order.
 */
public class ResourceGroupDAO extends ReadOnlyDAO<ResourceGroup> implements ResourceGroupDAI {

	/**
	 * Kept with its JPFContext type, beside the context the base class holds, to reach the plug-in
	 * manager.
	 */
	private final JPFContext context;

	public ResourceGroupDAO(JPFContext context) {
		super(context);
		this.context = context;
	}

	public List<ResourceGroup> findAll() {
		// Fetched once before the loop so every group is matched against the same type list; the
		// null check below lets the manager return no list.
		List<ResourceTypeDescriptor> types = context.getPluginManager().getResourceTypeDescriptors();
		List<ResourceGroup> groups = new ArrayList<ResourceGroup>();
		long id = 1;
		for (ResourceGroupDescriptor descriptor : context.getPluginManager().getResourceGroupDescriptors()) {
			ResourceGroup group = new ResourceGroup();
			group.setId(id++);
			group.setName(descriptor.getName());
			group.setDescription(descriptor.getDescription());
			group.setSystemId(descriptor.getSystemId());
			group.setPath(descriptor.getPath());
			group.setFunctionalType(descriptor.getFunctionalType());
			group.setAllocationStrategyClassName(descriptor.getAllocationStrategyClass());
			// Boolean.TRUE.equals turns a missing (null) flag into false instead of failing on
			// unboxing.
			group.setInternallyAcquired(Boolean.TRUE.equals(descriptor.getIsInternallyAcquired()));
			group.setImageFileName(descriptor.getImagePath());
			group.setVersion(descriptor.getVersion());
			// Without an access level this method sets no protection key on the group.
			if (descriptor.getAccessLevel() != null) {
				ProtectionKey key = new ProtectionKey();
				key.setName(descriptor.getAccessLevel());
				group.setProtectionKey(key);
			}
			if (types != null) {
				for (ResourceTypeDescriptor type : types) {
					// Every matching type is converted, so when several types share the system id
					// the last one in manager order wins; a group matching no type gets none, and
					// same treats two null ids as a match.
					if (same(descriptor.getSystemId(), type.getSystemId())) {
						group.setResourceType(ResourceTypeDAO.toResourceType(type));
					}
				}
			}
			groups.add(group);
		}
		return groups;
	}

	public List<ResourceGroup> findByResourceTypeSystemId(final String systemId) {
		return filter(new Filter<ResourceGroup>() {
			public boolean accept(ResourceGroup group) {
				// Matches the group's own system id, copied from its descriptor, not the id of an
				// attached type.
				return same(systemId, group.getSystemId());
			}
		});
	}

	public List<ResourceGroup> findByNames(final Collection<String> names) {
		return filter(new Filter<ResourceGroup>() {
			public boolean accept(ResourceGroup group) {
				// A null names collection throws NullPointerException on the first group; an empty
				// one returns no groups.
				return names.contains(group.getName());
			}
		});
	}

	public List<ResourceGroup> findByName(final String name) {
		return filter(new Filter<ResourceGroup>() {
			public boolean accept(ResourceGroup group) {
				return same(name, group.getName());
			}
		});
	}

	public List<ResourceGroup> findByProject(final String projectName) {
		return filter(new Filter<ResourceGroup>() {
			public boolean accept(ResourceGroup group) {
				return same(projectName, group.getProjectName());
			}
		});
	}

	public ResourceGroup findByPath(final String path) {
		// first gives the earliest match in manager order, or null when none has the path.
		return first(new Filter<ResourceGroup>() {
			public boolean accept(ResourceGroup group) {
				return same(path, group.getPath());
			}
		});
	}

	public ProtectionKey findProtectionKeyByName(String name) {
		for (ResourceGroup group : findAll()) {
			// Returns the key of the first group, in manager order, whose access level has the
			// name; such keys are new objects built from names and keep DEFAULT_ID.
			if (group.getProtectionKey() != null && same(name, group.getProtectionKey().getName())) {
				return group.getProtectionKey();
			}
		}
		return null;
	}

	public List<String> getAllFunctionalTypesForResourceType(String resourceTypeSystemId) {
		List<String> types = new ArrayList<String>();
		for (ResourceGroup group : findByResourceTypeSystemId(resourceTypeSystemId)) {
			// Skips null functional types and drops duplicates by a list scan, keeping first-seen
			// order until the sort.
			if (group.getFunctionalType() != null && !types.contains(group.getFunctionalType())) {
				types.add(group.getFunctionalType());
			}
		}
		// Natural String order, which puts upper case before lower case: "Zeta" sorts before
		// "alpha".
		Collections.sort(types);
		return types;
	}

	public boolean isNameExists(String name) {
		// Like every query here, this rebuilds and converts the whole group list on each call.
		return !findByName(name).isEmpty();
	}

	public int getCountByResourceType(String resourceTypeSystemId) {
		// Counts the groups whose own system id equals the given one, two nulls included.
		return findByResourceTypeSystemId(resourceTypeSystemId).size();
	}

	/** Groups at an import location are not linked to templates. */
	public List<ResourceGroup> findByTemplateUsage(String templatePath) {
		return Collections.emptyList();
	}
}
