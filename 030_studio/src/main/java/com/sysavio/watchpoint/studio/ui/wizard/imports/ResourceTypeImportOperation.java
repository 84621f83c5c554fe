/*
 * Imports resource types from a plugin repository folder into workspace Java projects as a
 * background workspace job. runInWorkspace first scans the plugin manifests under importLocation
 * to map each resource type name to its folder (locationInfo), then, for each model, optionally
 * deletes the old project, creates a Java project, copies the folder's files except classes, and
 * packs classes into a jar under lib. locationInfo must be filled before any project content is
 * created, since the copy steps look up the source folder by project name. After the work ends,
 * whether it succeeded, was cancelled or failed, two explorer views are refreshed on the UI
 * thread.
 */
package com.sysavio.watchpoint.studio.ui.wizard.imports;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.view.AbstractTreeViewExplorer;
import com.sysavio.watchpoint.studio.ui.wizard.ResourceTypeJavaProjectCreator;
import com.sysavio.watchpoint.studio.util.FileUtil;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.java.plugin.PluginManager;
import org.java.plugin.boot.DefaultPluginsCollector;
import org.java.plugin.boot.PluginsCollector;
import org.java.plugin.util.ExtendedProperties;
import org.w3c.dom.Document;

public class ResourceTypeImportOperation extends WorkspaceJob {

	private static final String REPOSITORIES = "org.java.plugin.boot.pluginsRepositories"; //$NON-NLS-1$
	private static final String CLASSES_FOLDER_NAME = "classes";
	private static final String LIB_FOLDER_NAME = "lib";
	private static final String CLASSES_JAR_FILENAME = "device";
	private static final String CLASSES_JAR_EXTENSION = ".jar";
	/**
	 * Each element is cast to ResourceType when imported, so callers must pass only ResourceType
	 * instances.
	 */
	Collection<? extends IWatchPointDTO> models;
	String importLocation;
	/**
	 * Maps the name value read from a plugin manifest to the filesystem path of that plugin's
	 * context folder.
	 */
	Map<String, String> locationInfo;
	/**
	 * The constructor always assigns this, so the initializer has no effect on instances built
	 * through it.
	 */
	boolean overwriteExistingProjects = true;
	private final static Logger logger = Logger
			.getLogger(ResourceTypeImportOperation.class);

	public ResourceTypeImportOperation(String name,
			Collection<? extends IWatchPointDTO> models, String location,
			boolean overwriteProjects) {
		super(name);
		this.models = models;
		this.importLocation = location;
		this.overwriteExistingProjects = overwriteProjects;
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		// Total work is one unit per model plus one, but only the per-project loop reports work.
		monitor.beginTask("Importing items", models.size() + 1); //$NON-NLS-1$
		try {
			importResourceTypes(models, monitor);
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
		} catch (Exception e) {
			logger.error("Import failed", e); //$NON-NLS-1$
			// The status carries the exception's cause, not the exception itself.
			IStatus status = new Status(IStatus.ERROR, "org.jbpm.gd.jpdl", //$NON-NLS-1$
					"Import failed", //$NON-NLS-1$
					e.getCause());
			throw new CoreException(status);
		} finally {
			// Runs on success, cancel and failure alike, so the views are refreshed even after an
			// error.
			monitor.done();
			updateDisplay();
		}
		return Status.OK_STATUS;
	}

	private void importResourceTypes(Collection<? extends IWatchPointDTO> models,
			IProgressMonitor monitor) throws JavaModelException, CoreException,
					IOException, InvocationTargetException, InterruptedException {
		buildLocationInfo();
		createResourceTypeProject(models, monitor);
	}

	private void createResourceTypeProject(
			Collection<? extends IWatchPointDTO> models, IProgressMonitor monitor)
					throws JavaModelException, CoreException, IOException,
					InvocationTargetException, InterruptedException {
		for (IWatchPointDTO resourceTypeDTO : models) {
			ResourceType resourceType = (ResourceType) resourceTypeDTO;
			monitor.setTaskName(
					"Importing " + resourceType.getName() + " project."); //$NON-NLS-1$
			if (overwriteExistingProjects) {
				checkIfProjectExistsAndDelete(resourceType);
			}
			ResourceTypeJavaProjectCreator creator =
					new ResourceTypeJavaProjectCreator(
							resourceType, resourceType.getName(),
							null);
			IProject newProject = creator.createJavaProject();
			createInitialContent(newProject);
			// Cancellation is checked only after a project is fully created and filled, so the
			// current project always completes before the loop stops.
			if (monitor.isCanceled()) {
				return;
			}
			monitor.worked(1);
		}
	}

