/*
 * Runs a background job that exports the selected workspace projects into a destination folder.
 * The run method calls the steps in order: make sure the folder exists, raise the integer version
 * in each project's plugin.xml, copy the entries listed under bin.includes in build.properties
 * into a per-project subfolder, and, if requested, export each project's resource groups into a
 * groups folder beside the destination. Checked failures are turned into a returned status instead
 * of being thrown. The excludes list and the copyFailed flag are shared by the copy methods and
 * are set up by exportFiles before any copying starts.
 */
package com.sysavio.watchpoint.studio.ui.wizard.export;

import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.util.FileUtil;
import com.sysavio.watchpoint.studio.util.ResourceTypePluginFileGenerator;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.statushandlers.StatusManager;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 
 * ResourceTypeExportOperation.java 
 *
 */
public class ResourceTypeExportOperation extends Job {
    private static final Logger logger = Logger.getLogger(ResourceTypeExportOperation.class);
    /**
     * Names skipped inside every copied folder; it is set only by initExcludes, so copyExportFiles
     * needs exportFiles to have run first.
     */
    private List<String> excludes;
    /**
     * Marks that at least one include failed to copy, so copying carries on for the remaining
     * entries and projects and the failure is raised once at the end.
     */
    private boolean copyFailed;
    
    /**
     * Export settings; every step casts its items to IProject, so items must hold only projects.
     */
    protected FeatureExportInfo fInfo;
    
    public ResourceTypeExportOperation(FeatureExportInfo info, String name) {
        super(name);
        fInfo= info;
    }

    /**
     * The order matters: the destination must exist before copying, and versions are raised before
     * copying so that a plugin.xml listed in bin.includes is copied with its new number.
     * Cancellation is checked only after all files are copied, so it skips the group export but
     * leaves the copied files in place.
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
            createDestination();
            updateVersionNumber();
            exportFiles(monitor);
            if(monitor.isCanceled())
                return Status.CANCEL_STATUS;
            exportResourceGroups();
            return Status.OK_STATUS;
        } catch (IOException x) {
            return new Status(IStatus.ERROR, "WatchPoint Studio", "Problem during Resource Type export", x); //$NON-NLS-1$
        } catch (CoreException x) {
            return x.getStatus();
        } catch (InvocationTargetException x) {
            // Unwraps the exception so that the status carries the real cause from
            // createDestination.
            return new Status(IStatus.ERROR, "WatchPoint Studio", "Problem during Resource Type export", x.getTargetException()); //$NON-NLS-1$
        } catch (ExportFailureException e) {
            return new Status(IStatus.WARNING, "WatchPoint Studio", "Problem during Resource Group export", e); //$NON-NLS-1$
        } finally {
            // Runs on every path, including cancel and error returns.
            monitor.done();
        }
    }
    
    
    
    /**
     * Prepare the destination directory for the sub directories.
     * @throws InvocationTargetException If the destination directory could not be created.
     */
    protected void createDestination() throws InvocationTargetException {
        File file= new File(fInfo.destinationDirectory);        
        // An existing directory is accepted; otherwise mkdirs creates it along with any missing
        // parents. A regular file at that path fails both tests and leads to the exception.
        if ((file.exists() && file.isDirectory()) || file.mkdirs())
            return;
        throw new InvocationTargetException(new Exception("Specified directory could not be created.")); //$NON-NLS-1$
        
    }
    
    /**
     * Increments the version number in the plugin.xml of each exported project.
     */
    protected void updateVersionNumber() {
        // The cast is outside the try, but everything after it is caught per project. A missing
        // version attribute (versionNode is null) or a version such as "1.0.0" that parseInt
        // rejects is logged, and the loop moves on to the next project.
        for(int i = 0; i < fInfo.items.length; i++) {
            IProject project = (IProject) fInfo.items[i];
            // get the file
            try {
                IFile pluginFile = project.getFile(ResourceTypeExportConstants.PLUGIN_XML_FILE);
                // Projects without a plugin.xml are skipped with nothing logged.
                if (pluginFile.exists()) {
                    Document pluginDoc = XMLDocumentUtility.loadFile(pluginFile.getContents(), false);
                    XPath xpath = XPathFactory.newInstance().newXPath();
                    // Selects the version attribute of the root plugin element; for example,
                    // version="7" is rewritten as "8".
                    Node versionNode = (Node) xpath.evaluate("/plugin/@version",  //$NON-NLS-1$
                            pluginDoc.getDocumentElement(), XPathConstants.NODE);
                    String versionValue = versionNode.getNodeValue();
                    int versionNumber = Integer.parseInt(versionValue);
                    versionNumber++;
                    versionNode.setNodeValue(Integer.toString(versionNumber));
                    ByteArrayOutputStream plugin = ResourceTypePluginFileGenerator.createWritablePluginDocument(pluginDoc, new File(""));
                    byte[] pluginContentArray = plugin.toByteArray();
                    // force=true writes even when the workspace is out of sync with the file
                    // system; keepHistory=false adds no local history entry.
                    pluginFile.setContents(new ByteArrayInputStream(pluginContentArray), true, false, null);
                }
            } catch (Exception e) {
                String errorMessage = new StringBuilder("Error updating Resource Type ").append(project.getName()).append(" version number").toString();  //$NON-NLS-1$//$NON-NLS-2$
                Status status = new Status(IStatus.ERROR, "WatchPoint Studio", 4, errorMessage, e);
                // The error is only logged; it is not shown to the user.
                StatusManager.getManager().handle(status, StatusManager.LOG);
            }
        }
        
    }
    
