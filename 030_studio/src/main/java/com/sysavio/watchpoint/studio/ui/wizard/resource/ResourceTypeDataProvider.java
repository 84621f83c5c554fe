/*
 * Lists the resource types at an import location that are newer than the ones already stored
 * locally. getItems caches the local resource types in the existing field, then reads the types at
 * the location through a service re-pointed at that location. filter then drops every type whose
 * local counterpart, matched by system id, has the same or a higher version. setImportLocation
 * must be called before getItems, and findExistingResourceType only works after getItems has
 * filled the cache.
 */
package com.sysavio.watchpoint.studio.ui.wizard.resource;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.fs.dao.DataAccessFactoryImpl;
import com.sysavio.watchpoint.studio.external.imports.ImportDataProvider;
import com.sysavio.watchpoint.studio.external.jpf.JPFContextFactory;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.impl.ServiceImpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.jbpm.gd.jpdl.Plugin;

public class ResourceTypeDataProvider implements ImportDataProvider {

	private String location;
	private Collection<ResourceType> existing;
	private static final Logger logger = Logger.getLogger(ResourceTypeDataProvider.class);
	
	public String getImportLocation() {
		return location;
	}

	public void setImportLocation(String s) {
		location = s;
	}
	
	/**
	 * Return the resource types at the import location that may be imported.
	 */
	public Collection<? extends IWatchPointDTO> getItems() {
		if(location == null) {
			throw new IllegalArgumentException("Import location must be specified");
		}
		logger.debug("Importing from " + location);
		// This service keeps its default configuration, so the result is the local store; it must
		// be loaded before filter runs, because findExistingResourceType reads it.
		existing = ServiceFactory.createFactory().createResourceTypeService().getResourceTypeList();
		List<ResourceType> types = getTypesToImport();
		filter(types);
		logger.debug("Found " + types.size() + " items");
		return types;
	}
	
	protected void filter(List<ResourceType> types) {
		Iterator<ResourceType> i = types.iterator();
		String pluginId = Plugin.getDefault().getBundle().getSymbolicName();
		MultiStatus status = new MultiStatus(pluginId, IStatus.WARNING, "Some items cannot be imported", null);
		while(i.hasNext()) {
			ResourceType rt = i.next();
			ResourceType existing = findExistingResourceType(rt.getSystemId());
			logger.debug(rt.getName() + " - v" + rt.getVersion() + ", looking for existing version");
			if(existing != null) {
				logger.debug(existing.getName() + " - v" + existing.getVersion() + " exists");
			}
			// Example: with local v3, an import of v3 or v2 is removed and gets an error entry,
			// while v4 is kept. A type with no local match always stays. The local variable
			// existing shadows the field here.
			if(existing != null && existing.getVersion() >= rt.getVersion()) {
				i.remove();
				String message = rt.getName() + " v" + rt.getVersion() + " - version must exceed " + 
					existing.getVersion();
				status.add(new Status(IStatus.ERROR, pluginId, message));
			}
		}
		// Logged only when some type was dropped; the ERROR children raise the MultiStatus
		// severity above its initial WARNING.
		if(status.getChildren().length > 0) org.jbpm.gd.jpdl.Logger.log(status);
	}
	
	protected ResourceType findExistingResourceType(String systemId) {
		for(ResourceType rt : existing) {
			if(rt.getSystemId().equals(systemId)) {
				return rt;
			}
		}
		return null;
	}
	
	/**
	 * Return all resource types at the import location.
	 */
	protected List<ResourceType> getTypesToImport() {
		// The casts need the factory to return a ServiceImpl. Replacing its data access and
		// persistence factories makes getResourceTypeList read from the import location.
		IResourceTypeService service = ServiceFactory.createFactory().createResourceTypeService();
		((ServiceImpl)service).setDataAccessFactory(new DataAccessFactoryImpl());
		((ServiceImpl)service).setPersistenceContextFactory(new JPFContextFactory(location));
		return service.getResourceTypeList();
	}
}