	private void checkIfProjectExistsAndDelete(ResourceType resourceType)
			throws InvocationTargetException, InterruptedException {
		IProject resourceTypeProject = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(resourceType.determineNameForProject());
		if (resourceTypeProject != null) {
			removeExistingProject(resourceTypeProject.getProject());
		}
	}

	private void removeExistingProject(IProject project)
			throws InvocationTargetException, InterruptedException {
		final IProject projectToDelete = project;
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			@Override
			protected void execute(IProgressMonitor monitor)
					throws CoreException {
				// The first true also deletes the project's files on disk, and the second forces
				// deletion even if the workspace is out of sync with the file system.
				projectToDelete.delete(true, true, monitor);
			}
		};
		// Runs the deletion synchronously with no progress monitor, before the new project with
		// the same name is created.
		op.run(null);
	}

	private void buildLocationInfo() {
		// Rebuilt from scratch on every run, so entries from an earlier import do not linger.
		locationInfo = new HashMap<String, String>();
		try {
			ExtendedProperties properties = new ExtendedProperties();
			// Points the plugin collector at the chosen import folder as its only plugin
			// repository.
			properties.put(REPOSITORIES, importLocation);
			PluginsCollector collector = new DefaultPluginsCollector();
			collector.configure(properties);
			Collection<PluginManager.PluginLocation> pluginLocations =
					collector.collectPluginLocations();

			for (PluginManager.PluginLocation pluginLocation : pluginLocations) {
				File pluginFile =
						new File(pluginLocation.getManifestLocation().toURI());
				Document pluginDoc = XMLDocumentUtility
						.loadFile(new FileInputStream(pluginFile), false);
				XPath xpath = XPathFactory.newInstance().newXPath();
				// The path is relative to the manifest's root element and selects the value
				// attribute of the parameter whose id is name.
				String resourceTypeName =
						(String) xpath.evaluate("extension/parameter[@id='name']/@value", //$NON-NLS-1$
								pluginDoc.getDocumentElement(),
								XPathConstants.STRING);
				if (resourceTypeName != null) {
					// HashMap put means a later plugin with the same name replaces the earlier
					// folder path.
					locationInfo.put(resourceTypeName, pluginLocation
							.getContextLocation().toURI().getPath());
				}
			}
		} catch (Exception e) {
			// One unreadable manifest aborts the whole import, since the exception reaches
			// runInWorkspace's catch.
			throw new RuntimeException("Error while building location info", e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns what follows the first occurrence of prefix, keeping the leading separator: fullPath
	 * "/repo/rt/src" with prefix "/repo/rt" gives "/src".
	 */
	private String cutPrefix(String fullPath, String prefix) {
		int index = fullPath.indexOf(prefix);
		return fullPath.substring(index + prefix.length());
	}

	private void copyProjectFiles(IProject javaProject,
			String resourceTypeRootPath, List<String> excludes)
					throws IOException, CoreException {
		File resourceTypeRootFolder = new File(resourceTypeRootPath);
		IProject project = javaProject.getProject();
		// Only the root folder's direct children are visited. Subfolders are copied recursively by
		// FileUtil, and plain files go into the project root.
		for (File file : resourceTypeRootFolder.listFiles()) {
			// Excludes must hold absolute paths, because they are compared with each child's
			// absolute path.
			if (!excludes.contains(file.getAbsolutePath())) {
				if (file.isDirectory()) {
					IFolder destFolder = project
							.getFolder(cutPrefix(file.getAbsolutePath(),
									resourceTypeRootFolder.getAbsolutePath()));
					FileUtil.importFilesystemFolderToWorkspace(file, destFolder,
							true);
				} else {
					if (file.isFile()) {
						byte[] contents = FileUtil
								.readFile(new FileInputStream(file));
						IFile destFile = project.getFile(file.getName());
						ByteArrayInputStream inputStream =
								new ByteArrayInputStream(contents);
						// An existing file of the same name, for example one made when the project
						// was created, is overwritten rather than causing create to fail.
						if (destFile.exists()) {
							destFile.setContents(inputStream, true, false, null);
						} else {
							destFile.create(inputStream, true, null);
						}
					}
				}
			}
		}
	}

	private void createInitialContent(IProject javaProject)
			throws IOException, CoreException {
		String resourceTypeRootPath =
				locationInfo.get(javaProject.getProject().getName());
		File resourceTypeRootFolder = new File(resourceTypeRootPath);
		List<String> excludes = new ArrayList<String>();
		// The classes folder is skipped here because its contents are packed into the jar by
		// createClassesJar instead.
		excludes.add(resourceTypeRootFolder.getAbsolutePath() + File.separator
				+ CLASSES_FOLDER_NAME);
		copyProjectFiles(javaProject, resourceTypeRootPath, excludes);
		createClassesJar(javaProject, resourceTypeRootPath);
	}

	private void createClassesJar(IProject project,
			String resourceTypeRootPath) {
		File sourceFolder = new File(resourceTypeRootPath + File.separator
				+ CLASSES_FOLDER_NAME);
		try {
			// With no classes folder, or one holding no files or empty subfolders, no jar is
			// written.
			if (sourceFolder.exists()) {
				List<String> jarEntries = new ArrayList<String>();
				for (File file : sourceFolder.listFiles()) {
					addEntries(jarEntries, file);
				}
				if (!jarEntries.isEmpty()) {
					ByteArrayOutputStream jarFileOutPut =
							new ByteArrayOutputStream();
					JarOutputStream jarFileStream =
							new JarOutputStream(jarFileOutPut);
					for (String entry : jarEntries) {
						File source = new File(entry);
						// Strips the classes folder path and the following separator:
						// "/r/classes/a/B.class" under "/r/classes" becomes "a/B.class".
						String entryPath = getEntryPath(entry,
								sourceFolder.getAbsolutePath());
						if (source.isDirectory()) {
							JarEntry dirEntry =
									new JarEntry(entryPath + "/"); //$NON-NLS-1$
							jarFileStream.putNextEntry(dirEntry);
							jarFileStream.closeEntry();
						} else {
							JarEntry fileJarEntry = new JarEntry(entryPath);
							jarFileStream.putNextEntry(fileJarEntry);
							addJarEntry(new FileInputStream(source),
									jarFileStream);
						}
					}
					// The jar stream must be closed before toByteArray so its central directory is
					// written into the buffer.
					jarFileStream.close();
					jarFileOutPut.close();
					IFile jarFile = project.getProject().getFolder(LIB_FOLDER_NAME).getFile(CLASSES_JAR_FILENAME + CLASSES_JAR_EXTENSION);
					// Picks the first free name: if device.jar exists it tries device_1.jar, then
					// device_2.jar, and so on.
					int suffix = 1;
					while (jarFile.exists()) {
						jarFile = project.getProject().getFolder(LIB_FOLDER_NAME).getFile(CLASSES_JAR_FILENAME + "_" + suffix + CLASSES_JAR_EXTENSION);
						suffix++;
					}
					jarFile.create(new ByteArrayInputStream(jarFileOutPut.toByteArray()), true, null);
				}
			}
		} catch (IOException e) {
			// Both failure kinds are rethrown unchecked without the original exception, then
			// caught by runInWorkspace.
			throw new RuntimeException(
					"Error creating jar file for project : " + project.getProject().getName()); //$NON-NLS-1$
		} catch (CoreException e) {
			throw new RuntimeException("Error copying jar file inside project : " + project.getProject().getName()); //$NON-NLS-1$
		}
	}

	// directory entries
	private void addEntries(List<String> entries, File entry) {
		// Flattens the tree into files and empty folders only. A non-empty folder gets no entry of
		// its own, since its path is implied by the entries inside it. For example, a/B.class plus
		// an empty folder e yield two entries, ".../a/B.class" and ".../e".
		if (entry.isDirectory()) {
			if (entry.listFiles().length > 0) {
				// recurse directories that are non-empty
				for (File content : entry.listFiles()) {
					addEntries(entries, content);
				}
			} else {
				entries.add(entry.getPath());
			}
		} else {
			entries.add(entry.getPath());
		}
	}

	// write file content
	private void addJarEntry(InputStream in, JarOutputStream out)
			throws IOException {
		// Copies in 1 KB chunks until read returns -1. The caller must already have called
		// putNextEntry, and this method closes both the entry and the input stream.
		byte buffer[] = new byte[1024];
		int len;
		while ((len = in.read(buffer)) >= 0) {
			out.write(buffer, 0, len);
		}
		out.closeEntry();
		in.close();
	}

	private String getEntryPath(String fullPath, String prefix) {
		int index = fullPath.indexOf(prefix);
		// Like cutPrefix, but it skips one more character so the leading separator is dropped,
		// leaving a relative entry name.
		return fullPath.substring(index + prefix.length() + 1);
	}

	protected void updateDisplay() {
		// syncExec runs the refresh on the UI thread and blocks this job thread until it finishes,
		// since views can only be touched from the display thread.
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				refreshViews();
			}
		});
	}

	protected void refreshViews() {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage();
		final String[] viewIds = {
				"com.sysavio.gd.ResourceGroup",
				"com.sysavio.gd.ResourceTypeExplorer"
		};
		for (final String viewId : viewIds) {
			// Views that are not open are skipped. Any view found is assumed to be an
			// AbstractTreeViewExplorer, because the cast fails otherwise.
			IViewPart part = page.findView(viewId);
			if (part != null) {
				AbstractTreeViewExplorer viewer = AbstractTreeViewExplorer.class
						.cast(part);
				viewer.refresh();
			}
		}
	}
}