    /**
     * Rebuilt on each export. Names are matched exactly, so a CVS folder is skipped wherever it
     * appears inside a copied folder, though a top-level include named CVS is still copied.
     */
    private void initExcludes()
    {
        excludes = new ArrayList<String>();
        excludes.add("CVS");
    }
    
    
    
    /**
     * Reads bin.includes for every existing project first and copies afterwards. A project without
     * build.properties makes getContents throw a CoreException before anything is copied.
     */
    private void exportFiles(IProgressMonitor monitor) throws IOException, CoreException
    {
    	String projectName = null;
    	Map<String, String[]> projectIncludes = new HashMap<String, String[]>();
    	initExcludes();
    	// One unit per project plus one extra; exportToDirectory reports one unit for each project
    	// it copies.
    	monitor.beginTask("Exporting ...", fInfo.items.length + 1);
    	for (int i = 0; i < fInfo.items.length; i++) {
            IProject project = (IProject) fInfo.items[i];
            projectName = project.getName();
            // Projects that no longer exist are left out of the map, so they are neither copied
            // nor counted.
            if (project.exists()) { 
                IFile buildPropertiesFile = project.getFile(ResourceTypeExportConstants.BUILD_PROPERTIES_FILE);
                
                Properties prop = new Properties();
                InputStream in = buildPropertiesFile.getContents();
                try {
                    prop.load(in);
                } finally {
                    // Closed in finally so the stream is released even when load fails.
                    in.close();
                }
                String includes = prop.getProperty(ResourceTypeExportConstants.BIN_INCLUDES_KEY);
                // No bin.includes key stops the export with an error. Entries are not
                // trimmed, so "a, b" yields " b".
                if (includes == null)
                    throw new IOException("No bin.includes entry in build properties of project: " + projectName); //$NON-NLS-1$
                // For example, "plugin.xml,icons/" becomes ["plugin.xml", "icons/"].
                String[] exportFiles = includes.split(",");
                // Keyed by project name, so the copy order follows HashMap order rather than the
                // selection order.
                projectIncludes.put(projectName, exportFiles);
    		}
    	}
    	
    	// Reset before each copy pass; only exportToDirectory sets it.
    	copyFailed = false;
    	exportToDirectory(projectIncludes, monitor);
    	// Raised only after every project has been attempted.
    	if (copyFailed)
    	    throw new IOException("Some files could not be copied to the export directory."); //$NON-NLS-1$
    	
    }
    /**
     * Method that takes a list of projects to export files to a export directory and export them.
     * 
     * @param projectIncludes
     */
    private void exportToDirectory(Map<String, String[]> projectIncludes, IProgressMonitor monitor) {
        Entry<?, ?> entry;
        String projectName = null;
        String[] exportFiles = null;
    	Iterator<?> it = projectIncludes.entrySet().iterator();
    	while (it.hasNext()) {
    		entry = (Entry<?, ?>) it.next();
    		projectName = (String)entry.getKey();
            exportFiles = (String[])entry.getValue();
            
            monitor.setTaskName("Exporting project : " + projectName);
            
            // The project is looked up again by name, and its file-system location is the base for
            // all source paths.
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            String projectPath = project.getLocation().toOSString();
            File destinationPluginFolder = new File(fInfo.destinationDirectory+File.separator+projectName);
            // mkdir creates only the last level, which works because createDestination already
            // made the parent.
            if (!destinationPluginFolder.exists())
                 destinationPluginFolder.mkdir();
            
            FileUtil.deleteFolderContents(destinationPluginFolder, true);
            
    		for(int j = 0; j < exportFiles.length; j++) {
    			String exportFile = exportFiles[j];
    			// The "." entry is skipped. Every other entry is copied to the same relative path,
    			// so "icons/" in project p goes from <location of p>/icons to
    			// <destination>/p/icons.
    			if (!exportFile.equals(".")) {
        			File source = new File(projectPath+File.separator+exportFile);
        			File destination = new File(fInfo.destinationDirectory+File.separator+projectName+File.separator+exportFile);
                    // Subfolders are included and overwriting is on; a failure sets the flag
                    // without stopping the loop.
                    if (!copyExportFiles(source, destination, true, true))
                        copyFailed = true;
    			}
    		}
    		monitor.worked(1);
    	}
    }
    
