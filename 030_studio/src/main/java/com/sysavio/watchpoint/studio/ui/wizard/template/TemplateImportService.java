/*
 * Copies selected workflow templates into a workspace folder, each into a subfolder named after
 * the template. A template whose path ends in ".par" is read as a zip archive: entries under
 * "classes/" are packed into a jar in the project's "lib" folder, and that jar is added to the
 * Java classpath. Every other entry becomes a workspace file. Any other template is copied from
 * the filesystem, and a sibling ".gpd" file, when present, is renamed to processdefinition.gpd.
 * Both import methods catch any exception and report it through Utility.reportError, so the loop
 * goes on to the next template.
 */
package com.sysavio.watchpoint.studio.ui.wizard.template;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

public class TemplateImportService
{
	/**
	 * The jar name gets the template name and an underscore as a prefix, so a template "Billing"
	 * gives "Billing_classes.jar".
	 */
	private static final String CLASSES_JAR_FILE_NAME = "classes.jar";

	/**
	 * This folder is resolved from the project root, not from the template folder, so all
	 * templates share it.
	 */
	private static final String CLASSES_JAR_FOLDER = "lib/";

	/**
	 * This prefix is stripped inside the jar, so "classes/a/B.class" is stored as "a/B.class".
	 */
	private static final String CLASSES_DIR = "classes/";

	public void importItems(Collection<WorkflowTemplateDTO> selectedTemplates, IFolder destinationFolder)
	{
		for (WorkflowTemplateDTO template : selectedTemplates)
		{
			IFolder folder = destinationFolder;
			// The suffix check is case-sensitive, so a path ending in ".PAR" goes to the file
			// import.
			if (template.getPath().endsWith(".par"))
			{
				importTemplatePackage(template, folder);
			} else
			{
				importTemplateFiles(template, folder);
			}
		}
	}

	protected void importTemplatePackage(WorkflowTemplateDTO template, IFolder baseDestinationFolder)
	{
		ZipFile packageFile = null;
		try
		{
			IFolder templateRootFolder = baseDestinationFolder.getFolder(template.getName());
			if (!templateRootFolder.exists())
			{
				templateRootFolder.create(true, true, null);
			}

			packageFile = new ZipFile(new File(template.getPath()));
			// The jar is built in memory and written to the workspace only if at least one class
			// entry was found.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ZipOutputStream jarFile = new ZipOutputStream(baos);
			boolean createClassesJarFile = false;
			for (Enumeration<? extends ZipEntry> entries = packageFile.entries(); entries.hasMoreElements();)
			{
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (entry.getName().startsWith(CLASSES_DIR) && !entry.isDirectory())
				{
					String newEntryName = entry.getName().substring(CLASSES_DIR.length());
					ZipEntry newEntry = new ZipEntry(newEntryName);
					jarFile.putNextEntry(newEntry);
					byte[] contents = FileUtil.readFile(packageFile.getInputStream(entry));
					jarFile.write(contents);
					createClassesJarFile = true;
					continue;
				}
				IFile file = templateRootFolder.getFile(entry.getName());
				// An entry such as "../x" that resolves outside the template folder, or to the
				// folder itself, throws. The error aborts the rest of the archive, and files
				// already written stay in place.
				if (!templateRootFolder.getFullPath().isPrefixOf(file.getFullPath())
						|| templateRootFolder.getFullPath().equals(file.getFullPath()))
				{
					throw new IOException("Invalid entry in template package: " + entry.getName());
				}
				InputStream stream = packageFile.getInputStream(entry);
				if (file.exists())
				{
					// An existing file is overwritten, and no local history is kept.
					file.setContents(stream, true, false, null);
				} else
				{
					file.create(stream, true, null);
				}
			}

			if (createClassesJarFile)
			{
				// Closing writes the zip's central directory, so the bytes are a complete jar only
				// after this call.
				jarFile.close();

				InputStream in = new ByteArrayInputStream(baos.toByteArray());
				IFolder classesJarFolder = templateRootFolder.getProject().getFolder(new Path(CLASSES_JAR_FOLDER));
				if (!classesJarFolder.exists())
				{
					classesJarFolder.create(true, true, null);
				}
				IFile classesJar = classesJarFolder.getFile(template.getName() + "_" + CLASSES_JAR_FILE_NAME);
				if (!classesJar.exists())
				{
					classesJar.create(in, true, null);
				} else
				{
					// A re-import replaces the jar's contents and keeps local history.
					classesJar.setContents(in, true, true, null);
				}

				IClasspathEntry newClasspathEntry = JavaCore.newLibraryEntry(classesJar.getFullPath(), null, null);
				IJavaProject javaProject = JavaCore.create(classesJar.getProject());
				IClasspathEntry[] classpathEntries = javaProject.getRawClasspath();
				boolean existsInClassPath = false;
				// The entry is added only when no raw classpath entry has the same path, so
				// importing the same template again adds no duplicate.
				for (IClasspathEntry entry : classpathEntries)
				{
					if (entry.getPath().equals(newClasspathEntry.getPath()))
					{
						existsInClassPath = true;
						break;
					}
				}
				if (!existsInClassPath)
				{
					// The new entry is appended, so the order of the existing entries is kept.
					IClasspathEntry[] newEntries = new IClasspathEntry[classpathEntries.length + 1];
					System.arraycopy(classpathEntries, 0, newEntries, 0, classpathEntries.length);
					newEntries[newEntries.length - 1] = newClasspathEntry;
					javaProject.setRawClasspath(newEntries, null);
				}
			}
		} catch (Exception e)
		{
			Utility.reportError("Error import Template: " + template.getName(), e);
		} finally
		{
			// The archive is closed even after a failure, and any error on close is ignored.
			if (packageFile != null)
			{
				try
				{
					packageFile.close();
				} catch (IOException e)
				{
				}
			}
		}
	}

