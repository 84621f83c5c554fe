package com.sysavio.watchpoint.studio.builder;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.fs.NodeDefinitionParser;
import com.sysavio.watchpoint.studio.external.wpexport.impl.JPFExportUtil;
import com.sysavio.watchpoint.studio.external.wpexport.impl.ResourceTypeDocumentExporter;
import com.sysavio.watchpoint.studio.service.INodeDefinitionService;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditorInput;
import com.sysavio.watchpoint.studio.ui.model.DataCollectionManager;
import com.sysavio.watchpoint.studio.util.FileUtil;
import com.sysavio.watchpoint.studio.util.ResourceTypePluginFileGenerator;
import com.sysavio.watchpoint.studio.util.ValidationMessageUtil;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.statushandlers.StatusManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Eclipse builder visitor that keeps resource type records in step with project files. It handles
 * deltas in incremental builds and plain resource visits in full builds.
 */
public class WatchpointResourceTypeVisitor implements IResourceDeltaVisitor, IResourceVisitor {

    private final static Logger logger = Logger.getLogger(WatchpointResourceTypeVisitor.class);
    
    public final static String MARKER_TYPE = "org.jbpm.gd.jpdl.resourceTypeProblem";
    
    public final static String JAR_EXTENSION = ".jar"; //$NON-NLS-N$
    
    /**
     * Dispatches on the kind of file. The root plugin.xml rebuilds the whole resource type, an XML
     * file under a "node" folder touches one node, and the root build.properties rewrites the
     * runtime jars. Anything else goes to the resource group visitor.
     */
    public boolean visit(IResourceDelta delta) throws CoreException {
        // Get the resource under notice
        IResource resource = delta.getResource();
        
        // if it is the classes folder, just exit.  Ignore changes under classes.
        if (isClassesFolder(resource)) {
            // Returning false keeps the visitor out of the Java output folder, so compiled classes
            // never start a rebuild.
            return false;
        }
        
        if (isResourceTypePluginXML(resource)) {
            switch (delta.getKind()) {
            case IResourceDelta.ADDED:
                update(resource);
                break;
            case IResourceDelta.REMOVED:
                delete(resource);
                break;
            case IResourceDelta.CHANGED:
                update(resource);
                break;
            }
        } 
        else if (isNode(resource)) {
            // Is the element a node?
            switch (delta.getKind()) {
            case IResourceDelta.ADDED:
                nodeAdded(resource);
                collect(resource);
                break;
            case IResourceDelta.REMOVED:
                DataCollectionManager.getInstance().removeMessageNode(resource.getFullPath().toString());
                DataCollectionManager.getInstance().removeSuperstate(resource.getFullPath().toString());
                nodeDeleted(resource);
                break;
            case IResourceDelta.CHANGED:
                nodeUpdated(resource);
                collect(resource);
                break;
            }
        } 
        else if (isBuildProperties(resource)) {
        	// Any delta kind, including REMOVED, lands here. The file is then read in
        	// updatePluginJars, and any failure is reported through the status manager.
        	updatePluginJars(resource);
        }
        else {
            // We check it is a resource Group
            // If it is, it will delete from the DB
            // If not, it will ignore.
            new ResourceGroupVisitor().visit(delta);
        }
        
        // return true to continue visiting children.
        return true;
    }

    /**
     * Full-build pass. The root plugin.xml and resource groups are handled, and node files are only
     * collected; build.properties is skipped because update() re-reads the whole project anyway.
     */
    public boolean visit(IResource resource) {
        if (isClassesFolder(resource)) {
            return false;
        }

        if (isResourceTypePluginXML(resource)) {
            update(resource);
        } else if (isNode(resource)) {
            collect(resource);
        } else {
            // We check it is a resource Group
            // If it is , it will delete from the DB
            // If not It will ignore.
            new ResourceGroupVisitor().visit(resource);
        }
        // return true to continue visiting children.
        return true;

    }

    /**
     * Parses the resource type from the project on disk and stores it. Any failure becomes an
     * error marker on the file rather than aborting the build.
     */
    protected void update(IResource resource) {
        
        IFile file = (IFile) resource;
        try {
            ResourceType rt = getResourceType(file.getProject());
            clean(rt,file);            
            DataCollectionManager.getInstance().collectResourceType(file.getFullPath().toString());
            org.jbpm.gd.jpdl.Logger.logInfo("Finished building resource type "+file.getProject().getName());
            
        } catch (Exception e) {
            logger.error("Error building resource type "+file.getProject().getName(), e);
            handleResourceTypeBuildError(file, e.getMessage());
        }
    }

