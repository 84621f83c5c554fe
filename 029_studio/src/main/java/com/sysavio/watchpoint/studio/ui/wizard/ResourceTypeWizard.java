/*
 * Creates a new resource type from the values on a single ResourceTypeWizardPage. performFinish
 * rejects a name or system ID that is already taken, then asks the service to save the new type
 * and keeps the returned object. Callers can read that object through getResourceType once the
 * wizard has finished.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Handles the Create ResourceType Wizard operation. Uses the ResourceTypeWizardPage for 
 * collecting the input from the user.
 *
 */

public class ResourceTypeWizard extends Wizard implements INewWizard {
	
	ResourceTypeWizardPage page;
	IResourceTypeService rtService;	
	/**
	 * Stays null until performFinish succeeds, so getResourceType returns null after a cancel or a
	 * failed finish.
	 */
	ResourceType resourceType;
	
	public ResourceTypeWizard() {
		setWindowTitle("Create Resource Type");
		rtService = ServiceFactory.createFactory().createResourceTypeService();
	}
	
	public ResourceType getResourceType() {
		return resourceType;
	}

	@Override
	public boolean performFinish() {
		// The name check runs first. When both the name and the system ID are taken, only the name
		// message is shown. Returning false keeps the wizard open so the user can change the
		// value.
		try {
			// check for uniqueness before creating
			if (!rtService.isResourceTypeNameUnique(page.getResourceTypeName())) {
				page.setErrorMessage("A Resource Type with this name already exists");
				return false;
			}
			if (!rtService.isResourceTypeSystemIdUnique(page.getResourceTypeSystemID())) {
				page.setErrorMessage("A Resource Type with this System ID already exists");
				return false;
			}
			
			// create the resource type
			ResourceType newResourceType = new ResourceType();
			newResourceType.setName(page.getResourceTypeName());
			newResourceType.setSystemId(page.getResourceTypeSystemID());
			newResourceType.setDescription(page.getResourceTypeDescription());
			newResourceType.setConnectionType(page.getConnectionType());
			
			// save the resource type and get the persistent version
			resourceType = rtService.createResourceType(newResourceType);
			
		} catch (Exception e) {
			// Any exception is reported here and false is returned, so the dialog stays open and
			// resourceType is not changed.
			Utility.reportError("Resource Type Creation Failed.", e);
			return false;
		}
		return true;
	}


	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// not used
	}
    
    @Override
    public void addPages() {
    	// performFinish reads from this page, so addPages must run before it.
    	page = new ResourceTypeWizardPage();
    	addPage(page);
    }

}