	protected void importTemplateFiles(WorkflowTemplateDTO template, IFolder baseDestinationFolder)
	{
		String path = template.getPath();
		File sourceFolder = new File(path);
		// For a file path, the parent directory is used. It is imported only when there is no
		// ".gpd" file.
		if (!sourceFolder.isDirectory())
		{
			sourceFolder = sourceFolder.getParentFile();
		}
		// Without a dot in the path the whole path is taken as the base name.
		String templateName = path.lastIndexOf(".") < 0 ? path : path.substring(0, path.lastIndexOf("."));
		// For a path such as "/t/order.xml", the sibling "/t/order.gpd" is checked.
		File gpdFile = new File(templateName + ".gpd");
		if (gpdFile.exists())
		{
			IFolder templateRootFolder = baseDestinationFolder.getFolder(template.getName());
			try
			{
				File templateJPDL = new File(path);

				FileUtil.importFilesystemFolderToWorkspace(templateJPDL, templateRootFolder, false);
				FileUtil.importFilesystemFolderToWorkspace(gpdFile, templateRootFolder, false);
				IFile newGPD = templateRootFolder.getFile(gpdFile.getName());
				IFile previousGPD = templateRootFolder.getFile("processdefinition.gpd");
				// Any existing processdefinition.gpd is deleted first, so the move has a free
				// target.
				if (previousGPD.exists())
				{
					previousGPD.delete(true, null);
				}
				newGPD.move(previousGPD.getFullPath(), true, null);
			} catch (Exception e)
			{
				Utility.reportError("Error import Template: " + template.getName(), e);
			}
		} else
		{
			try
			{
				IFolder templateRootFolder = baseDestinationFolder.getFolder(template.getName());
				// With no ".gpd" file, the whole source directory is imported.
				FileUtil.importFilesystemFolderToWorkspace(sourceFolder, templateRootFolder, true);
			} catch (Exception e)
			{
				Utility.reportError("Error import Template: " + template.getName(), e);
			}
		}
	}
}
