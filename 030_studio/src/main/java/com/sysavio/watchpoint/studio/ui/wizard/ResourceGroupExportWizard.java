/*
 * Wraps a resource group in the generic export wizard. The actual export is handed to the resource
 * group service, together with the attributes the wizard pages collect.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;

import java.io.File;
import java.util.Map;

public class ResourceGroupExportWizard extends WPDTOExportWizard<ResourceGroup>
{
	private static final String TITLE = "Export Resource Group";
	
	private static final String SUFFIX = "plugins" + File.separator +
										 "groups" + File.separator;
	
	public ResourceGroupExportWizard(ResourceGroup group)
	{
		// The settings section is named from the system ID, so "AB" gives "AB resource group". The
		// folder suffix is plugins, groups and then the group name, joined with the platform
		// separator.
		super(group, group.getSystemId() + " resource group", SUFFIX + group.getName(), TITLE);
	}

	@Override
	protected void export(ResourceGroup dtoObject, Map<String, Object> exportInputAttrs)
			throws ExportFailureException
	{
		ServiceFactory.createFactory().createResourceGroupService().exportResourceGroup(dtoObject, exportInputAttrs);
	}
}
