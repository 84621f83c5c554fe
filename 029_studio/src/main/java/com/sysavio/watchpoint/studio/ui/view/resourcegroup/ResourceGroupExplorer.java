/*
 * Shows resource types as root nodes of an Eclipse tree, with their resource groups as children,
 * and offers wizards to create, view, edit, delete and export groups. getInput first rebuilds the
 * field that maps each type to its groups, then returns the type list. The inner content provider
 * answers child and parent queries from that field, so the field must be rebuilt before the viewer
 * asks for children. selectionChanged enables or disables the actions depending on whether a type
 * or a group is selected. Create and edit refresh only when their wizard ends with OK, while
 * delete refreshes whether or not the service call succeeded.
 */
package com.sysavio.watchpoint.studio.ui.view.resourcegroup;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer;
import com.sysavio.watchpoint.studio.ui.view.DefaultContentProvider;
import com.sysavio.watchpoint.studio.ui.view.ViewAction;
import com.sysavio.watchpoint.studio.ui.wizard.ResourceGroupExportWizard;
import com.sysavio.watchpoint.studio.ui.wizard.ResourceGroupWizard;
import com.sysavio.watchpoint.studio.ui.wizard.ResourceGroupWizardPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * ResourceGroupExplorer displays all resource groups.
 *
 */
public class ResourceGroupExplorer extends AbstractTreeViewExplorer {

	private IResourceGroupService rgService;
	private Action exportAction;
	private IResourceTypeService rtService;
	
	// Content provider does the work of getting the child elements
	private ResourceGroupContentProvider contentProvider = new ResourceGroupContentProvider();
	
	/** Map of resource groups by resource type. Used by the content provider to display
	 * the hierarchy... it provides the info on what the child nodes are.
	 */
	private Map<ResourceType, List<ResourceGroup>> resourceTypeGroups = new HashMap<ResourceType, List<ResourceGroup>>();

	/**
	 * Both services come from the same factory instance, which is created once per explorer.
	 */
	public ResourceGroupExplorer() {
		ServiceFactory serviceFactory = ServiceFactory.createFactory();
		this.rgService = serviceFactory.createResourceGroupService();
		this.rtService = serviceFactory.createResourceTypeService();
	}

	/**
	 * The field is replaced as a whole rather than updated in place, so the content provider reads
	 * only the newest grouping once this has run.
	 */
	@Override
	protected List<? extends IWatchPointDTO> getInput() {
		// we have a hierarchy, with all the groups per resource type. It's kind of funky to support the expansion 
		// nodes properly, so we grab the groups by resource type separately, then pass in the resource types as our
		// root nodes.
		resourceTypeGroups = getResourceGroupsByResourceType();
		List<ResourceType> resourceTypeList = rtService.getResourceTypeList();
		return resourceTypeList;
	}

	@Override
	protected IContentProvider getContentProvider() {
		return contentProvider;
	}

	@Override
	protected IBaseLabelProvider getLabelProvider() {
		return new ResourceGroupLabelProvider();
	}

	@Override
	protected void create() {
		// CREATE mode is given no existing group, and the tree is refreshed only when the wizard
		// finishes with OK.
		if (openWizard(new ResourceGroupWizard(ResourceGroupWizardPage.Mode.CREATE, null))) {
			refresh();
		}
	}

	@Override
	protected void view() {
		// The first element is cast straight to ResourceGroup; selectionChanged disables
		// viewAction while a resource type is selected.
		ResourceGroup rgSelected = (ResourceGroup) ((TreeSelection) this
				.getSelection()).getFirstElement();
		if (rgSelected == null) {
			MessageDialog.openInformation(super.getSite().getShell(),
					"Select Resource Group",
					"Please select a Resource Group to view.");
			return;
		}
		openWizard(new ResourceGroupWizard(ResourceGroupWizardPage.Mode.VIEW, rgSelected));
	}

