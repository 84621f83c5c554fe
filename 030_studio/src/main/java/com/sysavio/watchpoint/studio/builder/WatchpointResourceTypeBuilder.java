package com.sysavio.watchpoint.studio.builder;

import com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer;
import java.util.Map;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The builder of resource type projects (id org.jbpm.gd.jpdl.resourceTypeBuilder): a full build visits every
 * resource of the project, an incremental build the changed ones.
 */
public class WatchpointResourceTypeBuilder extends IncrementalProjectBuilder {

	public static final String BUILDER_ID = "org.jbpm.gd.jpdl.resourceTypeBuilder";

	private static final String[] VIEW_IDS = {"com.sysavio.gd.ResourceTypeExplorer", "com.sysavio.gd.ResourceGroup",
			"com.sysavio.gd.TemplateExplorer", "com.sysavio.gd.NodeDefinitionExplorer"};

	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		IResourceDelta delta = kind == FULL_BUILD ? null : getDelta(getProject());
		if (delta == null) {
			getProject().accept(new WatchpointResourceTypeVisitor());
		} else {
			delta.accept(new WatchpointResourceTypeVisitor());
		}
		refreshViews();
		return null;
	}

	/**
	 * Shows the resource types, groups and templates again in the Resource Type Explorer, Resource Group and Template
	 * Explorer views, when the workbench runs.
	 */
	public static void refreshViews() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window == null || window.getActivePage() == null) {
					return;
				}
				for (String id : VIEW_IDS) {
					IViewPart view = window.getActivePage().findView(id);
					if (view instanceof AbstractTreeViewExplorer) {
						((AbstractTreeViewExplorer) view).refresh();
					}
				}
			}
		});
	}
}