    /**
     * Order matters. The old messages and nodes are deleted first, then the old id is reused so
     * the record is updated rather than duplicated. Validation, dependency checks, export and the
     * editor refresh all run after the database reflects the parsed file.
     */
    protected void clean(ResourceType rt, IFile file) {
        logger.debug("Start "+file.getProject().getName());
        // Get the resourceType from DDBB
        IResourceTypeService service  = getResourceTypeService();
        ResourceType previousResourceType = service.getResourceTypeByPath(rt.getPath());
        // If it is a new ResourceType
        if (previousResourceType == null) {
            createNewResourceType(rt);
        } else {
            // We remove all the previous messages and Nodes
            cleanResourceTypeMessagesAndNodes(previousResourceType);
            
            // We set the same ID
            rt.setId(previousResourceType.getId());
            
            // We create the Resource Type again
            if (!rt.getMessages().isEmpty()) {
                createOrUpdateMessages(rt);
            }
            
            if (!rt.getNodes().isEmpty()) {
                createOrUpdateNodeDefinitions(rt);
            }

            // Only existing resource types get their plugin.xml runtime tag resynchronized here; a
            // newly created type skips this step.
            updateRuntimeTagInPluginFile(file.getProject());
            
            service.updateResourceTypeInDataBase(rt);
        }

        // Validate Resource Types
        validateResourceType(file, rt);
        
        // The resources types inside the project could have dependencies outside the project
        // so we need to validate them
        validateDependencies(rt);
        
        // export Resource type document
        ResourceTypeDocumentExporter.export(rt);
        
        // Resource Editor refresh data
        refreshEditor(rt);

    }
    
    /**
     * Records the jars listed in build.properties in the <runtime> tag
     * of the plugin.xml file.
     */
	private void updateRuntimeTagInPluginFile(IProject rtProject) {    	
		IFile propertiesFile = rtProject.getFile("build.properties");
		updatePluginJars(propertiesFile);
	}
    
    /**
     * The type is looked up by project name, so a project with no stored type fails inside the try
     * block and is reported as a marker.
     */
    private void nodeAdded(IResource resource) {
        
        IFile file = (IFile) resource;
        ResourceType rt = getResourceType(file.getProject().getName());
        
        try {
            NodeDefinitionDTO dto = new NodeDefinitionParser(null, rt.getMessages()).parse(file.getLocation().toFile());
            // Message nodes are not stored as node definitions, so they are ignored.
            if (dto.getType() == NodeDefinitionType.MessageNode) {
                return;
            }
            dto.setResourceType(rt);
            getNodeDefinitionService().createNodeDefinition(dto);
            rt.addNode(dto);
            getResourceTypeService().updateResourceTypeInDataBase(rt);
            
            validateResourceType(file, rt);
            validateDependencies(rt);
        } catch (Exception e) {
            logger.error("Error building resource type "+file.getProject().getName(), e);
            handleResourceTypeBuildError(file, e.getMessage());
        }        
        
    }
    
    /**
     * Replaces the stored node by deleting and recreating it under the same id. A node name
     * unknown to the stored type makes getNode return null, and the resulting exception is
     * reported as a marker.
     */
    private void nodeUpdated(IResource resource) throws CoreException {
        IFile file = (IFile) resource;
        ResourceType rt = getResourceType(file.getProject().getName());
        
        try {
            // The node is read from its file, not from the stored copy; its messages are the stored ones (as in
            // nodeAdded), which the new row refers to.
            NodeDefinitionDTO dto = new NodeDefinitionParser(null, rt.getMessages()).parse(file.getLocation().toFile());
            dto.setId(rt.getNode(dto.getName()).getId());
            dto.setResourceType(rt);
            
            getNodeDefinitionService().deleteNodeDefinition(dto.getId(), true);
            rt.removeNode(dto);
            getNodeDefinitionService().createNodeDefinition(dto);
            rt.addNode(dto);
            getResourceTypeService().updateResourceTypeInDataBase(rt);
            
            validateResourceType(file, rt);
            validateDependencies(rt);
            
        } catch (Exception e) {
            logger.error("Error building resource type "+file.getProject().getName(), e);
            handleResourceTypeBuildError(file, e.getMessage());
        }        
    }
    
