/*
 * Keeps a stored index of resource groups in step with the plugin.xml files in the workspace,
 * driven either by a full resource walk or by an incremental delta. Each plugin.xml outside the
 * Java output folder is parsed, saved through the resource group service and validated into
 * problem markers on the file. After that, groups sharing its old or new name and the workflow
 * templates that use it are revalidated. Deletion removes the stored group by path and then
 * revalidates the same homonyms and templates. Validation writes error and warning flags back onto
 * each group and saves it again.
 */
package com.sysavio.watchpoint.studio.builder;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.fs.dao.ResourceGroupParser;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.util.ValidationMessages;
import com.sysavio.watchpoint.studio.ui.view.DTONameDecorator;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.jbpm.gd.common.model.NamedElement;

public class ResourceGroupVisitor implements IResourceDeltaVisitor, IResourceVisitor {
	
	private static final Logger logger = Logger.getLogger(ResourceGroupVisitor.class);
	
	/**
	 * Marker type owned by this visitor; clearing only this type leaves other markers on the file
	 * untouched.
	 */
	private static final String MARKER_TYPE = "org.jbpm.gd.jpdl.resourceGroupProblem";
	
	/**
	 * Visit resource delta
	 * Update resource groups index only for plugin.xml files
	 */
 	public boolean visit(IResourceDelta delta) throws CoreException {
		// Returning false stops the walk from descending into the subtree, which is how the output
		// folder is skipped in both visit methods.
		boolean visitChilden = true;
		IResource resource = delta.getResource();
		
		if (!this.isClassesFolder(resource)) {
			boolean isPlugin = checkPluginXML(resource);
			
			if (isPlugin) {
				// Add ALL data to DB
				switch (delta.getKind()) {
					case IResourceDelta.ADDED:
					case IResourceDelta.CHANGED:
						this.saveOrUpdate(resource);
						break;
					// A removed file can no longer be parsed, so the stored group is found by its
					// workspace path instead; other delta kinds are ignored.
					case IResourceDelta.REMOVED:
						this.deleteResourceGroup(resource);
						break;
				}
			}
		} else {
			visitChilden = false;
		}
		return visitChilden;
	}
 	
 	/**
 	 * Visit resource
 	 * Update resource groups index only for plugin.xml files
 	 **/
 	public boolean visit(IResource resource) {
		boolean visitChilden = true;

		if (!this.isClassesFolder(resource)) {
			boolean isPlugin = checkPluginXML(resource);
			if (isPlugin) {
				this.saveOrUpdate(resource);
			}
		} else {
			visitChilden = false;
		}
		return visitChilden;
	}
	
 	/**
 	 * Replaces this file's markers with one marker per validation message, then records whether
 	 * any errors or warnings were found on the group and saves it. Both saveOrUpdate and every
 	 * homonym revalidation go through here.
 	 */
 	void validateResourceGroup(IFile file, ResourceGroup resourceGroup) {
 		IResourceGroupService service = ServiceFactory.createFactory().createResourceGroupService();
 		List<ValidationMessage> messages = service.validateResourceGroup(resourceGroup);
		
		try {
			// With includeSubtypes false and DEPTH_ZERO, only markers of exactly this type on the
			// file itself are removed; a failure is logged and new markers are still added.
			file.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
		} catch (CoreException e) {
			logger.error("Error deleting markers", e);
		}
		
		boolean hasErrors = false;
		boolean hasWarnings = false;
		
		// Create new markers fo found problems
		if (messages != null && !messages.isEmpty()) {
			
			for (ValidationMessage message : messages) {
				try {
					IMarker marker = file.createMarker(MARKER_TYPE);
					
					// The raw code is the fallback text if the message lookup or name decoration
					// throws.
					String msg = message.getCode();
					
					try {
						msg = ValidationMessages.getInstance().getMessage(message);

						// append xmlname
						String elementName = "";
						if (message.getElement() instanceof NamedElement) {
							elementName = ((NamedElement)message.getElement()).getName();
						} else if (message.getElement() instanceof IWatchPointDTO) {
							elementName = new DTONameDecorator((IWatchPointDTO)message.getElement()).getName();
						}
						
						// An element named "Group1" turns "msg" into "Group1 : msg"; an empty or
						// missing name leaves the text as is.
						if (elementName != null && !elementName.isEmpty()) {
							msg = elementName + " : " + msg;
						}
					} catch (Exception e) {
						logger.error("Error reading properties", e);
					}
					
					marker.setAttribute(IMarker.MESSAGE, msg);
					
					// Anything not matched below stays an error. Notifications become info markers
					// and set neither flag.
					int severity = IMarker.SEVERITY_ERROR;
					
					switch (message.getType()) {
					case Notification:
						severity = IMarker.SEVERITY_INFO;
						break;
					case Warning:
						hasWarnings = true;
						severity = IMarker.SEVERITY_WARNING;
						break;
					case Error:
						hasErrors = true;
						break;
					}
					
					marker.setAttribute(IMarker.SEVERITY, severity);
					marker.setAttribute(IMarker.LINE_NUMBER, 1);
					message.copyAttributesTo(marker);
				} catch (CoreException e) {
					logger.error("Error adding marker", e);
				}
			}
			
		}
			
		// Both flags end up false when there were no messages, so earlier problems are cleared on
		// the stored group.
		resourceGroup.setHasErrors(hasErrors);
		resourceGroup.setHasWarnings(hasWarnings);
		service.saveResourceGroup(resourceGroup);
 	}
 	