	@Override
	protected void edit() {
		// Only a resource group selection opens the wizard; a resource type or an empty selection
		// returns without doing anything.
		Object element = ((TreeSelection) this.getSelection()).getFirstElement();
		if (element instanceof ResourceGroup) {
			ResourceGroup rgSelected = (ResourceGroup) element;
			if (rgSelected == null) {
				MessageDialog.openInformation(super.getSite().getShell(),
						"Select Resource Group",
						"Please select a Resource Group to edit.");
				return;
			}
			if (openWizard(new ResourceGroupWizard(ResourceGroupWizardPage.Mode.EDIT, rgSelected))) {
				refresh();
			}
		}
	}

	@Override
	protected void delete() {
		ResourceGroup rgSelected = (ResourceGroup) ((TreeSelection) this
				.getSelection()).getFirstElement();
		if (rgSelected == null) {
			MessageDialog.openInformation(super.getSite().getShell(),
					"Select Resource Group",
					"Please select a Resource Group to delete.");
			return;
		}
		// For a group named "Servers" the prompt reads: Are you sure you want to delete the
		// resource group 'Servers'?
		String message = new StringBuilder("Are you sure you want to delete the resource group '")
				.append(rgSelected.getName()).append("'?").toString();
		boolean response = MessageDialog.openConfirm(super.getSite().getShell(),
				"Confirm Delete", message);
		if (!response) {
			return;
		}

		// The group is deleted by its path. A failure is reported to the user and not rethrown, so
		// the refresh below still runs.
		try {
			this.rgService.deleteResourceGroup(rgSelected.getPath());
		} catch (Exception e) {
			Utility.reportError("Resource Group Deletion Failed", e);
		}

		refresh();
	}

	@Override
	protected void fillContextMenu(IMenuManager mgr) {
		super.fillContextMenu(mgr);
		// Export is added after the entries the superclass puts in the menu.
		mgr.add(exportAction);
	}

	@Override
	protected void createToolbar() {
		super.createToolbar();
		IToolBarManager tbManager = getViewSite().getActionBars()
				.getToolBarManager();
		tbManager.add(exportAction);
	}

	@Override
	protected void createActions() {
		super.createActions();
		// exportAction is only assigned here and stays null until createActions has run, yet
		// fillContextMenu and createToolbar both add this field.
		exportAction = new ViewAction(this, "Export") {
			@Override
			public void performAction() {
				ResourceGroup rgSelected = (ResourceGroup) ((TreeSelection) ResourceGroupExplorer.this.getSelection())
						.getFirstElement();
				if (rgSelected == null) {
					MessageDialog.openInformation(ResourceGroupExplorer.this.getSite().getShell(),
							"Select Resource Group",
							"Please select a Resource Group to export.");
					return;
				}
				// The export wizard is opened without a refresh, since exporting does not change
				// the tree.
				ResourceGroupExplorer.this.openWizard(new ResourceGroupExportWizard(rgSelected));
			}
		};
		// The toolbar and menu icon is loaded by file name through Utility.
		exportAction.setImageDescriptor(Utility
				.getImageDescriptor("export.png"));
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		Object element = ((TreeSelection) selection).getFirstElement();
		// With a resource type selected, only create stays enabled, because the other actions work
		// on a single group.
		if (element instanceof ResourceType) {
			ResourceType rgSelected = (ResourceType) element;
			if (rgSelected != null) {
				deleteAction.setEnabled(false);
				createAction.setEnabled(true);
				editAction.setEnabled(false);
				viewAction.setEnabled(false);
				exportAction.setEnabled(false);
			}
		} else {
			// An empty selection gives a null first element, which skips the block below and
			// leaves every action as it was.
			ResourceGroup rgSelected = (ResourceGroup) element;
			if (rgSelected != null) {
				createAction.setEnabled(true);
				editAction.setEnabled(true);
				viewAction.setEnabled(true);
				exportAction.setEnabled(true);
				
				// only enable delete if we have a resource group element, and the
				// resource group has a version of 1, and the group hasn't been persisted yet
				deleteAction.setEnabled(rgSelected.getVersion() == 1
							&& rgSelected.isDirty());
			}
		}
	}