    /**
     * The node name is the file name without its extension. A node that is unknown or is a message
     * node is left alone.
     */
    private void nodeDeleted(IResource resource) {
        IFile file = (IFile) resource;
        IProject project = file.getProject();
        ResourceType rt = getResourceType(project.getName());
        
        try {
            String name = file.getLocation().removeFileExtension().lastSegment();
            NodeDefinitionDTO dto = rt.getNode(name);
            if (dto == null || dto.getType() == NodeDefinitionType.MessageNode) {
                return;
            }
            dto.setResourceType(rt);
            
            getNodeDefinitionService().deleteNodeDefinition(dto.getId(), true);
            rt.removeNode(dto);
            getResourceTypeService().updateResourceTypeInDataBase(rt);
            
            // Markers go on plugin.xml because the node file itself is gone.
            validateResourceType(project.getFile("plugin.xml"), rt);
            validateDependencies(rt);
        } catch (Exception e) {
            logger.error("Error building resource type "+project.getName(), e);
            handleResourceTypeBuildError(project.getFile("plugin.xml"), e.getMessage());
        }
    }

    /**
     * Adds a message node or super state definition file to the collected data that the node definition section of
     * the Properties view binds template nodes from (a file that holds neither is left out).
     */
    private void collect(IResource resource) {
        try {
            DataCollectionManager.getInstance().collectMessageNode(resource.getFullPath().toString());
            DataCollectionManager.getInstance().collectSuperstate(resource.getFullPath().toString());
        } catch (RuntimeException e) {
            logger.error("Cannot collect the node definition " + resource.getFullPath(), e);
        }
    }

    /**
     * Reads from the project files, while getResourceType(String) reads the stored record by name.
     */
    private ResourceType getResourceType(IProject project) {
        return getResourceTypeService().getResourceTypeFromFileSystem(project.getName());
    }
    
    /**
     * @param name Resource Type name
     * @return The resource type if exits
     */
    private ResourceType getResourceType(String name) {
        return getResourceTypeService().getResourceTypeByName(name);
    }
    
    /**
     * Return the nodeDefinitionDTO depending on the IFile
     * @param file
     * @return
     * @throws CoreException
     */
    private NodeDefinitionDTO getNodeDefinition(IFile file) throws CoreException {
        ResourceType rt = getResourceType(file.getProject());
        String name = file.getLocation().removeFileExtension().lastSegment();
        return rt.getNode(name);
    }
    
    /**
     * Show the eclipse markers when this builder has a problem
     * @param file
     * @param reason
     */
    private void handleResourceTypeBuildError(IFile file, String reason) {
        try {
            IMarker marker = file.createMarker(MARKER_TYPE);
            String msg = "Error building Resource Type: "+reason;
            String resourceTypeName = file.getProject().getName();
            marker.setAttribute(IMarker.MESSAGE, msg+resourceTypeName);
            marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
            marker.setAttribute(IMarker.LINE_NUMBER, 1);
        } catch (CoreException e) {
            logger.warn("Error adding marker", e);
        }
    }

    /**
     * Groups and templates that reference this type by system id are revalidated. The HashSet
     * drops duplicate entries so each one is validated once, assuming equals is defined on these
     * DTOs.
     */
    private void validateDependencies(ResourceType resourceType) {
        // Validate referencing ResourceGroups
        IResourceGroupService groupService = getResourceGroupService();
        ResourceGroupVisitor groupVisitor = new ResourceGroupVisitor();
        List<ResourceGroup> referencingGroups = groupService.getResourceGroupsByResourceType(resourceType.getSystemId());
        HashSet<ResourceGroup> groups = new HashSet<ResourceGroup>(referencingGroups);
        for (ResourceGroup referencingGroup : groups) {
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(referencingGroup.getPath()));
            groupVisitor.validateResourceGroup(file, referencingGroup);
        }
        