    /**
     * copyExportFiles Copy method which source, destination, includesSubFolders, overwrite attribues
     * 
     * @param source
     * @param target
     * @param copySubFolders
     * @param overwrite
     * @return boolean: true when copy was successful
     */
    public boolean copyExportFiles(File source, File target, boolean copySubFolders, boolean overwrite) {
		// Stays true unless a child or file copy fails; the guard cases return false directly.
		boolean result = true;
        if (source.isDirectory()) {
            String msg;
        	// A file standing where the folder should go blocks the copy only when overwrite is
        	// false.
        	if (target.exists() && !target.isDirectory() && !overwrite) {
                msg = "The target location is an existing file, failed to copy folder: " + source.getAbsolutePath() + " to: "
                            + target.getAbsolutePath();
                logger.warn(msg);
                return false;
            }
            else if (!target.exists() && !target.mkdirs()) {
                msg = "Failed to create folder: " + target.getAbsolutePath() + " when attempting to copy folder: "
                        + source.getAbsolutePath();
                logger.warn(msg);
                return false;
	        } else {
				// listFiles returns null on an I/O error, and the folder then counts as copied
				// with no contents.
				File[] contents = source.listFiles();
				if (contents != null) {
					for (File content : contents) {
						// With copySubFolders false, only the folder's direct files are copied.
						if (copySubFolders || !content.isDirectory()) {
                            
                            // Excluded names are skipped without any effect on the result.
                            if (excludes.contains(content.getName()))
                            {
                            }
                            else
                            {
                                File targetContent = new File(target, content.getName());
                                // The first failing child stops the rest of this folder, and the
                                // false passes up through every level of the recursion.
                                if (!copyExportFiles(content, targetContent, copySubFolders, overwrite)) {
                                    result = false;
                                    break;
                                }
							}
		                }
		            }
				}
			}
        } else {
        	String msg;
        	// An existing target file blocks the copy only when overwrite is false.
        	if (target.exists() && !overwrite) {
        		msg = "The target location already exists, failed to copy file: " + source.getAbsolutePath() + " to: "
                            + target.getAbsolutePath();
                logger.warn(msg);
                return false;
        	}
        	else
            	try {
                    if (!target.isDirectory() && !target.getParentFile().exists()) {
						// Ensure that parent directories exist
						target.getParentFile().mkdirs();
					}
                	FileUtil.copyFile(source, target);
				} catch (IOException ex) {
					msg = "Failed when copying file from: " + source.getAbsolutePath() + " to: "
							+ target.getAbsolutePath();
				logger.warn(msg, ex);
				// The I/O failure is logged and reported as false rather than thrown.
				result = false;
			}
		}
		return result;
	}
    
    /**
     * Export ResourceGroups auto-magically.
     */
    private void exportResourceGroups() throws ExportFailureException {
    	// Keeps only the most recent failure, so every group is still attempted; the last failure
    	// is thrown after the loops finish.
    	ExportFailureException exception = null;
    	// Nothing is exported when the flag is off.
    	if (fInfo.exportGroups) {
            for(int i = 0; i < fInfo.items.length; i++) {
            	IResourceTypeService resourceTypeService = ServiceFactory.createFactory().createResourceTypeService();
            	IResourceGroupService resourceGroupService = ServiceFactory.createFactory().createResourceGroupService();
                IProject project = (IProject) fInfo.items[i];
                List<ResourceType> resourceTypes = resourceTypeService.getResourceTypeByProject(project.getName());
                for (ResourceType resourceType : resourceTypes) {
                	Collection<ResourceGroup> resourceGroups = resourceGroupService.getResourceGroupsByResourceType(resourceType.getSystemId());
                    for (ResourceGroup group : resourceGroups) {
                    	try {
                        	Map<String, Object> exportInputAttrs = new HashMap<String, Object>();
                            File pluginsFolder = new File(fInfo.destinationDirectory);
                            // The groups folder is a sibling of the destination: destination
                            // /out/plugins with group G1 gives /out/groups/G1. If the destination
                            // has no parent, the null parent makes the path resolve as "groups/G1"
                            // on its own.
                            pluginsFolder = new File(pluginsFolder.getParentFile(), "groups/" + group.getName());
                            if(!pluginsFolder.exists()) {
                                pluginsFolder.mkdirs();
                            }
                            exportInputAttrs.put("exportFolderPath", pluginsFolder.getAbsolutePath());
                            // Only the folder path differs from group to group; the three path
                            // lists are always empty here.
                            exportInputAttrs.put("classFilePathList", Collections.EMPTY_LIST);
                            exportInputAttrs.put("resourceFilePathList", Collections.EMPTY_LIST);
                            exportInputAttrs.put("jarFilePathList", Collections.EMPTY_LIST);
                    		resourceGroupService.exportResourceGroup(group, exportInputAttrs);
                        } catch (ExportFailureException e) {
                            exception = e;
                            logger.error("Error while trying to auto-export ResourceGroup", e);
                        }
                    }
                }
            }            
        }
    	// Run turns this into a WARNING status.
    	if (exception != null) {
    		throw exception;
    	}
    }
}