	/**
	 * A wizard that is also an INewWizard is initialised with the workbench and an empty selection
	 * before the dialog opens. The result is true only when the dialog closes with OK, so a
	 * cancelled wizard gives false and its callers skip the refresh.
	 */
	private boolean openWizard(IWizard wizard) {
		IWorkbench workbench = super.getSite().getWorkbenchWindow()
				.getWorkbench();
		if (wizard instanceof INewWizard) {
			((INewWizard) wizard).init(workbench, new StructuredSelection());
		}
		WizardDialog dialog = new WizardDialog(workbench
				.getActiveWorkbenchWindow().getShell(), wizard);
		return dialog.open() == Window.OK;
	}

	/**
	 * Content provider for resource groups. Provides the resource groups
	 * per resource type.
	 */
	private class ResourceGroupContentProvider extends DefaultContentProvider {
		
		/**
		 * A resource type's children are the list stored under it in the map, as an array. A type
		 * with no entry gets null, and any other element falls back to the default provider.
		 */
		@Override
		public Object[] getChildren(Object element) {
			Object[] result = (Object[])null;
			if (element instanceof ResourceType) {
				ResourceType resourceType = (ResourceType)element;
				List<ResourceGroup> resourceGroups = resourceTypeGroups.get(resourceType);
				if (resourceGroups != null) {
					result = resourceGroups.toArray();
				}
			} else {
				result = super.getChildren(element);
			}
			return result;
		}
		
		@Override
		public Object getParent(Object element) {
			Object parent = null;
			if (element instanceof ResourceGroup) {
				ResourceGroup resourceGroup = (ResourceGroup)element;
				// A group's parent is its own resource type, which is the same key it was filed
				// under when the map was built.
				parent = resourceGroup.getResourceType();
			} else {
				parent = super.getParent(element);
			}
			return parent;
		}
		
		@Override
		public boolean hasChildren(Object element) {
			boolean result = false;
			if (element instanceof ResourceType) {
				ResourceType resourceType = (ResourceType)element;
				List<ResourceGroup> resourceGroups = resourceTypeGroups.get(resourceType);
				// True only for a non-empty list, so a type that has no groups is drawn without an
				// expander.
				result = resourceGroups != null && resourceGroups.size() > 0;
			} else {
				result = super.hasChildren(element);
			}
			return result;
		}
	}
	
	
	/** 
	 * Gets a map of resource groups per resource type. 
	 * @return map of list per resource type. When looking up the list for a resource type, the
	 * list that is returned is the child nodes.
	 */
	private Map<ResourceType, List<ResourceGroup>> getResourceGroupsByResourceType() {
		// Groups are fetched once per rebuild, and the map lookups below match types through the
		// HashMap's equals and hashCode.
		List<ResourceGroup> resourceGroups = rgService.getAllResourceGroups();

		// Create a Map< ResourceType, List<ResourceGroup> >
		Map<ResourceType, List<ResourceGroup>> resourceTypeGroups = new HashMap<ResourceType, List<ResourceGroup>>();
		for (ResourceGroup resourceGroup : resourceGroups) {
			// this will happen if the resource group doesn't have a resource type
			if (resourceGroup.getResourceType() == null)
				continue; // can't do much without resource type...
			ResourceType resourceType = resourceGroup.getResourceType();
			List<ResourceGroup> resourceGroupList = resourceTypeGroups.get(resourceType);
			// For example, groups A and B of type X and group C of type Y give X mapped to [A, B]
			// and Y mapped to [C], each list keeping the order the service returned.
			if (resourceGroupList == null) {
				resourceGroupList = new ArrayList<ResourceGroup>();
				resourceGroupList.add(resourceGroup);
				resourceTypeGroups.put(resourceType, resourceGroupList);
			} else {
				resourceGroupList.add(resourceGroup);
				resourceTypeGroups.put(resourceType, resourceGroupList);
			}
		}
		return resourceTypeGroups;
	}
}
