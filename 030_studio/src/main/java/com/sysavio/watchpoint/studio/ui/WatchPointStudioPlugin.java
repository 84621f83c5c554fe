package com.sysavio.watchpoint.studio.ui;

import com.sysavio.watchpoint.studio.builder.ResourceGroupVisitor;
import com.sysavio.watchpoint.studio.builder.WatchpointResourceTypeVisitor;
import com.sysavio.watchpoint.studio.builder.WatchpointTemplateVisitor;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.view.resourcetype.actions.ProjectExplorerDoubleClickListener;
import com.sysavio.watchpoint.studio.util.RequireInitializeValuesEntities;
import com.sysavio.watchpoint.studio.util.ResourceTypeRequiredDataInitializer;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonViewer;
import org.jbpm.gd.jpdl.Plugin;
import org.osgi.framework.BundleContext;

/**
 * WatchPoint Studio Plugin
 *
 */
public class WatchPointStudioPlugin extends Plugin {
    
	private static final Logger logger = Logger.getLogger(WatchPointStudioPlugin.class);

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		String jobNamePrefix = "Building Watchpoint Studio Resources";
		// Startup work runs in a background job so bundle activation does not wait on workspace
		// builds. The order matters: data initialization, then resource type builds, then template
		// builds, then cache cleanup, then listener registration. Project open or close events
		// during this pass are not seen, because the listener is added last.
		Job job = new Job(jobNamePrefix) {
			// Always reports OK; each step logs its own failures and does not abort the job.
			protected IStatus run(IProgressMonitor monitor) {
				setName(jobNamePrefix + ": Initializing data");
				initializeRequiredData();
				
				setName(jobNamePrefix + ": Resource Types");
				initializeResourceTypeBuilder();
				
				setName(jobNamePrefix + ": Templates");
				initializeTemplateBuilder();
				
				setName(jobNamePrefix + ": Checking cache consistency");
				checkDatabaseSynch();
				addDeleteListener();
				addDoubleClickProjectExplorerListener();
				return Status.OK_STATUS;
			}			
			
		};
		job.schedule();

	}
	
	/**
     * Add Double Click listener to the project Explorer items
     */
    private void addDoubleClickProjectExplorerListener() {
    	// The job runs on a worker thread, so workbench and viewer access is posted to the display
    	// thread.
    	PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// find the current active page
				IWorkbenchWindow dwindow = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				// With no active window or page, the listener is never added, and nothing retries.
				if (dwindow == null) {
					return; // no active window
				}
				IWorkbenchPage page = dwindow.getActivePage();
				if (page == null) {
					return; // can not get a page
				}

				// find the project explorer part
				IViewPart part = page.findView("org.eclipse.ui.navigator.ProjectExplorer");

				// verify element is not null
				if (part != null) {
					// get the treeviewer
					StructuredViewer viewer = (StructuredViewer) part
							.getAdapter(CommonViewer.class);
					// add the event listener
					viewer.addDoubleClickListener(new ProjectExplorerDoubleClickListener());
				}

			}
		});
	}
	
	/**
	 * Initialize required data.  
	 */
	private void initializeRequiredData() {
        ResourceTypeRequiredDataInitializer initializer = new ResourceTypeRequiredDataInitializer();
        
        initializer.initializeData(RequireInitializeValuesEntities.CONNECTION_TYPE);


	}

	/**
	 * Initialize resource builder.
	 * 1. Check each project in the workspace.
	 * 2. If it has RT Nature and either no RT has been cached for this project or it has
	 *    resource groups that are not loaded, then run RT builder for the project.
	 */
	private void initializeResourceTypeBuilder() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject projects[] = workspace.getRoot().getProjects();

		for (IProject project : projects) {
			try {
				// hasNature throws on closed or missing projects, so isAccessible must be checked
				// first.
				if (project.isAccessible() && project.hasNature("org.jbpm.gd.jpdl.resourceTypeNature")) {
					IResourceTypeService service = ServiceFactory
							.createFactory().createResourceTypeService();

					// Builds only when nothing is cached for the project or a group's plugin.xml
					// has no cached entry. Otherwise the cached data is reused as is.
					if (service.getResourceTypeByProject(project.getName())
							.isEmpty() || hasUnloadedResourceGroups(project)) {
						project.build(
								IncrementalProjectBuilder.FULL_BUILD,
								"org.jbpm.gd.jpdl.resourceTypeBuilder", null, null);
					}
				}
			} catch (CoreException e) {
				// A failure in one project is logged, and the loop continues with the remaining
				// projects.
				logger.error("Error building project " + project, e);
			}
		}
	}

	/**
	 * Check to see if we have any resource groups in this project that are not
	 * currently loaded.
	 */
	private boolean hasUnloadedResourceGroups(IProject project) {
		boolean hasUnLoaded = false;

		// get groups folder
		IFolder groupsFolder = project.getFolder("groups");
		
		// No groups folder means nothing to load, so the result is false.
		if(!groupsFolder.exists()) {
			return hasUnLoaded;
		}

		try {
			// get resource group service
			final IResourceGroupService service = ServiceFactory.createFactory()
					.createResourceGroupService();

			// check each plugin.xml file in the group folder
			for (IResource resource : groupsFolder.members()) {
				// Only direct subfolders holding a plugin.xml count; other members are ignored.
				if (resource instanceof IFolder) {
					IFolder groupFolder = (IFolder) resource;
					IFile groupFile = groupFolder.getFile("plugin.xml");

					if (groupFile.exists()) {
						// The lookup key is the portable full workspace path, e.g.
						// "/proj/groups/g1/plugin.xml". The first missing entry ends the scan.
						hasUnLoaded = service.getResourceGroupByPath(groupFile
								.getFullPath().toPortableString()) == null;
						
						if(hasUnLoaded) {
							break;
						}

					}
				}
			}

		} catch (CoreException e) {
			// If the folder listing fails, no group has been checked yet and false is returned.
			logger.error("Error reading folder: " + groupsFolder, e);
		}

		return hasUnLoaded;
	}

	/**
	 * Verify that that each cached item is still currently available in 
	 * the workspace. 
	 */
	private void checkDatabaseSynch() {
		// workflow templates
		final IWorkflowTemplateService templateService = ServiceFactory
				.createFactory().createWorkflowTemplateService();
		// Cached paths are full workspace paths. An entry whose file no longer exists is removed
		// through the same visitor the builders use.
		for (WorkflowTemplateDTO template : templateService.getTemplateList()) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IFile file = workspace.getRoot().getFile(
					new Path(template.getPath()));

			if (!file.exists()) {
				new WatchpointTemplateVisitor().deleteTemplate(file);
			}
		}

		// resource groups
		final IResourceGroupService resourceGroupService = ServiceFactory
				.createFactory().createResourceGroupService();

		for (ResourceGroup resourceGroup : resourceGroupService
				.getAllResourceGroups()) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IFile file = workspace.getRoot().getFile(
					new Path(resourceGroup.getPath()));

			if (!file.exists()) {
				new ResourceGroupVisitor().deleteResourceGroup(file);
			}

		}
		
		// resource types
		final IResourceTypeService resourceTypeService = ServiceFactory
				.createFactory().createResourceTypeService();
		
		for (ResourceType resourceType : resourceTypeService
				.getResourceTypeList()) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IFile file = workspace.getRoot().getFile(
					new Path(resourceType.getPath()));

			if (!file.exists()) {
				new WatchpointResourceTypeVisitor().delete(file);
			}

		}

	}

	/**
	 * Initialize and run template builder for any project in the workspace currently
	 * with the project nature.  
	 */
	private void initializeTemplateBuilder() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject projects[] = workspace.getRoot().getProjects();

		for (IProject project : projects) {
			try {
				if (project.isAccessible() && project.hasNature("org.jbpm.gd.jpdl.templateNature")) {
					IWorkflowTemplateService service = ServiceFactory
							.createFactory().createWorkflowTemplateService();

					// Unloaded resource groups also force a template rebuild, using the same check
					// as the resource type pass.
					if (service.getTemplatesByProject(project.getName())
							.isEmpty() || hasUnloadedResourceGroups(project)) {
						project.build(
								IncrementalProjectBuilder.FULL_BUILD,
								"org.jbpm.gd.jpdl.templateBuilder", null, null);
					}
				}
			} catch (CoreException e) {
				logger.error("Error building project " + project, e);
			}
		}
	}

	/**
	 *  Add a listener to the workspace so we can remove resources from the local caching
	 *  when projects are closed or deleted, and rebuild them when projects are opened.
	 */
	private void addDeleteListener() {

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IResourceChangeListener listener = new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				
				// The OPEN flag is set on both open and close, so isOpen() tells the two apart.
				// Only children of a CHANGED root delta are examined.
				if ((event.getDelta() != null)
						&& (event.getDelta().getKind() == IResourceDelta.CHANGED)) {

					for (IResourceDelta childDelta : event.getDelta()
							.getAffectedChildren()) {

						final boolean closeOrOpen = (childDelta.getFlags() & IResourceDelta.OPEN) == IResourceDelta.OPEN;

						if ((childDelta.getResource() instanceof IProject) && closeOrOpen) {

							IProject project = (IProject) childDelta
									.getResource();
							if (project.isOpen()) {
								runBuilders(project);
							} else {
								cleanProjectResources(project);
							}
						}
					}

				}
				
				// PRE_DELETE events carry the project and no delta. Cleanup is scheduled here,
				// before the project disappears.
				if ((event.getResource() instanceof IProject)) {
					IProject project = (IProject) event.getResource();
					if (event.getType() == IResourceChangeEvent.PRE_DELETE) {
						cleanProjectResources(project);
					}
				}
			}

		};
		workspace.addResourceChangeListener(listener);
	}

    /**
     * Run the template and resource type builders on the specified project.
     * @param project
     */
	void runBuilders(IProject project) {
		// Listener callbacks run while the workspace is locked, so builds are deferred to a job.
		Job job = new Job("Building Watchpoint Studio Resources") {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					project.build(IncrementalProjectBuilder.FULL_BUILD,
							"org.jbpm.gd.jpdl.templateBuilder", null, null);
					project.build(IncrementalProjectBuilder.FULL_BUILD,
							"org.jbpm.gd.jpdl.resourceTypeBuilder", null, null);
				} catch (CoreException e) {
					// If the template build throws, the resource type build is skipped, and the
					// job still reports OK.
					logger.error("Error building project ", e);
				}

				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	/**
	 * Clean the local cache for any resources currently associated 
	 * with the given project. 
	 * @param project
	 */
	void cleanProjectResources(IProject project) {
		// The job may run after deletion has completed, so cleanup is keyed by the project rather
		// than by its files.
		Job job = new Job("Cleaning Watchpoint Studio Resources") {
			protected IStatus run(IProgressMonitor monitor) {
				new WatchpointTemplateVisitor().delete(project);
				new ResourceGroupVisitor().delete(project);
				new WatchpointResourceTypeVisitor().delete(project);
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}
}