 	/**
 	 * Saves resource group to the DB
 	 * @param resource
 	 */
 	void saveOrUpdate(IResource resource) {
 		// The cast relies on callers passing only resources that checkPluginXML accepted.
 		IFile file = (IFile)resource;
		ResourceGroup resourceGroup = ResourceGroupParser.parse(file);
		
		if (resourceGroup != null) {
			// populate with project name
			resourceGroup.setProjectName(file.getProject().getName());
			// resource group path depend on resource used during the parsing
			// to obtain new resource path use data from resource
			resourceGroup.setPath(resource.getFullPath().toPortableString());
			
			IResourceGroupService service = ServiceFactory.createFactory().createResourceGroupService();
			// The old name is read before this save so a rename can still be detected.
			ResourceGroup previousResourceGroup = service.getResourceGroupByPath(resourceGroup.getPath());
			
			String previousResourceGroupName = null;
			
			if (previousResourceGroup != null) {
				previousResourceGroupName = previousResourceGroup.getName();
			}
			
			service.saveResourceGroup(resourceGroup);
			
			validateResourceGroup(file, resourceGroup);
			
			// Runs after the current group's own validation, so its homonyms are checked against
			// the freshly saved entry.
			validateNameChanges(previousResourceGroupName, resourceGroup);
			
			validateDependencies(resourceGroup);
		}
 	}
 	
