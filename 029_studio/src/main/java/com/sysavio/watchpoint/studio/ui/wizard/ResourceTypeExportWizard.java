package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;

import java.util.Map;

/**
 * Class {@code ResourceTypeExportWizard} supports exporting resource types.
 */
public class ResourceTypeExportWizard extends WPDTOExportWizard<ResourceType>{

	private ServiceFactory factory = ServiceFactory.createFactory();
	
	/**
	 * Creates a new resource type export wizard with a resource type.
	 * @param resourceType the resource type to export
	 */
	public ResourceTypeExportWizard(ResourceType resourceType) {
		super(resourceType);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sysavio.watchpoint.studio.ui.wizard.WPDTOExportWizard#export
	 */
	@Override
	protected void export(ResourceType resourceType, Map<String, Object> parameters) throws ExportFailureException {
		IResourceTypeService service = factory.createResourceTypeService();
		// Only the id is passed, so the service exports what is stored rather than this DTO's
		// fields.
		service.exportResourceType(resourceType.getId(), parameters);
	}
}