        // Validate referencing Templates
        IWorkflowTemplateService templateService = getTemplateService();
        WatchpointTemplateVisitor templateVisitor = new WatchpointTemplateVisitor();
        List<WorkflowTemplateDTO> referencingTemplates = templateService.getTemplatesByResourceTypeUsage(resourceType.getSystemId());
        Set<WorkflowTemplateDTO> set = new HashSet<WorkflowTemplateDTO>(referencingTemplates);
        for (WorkflowTemplateDTO referencingTemplate : set) {
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(referencingTemplate.getPath()));
            templateVisitor.validateTemplate(file, referencingTemplate);
        }
    }

    /**
     * Runs on the UI thread, asynchronously, since builders run outside it. Only editors whose
     * input has the same path as this type are refreshed. getEditor(true) restores editors that
     * are not yet loaded.
     */
    private void refreshEditor(ResourceType parsed) {
        final ResourceType resourceType = parsed;
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (window == null) {
                    return;
                }
                IWorkbenchPage page = window.getActivePage();
                if (page == null) {
                    return;
                }
 
                IEditorReference [] editors = page.findEditors(null,"com.sysavio.watchpoint.studio.ui.editor.ResourceTypeEditor",IWorkbenchPage.MATCH_ID);
                
                if (editors.length > 0 ) {
                    for (IEditorReference editorReference : editors) {
                        ResourceTypeEditor editor = (ResourceTypeEditor)editorReference.getEditor(true).getSite().getPart();
                        ResourceTypeEditorInput editorInput = (ResourceTypeEditorInput) editor.getEditorInput();
                        if (editorInput.getResourceType().getPath().equals(resourceType.getPath())) {
                            editor.updateTitleImage();
                            editor.refreshEditor();
                        }
                    }
                }
            }
        });
        
    }

    /**
     * Deletes every node and message of the stored type. Only the node list is cleared here,
     * because clean() and createNewResourceType() replace the messages themselves.
     */
    private void cleanResourceTypeMessagesAndNodes(ResourceType rt) {
        INodeDefinitionService nodeService = getNodeDefinitionService();
        IResourceTypeService rtService = getResourceTypeService();
        // We remove all the associated nodes
        for (NodeDefinitionDTO nodeDTO : rt.getNodes()) {
            nodeService.deleteNodeDefinition(nodeDTO.getId(), true);
        }
        // We remove all the associated messages
        for (Message message : rt.getMessages()) {
            rtService.deleteMessage(message.getId());
        }
        // We update the list of nodes (the type's side of the node link: nothing to store, and storing the type
        // here would load the nodes just deleted)
        rt.getNodes().clear();        
    }

    /**
     * The type is first saved without children so it gets an id. The children are then re-attached
     * and created, and the type is saved again.
     */
    private void createNewResourceType(ResourceType resourceType) {
        IResourceTypeService rtService = getResourceTypeService();
        // We first save the messages and nodes
        ResourceType tempCopy = new ResourceType();
        tempCopy.getMessages().addAll(resourceType.getMessages());
        tempCopy.getNodes().addAll(resourceType.getNodes());
        
        // We clean the messages and nodes before save the resourceType ( to create the ID )
        resourceType.getMessages().clear();
        resourceType.getNodes().clear();
        // The returned instance replaces the argument. The caller's object is not reassigned, so
        // clean() goes on with the instance it passed in.
        resourceType = rtService.createResourceTypeInDataBase(resourceType);
        
        // We add the messages and nodes which we removed before
        resourceType.getMessages().addAll(tempCopy.getMessages());
        resourceType.getNodes().addAll(tempCopy.getNodes());
        
        if (!resourceType.getMessages().isEmpty()) {
            createOrUpdateMessages(resourceType);
        }

        if (!resourceType.getNodes().isEmpty()) {
            createOrUpdateNodeDefinitions(resourceType);
        }

        rtService.updateResourceTypeInDataBase(resourceType);
    }

    private void createOrUpdateMessages(ResourceType resourceType) {
        IResourceTypeService rtService = getResourceTypeService();
        for (Message message : resourceType.getMessages()) {
            rtService.createMessage(message);
        }        
    }

    private void createOrUpdateNodeDefinitions(ResourceType resourceType) {
        INodeDefinitionService service = getNodeDefinitionService();
        for (NodeDefinitionDTO nodeDTO : resourceType.getNodes()) {
            service.createNodeDefinition(nodeDTO);
        }
    }

    /**
     * Existing markers of this type are removed from the whole project before new ones are added,
     * so stale problems do not pile up. The error and warning flags are stored on the type
     * afterwards.
     */
    private void validateResourceType(IFile file, ResourceType resourceType) {
        IResourceTypeService service = getResourceTypeService();
        List<ValidationMessage> messages = service.validateResourceType(resourceType.getId());
        
        try {
            file.getProject().deleteMarkers(MARKER_TYPE, true, IResource.DEPTH_INFINITE);
        } catch (CoreException e) {
            logger.warn("Error deleting markers", e);
        }
        boolean hasErrors = false;
        boolean hasWarnings = false;
        for (ValidationMessage message : messages) {
            try {
                IMarker marker = file.createMarker(MARKER_TYPE);
                String msg = ValidationMessageUtil.getMessageFromValidationMessage(message);
                marker.setAttribute(IMarker.MESSAGE, msg);
                // The default is error, so any message type not named below shows as an error
                // marker.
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
                logger.warn("Error adding marker", e);
            }
        }
        
        resourceType.setHasErrors(hasErrors);
        resourceType.setHasWarnings(hasWarnings);
        service.updateResourceTypeInDataBase(resourceType);
        
        
        
    }
    
    /**
     * If the plugin.xml of resourceType is deleted, we need to delete the resource type data
     * @param resource
     */
    public void delete(IResource resource) {
        IResourceTypeService rtService = getResourceTypeService();
        List<ResourceType> resourceTypes = rtService.getResourceTypeByProject(resource.getProject().getName());
        for (ResourceType resourceType : resourceTypes) {
            delete(resourceType);
        }
        // We remove all the data collected from this resource type
        DataCollectionManager.getInstance().removeAll(resource.getProject().getName());
        // We refresh the data collection after the build
        WatchpointResourceTypeBuilder.refreshViews();
    }

    private void delete(ResourceType resourceType) {
        IResourceTypeService rtService = getResourceTypeService();
        cleanResourceTypeMessagesAndNodes(resourceType);
        // We remove the resource type        
        rtService.deleteResourceType(resourceType.getId());
        
        // Runs after deletion so that referencing groups and templates now report the missing
        // type.
        validateDependencies(resourceType);
        
    }

    /**
     * Checks if the file is the resourceType plugin.xml
     * @param resource
     * @return
     */
    private boolean isResourceTypePluginXML(IResource resource) {
        boolean isPluginXML = false;
        resource.getProjectRelativePath();
        if (resource instanceof IFile && resource.getName().equals("plugin.xml")) {        	
        	isPluginXML = true;
        }
        // Checking if there is another file like plugin.xml inside resource types
 		String pluginFilePath = new StringBuilder().append("/").append(resource.getProject().getName()).append("/").append("plugin.xml").toString();
 		// For example, with project "X" only "/X/plugin.xml" matches; "/X/sub/plugin.xml" does
 		// not.
 		if (!resource.getFullPath().toString().equals(pluginFilePath)) {
 			isPluginXML = false;
 		}
        return isPluginXML;
    }
    
    /**
     * Checks if the file is the resourceType build.properties
     * @param resource
     * @return
     */
    private boolean isBuildProperties(IResource resource) {
        boolean isBuildProperties = false;
        resource.getProjectRelativePath();
        if (resource instanceof IFile && resource.getName().equals("build.properties")) {        	
        	isBuildProperties = true;
        }
        // Checking if there is another file like build.properties inside resource types
 		String buildPropertiesPath = new StringBuilder().append("/").append(resource.getProject().getName()).append("/").append("build.properties").toString();
 		if (!resource.getFullPath().toString().equals(buildPropertiesPath)) {
 			isBuildProperties = false;
 		}
        return isBuildProperties;
    }

    /**
     * A node file is any .xml file whose immediate parent folder is named "node", at any depth.
     */
    private boolean isNode(IResource resource) {
        if (!(resource instanceof IFile)) {
            return false;
        }
        IFile file = (IFile)resource;
        IContainer parent = file.getParent();
        if ("xml".equals(file.getFileExtension()) && parent instanceof IFolder && parent.getName().equals("node")) {
            return true;
        }
        return false;
    }

    /**
     * Reads bin.includes and keeps the entries ending in .jar. For example, "lib/a.jar,plugin.xml"
     * gives ["lib/a.jar"]. A missing bin.includes throws at split, and the error is shown through
     * the status manager.
     */
    private void updatePluginJars(IResource resource) {
    	// Get file
    	IFile file = (IFile) resource;
    	
    	// checking for file plugin.xml presence
		IFile pluginFile = file.getProject().getFile("plugin.xml");
		if(pluginFile.exists()) {
		    Properties prop = new Properties();
			try {
				InputStream propertiesStream = file.getContents();
				try {
					prop.load(propertiesStream);
				} finally {
					propertiesStream.close();
				}
				String includes = prop.getProperty("bin.includes");
				// Entries are not trimmed, so a value such as "a.jar, b.jar" keeps its leading
				// space.
				String[] exportFiles = includes.split(",");
				//Gets an array of String of all jar files specified in build.properties
				List<String> jarFiles = new ArrayList<String>();
				for(String exportFile : exportFiles){
					if(exportFile.endsWith(JAR_EXTENSION)){
						jarFiles.add(exportFile);
					}
				}
				
				insertJarRecords(jarFiles,pluginFile);
			} catch (Exception e) {
				handleException("Error while updating plugin.xml with jar libraries.",e);
			}						
		}
    }
    
    @SuppressWarnings("unchecked")
	private void insertJarRecords(List<String> jarFiles, IFile pluginFile){
    	try{
    		//Get the current Content from the file plugin.xml
			InputStream inputStream = pluginFile.getContents();
	        Document pluginDoc = XMLDocumentUtility.loadFile(inputStream,false);
	        Element pluginElement = pluginDoc.getDocumentElement(); //Get <plugin> tag element
	        List<String> currentLibrariesPath = new ArrayList<String>();
	        
	        // Remove only jars, so the other libraries are not overwritten
	        // Creating library elements for included jars
	        NodeList nodes = pluginElement.getElementsByTagName("runtime");//Looks for the tag <runtime>
	        if( nodes != null && nodes.getLength() != 0 ) {
	            Element element = (Element) nodes.item(0);
	            NodeList runtimeNodes = element.getChildNodes();
	            if (runtimeNodes != null) {
	                for(int i = 0; i < runtimeNodes.getLength(); i++){
	                    Node childNode = runtimeNodes.item(i);
	                    if (childNode instanceof Element && "library".equals(childNode.getNodeName())) {
	                        Element childElement = (Element) childNode;
	                        String path = childElement.getAttribute("path");
	                        
	                        currentLibrariesPath.add(path);
	                        if(path.endsWith(".jar")){ //Deleting only JAR libraries
	                            element.removeChild(childNode);
	                            // the node list is live, so stay on the same index
	                            i--;
	                        }
	                    }
	                }
	                
	                // Removing blank lines
                    for (int i = 0; i < runtimeNodes.getLength(); i++) {
                        Node childNode = runtimeNodes.item(i);
                        if (childNode.getNodeType() == Node.TEXT_NODE) {
                            childNode.getParentNode().removeChild(childNode);
                            i--;
                        }
                    }
	            }
	        }
	        
	        // Adds the list of libraries to the document
	        JPFExportUtil.addRuntimeLibraries(pluginDoc, jarFiles, null);
	        
	        //Write the document (current file XML) to the project location
	        // This way plugin.xml is updated and the library changes saved
	        ByteArrayOutputStream plugin = ResourceTypePluginFileGenerator.createWritablePluginDocument(pluginDoc, new File(""));	        
	        byte[] pluginContentArray = plugin.toByteArray();
			// Refreshing first keeps setContents from failing when the file changed on disk
			// outside the workspace.
			if (!pluginFile.isSynchronized(IResource.DEPTH_ONE)) {
				pluginFile.refreshLocal(IResource.DEPTH_ONE,null);  
			}
			if (!Arrays.equals(pluginContentArray, FileUtil.readFile(pluginFile.getContents()))) {
				pluginFile.setContents(new ByteArrayInputStream(pluginContentArray), IResource.KEEP_HISTORY, null);
			}
			
    	}catch(Exception e){
    		handleException("Error while updating plugin.xml with jar libraries.",e);
    	}
    }    
    
    /**
     * True when the resource lies under the Java output location. If the project has no Java
     * model, the error is ignored and the result is false.
     */
    private boolean isClassesFolder(IResource resource) {
        boolean isClassesFolder = false;
        IJavaProject project = JavaCore.create(resource.getProject());
        try {
            IPath outputFolder = project.getOutputLocation();
            if (outputFolder.isPrefixOf(resource.getFullPath())) {
                isClassesFolder = true;
            }
        } catch (JavaModelException e) {
            // We ignore this exception
        }
        return isClassesFolder;
    }
    
    private void handleException(String errorMessage,Exception e) {
        Status status = new Status(IStatus.ERROR, "WatchPoint Studio", 4, 
                errorMessage, e);
        StatusManager.getManager().handle(status, StatusManager.SHOW);
    }
    
    /**
     * A new factory is created on every call; nothing is cached in this class.
     */
    private INodeDefinitionService getNodeDefinitionService() {
        return ServiceFactory.createFactory().createNodeDefinitionService();
    }
    
    private IResourceTypeService getResourceTypeService() {
        return ServiceFactory.createFactory().createResourceTypeService();
    }
    
    private IResourceGroupService getResourceGroupService() {
        return ServiceFactory.createFactory().createResourceGroupService();
    }
    
    private IWorkflowTemplateService getTemplateService() {
        return ServiceFactory.createFactory().createWorkflowTemplateService();
    }

}
