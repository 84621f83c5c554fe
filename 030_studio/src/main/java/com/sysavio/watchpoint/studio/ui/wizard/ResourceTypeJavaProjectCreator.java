package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.util.ResourceTypePluginFileGenerator;

import java.io.ByteArrayInputStream;
import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.w3c.dom.Document;

/**
 * Creates the workspace project of a resource type: a Java project (sources in {@code src}, classes
 * in {@code bin}, the JRE on its class path) with the resource type nature, whose builder keeps the
 * studio's index of the type up to date, and the type's {@code plugin.xml} at its root.
 */
public class ResourceTypeJavaProjectCreator {

	public static final String NATURE_ID = "org.jbpm.gd.jpdl.resourceTypeNature";

	public static final String PLUGIN_FILE = "plugin.xml";

	private final ResourceType resourceType;

	private final String projectName;

	private final URI location;

	/**
	 * @param location where the project goes; null for the default place in the workspace
	 */
	public ResourceTypeJavaProjectCreator(ResourceType resourceType, String projectName, URI location) {
		this.resourceType = resourceType;
		this.projectName = projectName;
		this.location = location;
	}

	public IProject createJavaProject() throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(projectName);
		NullProgressMonitor monitor = new NullProgressMonitor();
		if (!project.exists()) {
			IProjectDescription description = workspace.newProjectDescription(projectName);
			description.setLocationURI(location);
			project.create(description, monitor);
		}
		project.open(monitor);

		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID, NATURE_ID });
		project.setDescription(description, monitor);

		IFolder src = project.getFolder("src");
		if (!src.exists()) {
			src.create(true, true, monitor);
		}
		IFolder bin = project.getFolder("bin");
		if (!bin.exists()) {
			bin.create(true, true, monitor);
		}
		IFolder resources = project.getFolder("resources");
		if (!resources.exists()) {
			resources.create(true, true, monitor);
		}
		IJavaProject javaProject = JavaCore.create(project);
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()),
				JavaCore.newContainerEntry(JavaRuntime.newDefaultJREContainerPath()) }, bin.getFullPath(), monitor);

		if (resourceType != null) {
			resourceType.setProjectName(projectName);
			writePluginFile(project);
			// what the builder and the export read: the files and folders that the resource type ships
			IFile buildProperties = project.getFile("build.properties");
			if (!buildProperties.exists()) {
				buildProperties.create(new ByteArrayInputStream("bin.includes = plugin.xml,bin/,resources/\n".getBytes()), true, monitor);
			}
		}
		return project;
	}

	private void writePluginFile(IProject project) throws CoreException {
		try {
			Document document = ResourceTypePluginFileGenerator.generatePluginDocument(resourceType);
			IPath path = project.getLocation().append(PLUGIN_FILE);
			ResourceTypePluginFileGenerator.writePluginFile(document, path.toOSString());
			project.getFile(PLUGIN_FILE).refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR,
					"org.jbpm.gd.jpdl", "Could not write the plugin.xml of " + projectName, e));
		}
	}
}