 	/**
 	 * Validate all workflows using this resource group
 	 * @param resourceGroup
 	 */
	private void validateDependencies(ResourceGroup resourceGroup) {
		logger.debug("Validating deps for " + resourceGroup.getName());
		IWorkflowTemplateService templateService = ServiceFactory.createFactory().createWorkflowTemplateService();
		WatchpointTemplateVisitor templateVisitor = new WatchpointTemplateVisitor();

		// Templates are matched by group name, not path, so every group carrying this name affects
		// them.
		List<WorkflowTemplateDTO> referencingTemplates = templateService.getTemplatesByResourceGroupUsage(resourceGroup.getName());
		// The set drops duplicate templates, so each one is validated only once per call.
		Set<WorkflowTemplateDTO> set = new HashSet<WorkflowTemplateDTO>(referencingTemplates);
		logger.debug("Validating " + set.size() + " templates");
		
		for (WorkflowTemplateDTO referencingTemplate : set) {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(referencingTemplate.getPath()));
			templateVisitor.validateTemplate(file, referencingTemplate);
		}

		
	}

	void validateNameChanges(String previousResourceGroupName, ResourceGroup resourceGroup) {
		IResourceGroupService service = ServiceFactory.createFactory().createResourceGroupService();
		
		// if previous resource group has different Name
		if (previousResourceGroupName != null && !previousResourceGroupName.equals(resourceGroup.getName())) {
			List<ResourceGroup> previousNameResourceGroups = service.getResourceGroupByName(previousResourceGroupName);
			for (ResourceGroup previousNameResourceGroup : previousNameResourceGroups) {
				// The group at the current path is skipped because validateResourceGroup already
				// ran for it.
				if (!previousNameResourceGroup.getPath().equals(resourceGroup.getPath())) {
					IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(previousNameResourceGroup.getPath()));
					this.validateResourceGroup(file, previousNameResourceGroup);
				}
			}
		}
		
		
		// revalidate other resource groups with the current name
		List<ResourceGroup> newNameResourceGroups = service.getResourceGroupByName(resourceGroup.getName());
		for (ResourceGroup newNameResourceGroup : newNameResourceGroups) {
			if (!newNameResourceGroup.getPath().equals(resourceGroup.getPath())) {
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(newNameResourceGroup.getPath()));
				this.validateResourceGroup(file, newNameResourceGroup);
			}
		}
	}
	
	/**
	 * Delete resource group and revalidate resource groups with the same name
	 * @param resource
	 */
	public void deleteResourceGroup(IResource resource) {
		IResourceGroupService service = ServiceFactory.createFactory().createResourceGroupService();
		
		// Uses the same portable full-path key that saveOrUpdate stores, so a removed file maps to
		// its earlier entry.
		ResourceGroup group = service.getResourceGroupByPath(resource.getFullPath().toPortableString());
		
		if (group != null) {
			deleteResourceGroup(group);
		}
	}
	
	/**
	 * Deletes resource group 
	 * @param group
	 */
	private void deleteResourceGroup(ResourceGroup group) {
		IResourceGroupService service = ServiceFactory.createFactory().createResourceGroupService();
		if (group != null) {
			// Deleted first so the homonym validation below no longer counts this group.
			service.deleteResourceGroup(group.getPath());
			
			// Validate all other groups with the same name
			List<ResourceGroup> homonymous = service.getResourceGroupByName(group.getName());
			for (ResourceGroup homonym : homonymous) {
				if (!group.getPath().equals(homonym.getPath())) {
					IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(homonym.getPath()));
					validateResourceGroup(file, homonym);
				}
			}
			// Templates still referring to the deleted group's name are revalidated.
			validateDependencies(group);
		}
	}
	
	/**
	 * Delete all resource groups in the project and revalidate resource groups with the same names
	 * @param resource
	 */
	public void delete(IProject resource) {
		IResourceGroupService service = ServiceFactory.createFactory().createResourceGroupService();
		// get resource groups
		List<ResourceGroup> groups = service.getResourceGroupsByProject(resource.getName());
		// Each group goes through the same delete-and-revalidate path as a single removed file.
		for (ResourceGroup group : groups) {
			deleteResourceGroup(group);
		}
	}
	
	/**
	 * Check resource to be plugin.xml
	 * @param resource
	 * @return
	 */
	boolean checkPluginXML(IResource resource) {
		boolean isPlugin = false;
		
		// Only files named exactly plugin.xml qualify, case-sensitive; a folder with that name is
		// rejected.
		if ((resource instanceof IFile) && resource.getName().equals("plugin.xml")) {
			isPlugin = true;
		}
		return isPlugin;
	}
	
	/**
	 * Check resource to be in classes folder
	 * @param resource
	 * @return
	 */
	private boolean isClassesFolder(IResource resource) {
		boolean isClassesFolder = false;
		
		// With output location /proj/bin, both /proj/bin and /proj/bin/plugin.xml count as inside
		// it. If no output location can be read, the JavaModelException is swallowed and the
		// resource is treated as outside.
		IJavaProject project = JavaCore.create(resource.getProject());
		try {
			IPath outputFolder = project.getOutputLocation();
			if (outputFolder.isPrefixOf(resource.getFullPath())) {
				isClassesFolder = true;
			}
		} catch (JavaModelException e) {
			// no output location available, treat as not in classes folder
		}
		return isClassesFolder;
	}
}
