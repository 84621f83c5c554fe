/*
 * Computes where the debugger searches for source when a jPDL launch starts. It uses the project
 * or folder that directly holds the template named in the launch configuration. It falls back to
 * the whole workspace when no such container can be found. Exactly one container is returned in
 * every case.
 */
package com.sysavio.watchpoint.studio.debugger.launching;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.debug.core.sourcelookup.containers.FolderSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.WorkspaceSourceContainer;

public class JpdlSourcePathComputerDelegate implements ISourcePathComputerDelegate {

	@Override
	public ISourceContainer[] computeSourceContainers(
    		ILaunchConfiguration configuration, 
    		IProgressMonitor monitor) throws CoreException {
		
		// get the template name from launch configuration
		String templateName = configuration.getAttribute(
				"com.tandberg.watchpoint.studio.template", (String) null);		

		ISourceContainer container = null;
		if (templateName != null) {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();			
			Path path = new Path(templateName);
			// The template name is treated as a path relative to the workspace root; findMember
			// returns null when nothing exists there.
			IResource resource = root.findMember(path);
			if (resource != null) {
				IContainer parent = resource.getParent();
				if (parent.getType() == IResource.PROJECT) {
					// false leaves referenced projects out of the search.
					container = new ProjectSourceContainer((IProject) parent, false);	
				} else if (parent.getType() == IResource.FOLDER) {
					// false limits the search to this folder, not its subfolders.
					container = new FolderSourceContainer(parent, false);
				}
			} 
		}
		
		// Also covers a missing resource and a resource whose parent is the workspace root, which
		// is neither a project nor a folder.
		if (container == null) {
			container = new WorkspaceSourceContainer();
		}
		 
		return new ISourceContainer[]{ container };
	}

}
