/*
 * Carries edits to a node definition over to the template workflow files whose nodes reference it,
 * and removes such nodes from those templates when the definition is deleted. Each public entry
 * point records the definition name (and, for updates, which kind of node is being changed) in
 * fields. It then runs the work under the workbench busy cursor. There the messages are grouped by
 * template; each template is loaded from an open editor or else parsed from its workspace file,
 * its matching nodes are updated or removed, and it is saved before the next one. The editor and
 * adapter fields are set while loading and read while saving, so load and save must alternate per
 * template.
 */
package com.sysavio.watchpoint.studio.ui.view.resourcetype.actions;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.TemplateMessageDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.sync.resource.UpdateMessageCommand;
import com.sysavio.watchpoint.studio.ui.sync.template.UpdateTemplateSuperStateCommand;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.IProgressService;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Responsible for updating of templatesNodes, that reference nodes being edited.
 * 
 */
public class TemplateNodesRefactoring {
	
	/**
	 * Set by getTemplateFromEditor to the open editor showing the current template, or null;
	 * saveTargetTemplate uses it to choose between saving through that editor and writing the file
	 * directly.
	 */
	protected WatchPointTemplateEditor editor = null;
	/**
	 * Filled by getTemplateFromFile; saveTemplate serializes its document, so it must belong to
	 * the template loaded just before the save.
	 */
	protected XmlAdapter adapter;
	/**
	 * Definition name matched against nodes nested inside a superstate; every public entry point
	 * sets it before work starts.
	 */
	protected String currentNodeDefinitionName;
	/**
	 * Selects the command run by the single-node updateTemplateNode; set by the two refactor entry
	 * points but not by deleteMessageNode.
	 */
	protected NodeDefinitionType nodeTypeToRefactor;
	
	/**
	 * Every element of messages must be a TemplateMessageDTO, since grouping casts it; any
	 * exception in the worker is wrapped in InvocationTargetException, which busyCursorWhile
	 * rethrows to the caller.
	 */
	public void deleteMessageNode(final List<IWatchPointDTO> messages, String currentNodeDefinitionName) throws Exception {
		
		this.currentNodeDefinitionName = currentNodeDefinitionName;
		
		final List<IWatchPointDTO> affectedMessages = messages;
				
		IWorkbench wb = PlatformUI.getWorkbench();
	    IProgressService service = wb.getProgressService();
	    
	    // busyCursorWhile runs the runnable off the UI thread, which is why all model and editor
	    // access below goes through Display.syncExec.
	    service.busyCursorWhile( new IRunnableWithProgress()  {
	            public void run(IProgressMonitor monitor) throws InvocationTargetException,InterruptedException {
                    // Work total is one unit per message plus one; only the per-message units are
                    // reported, and done() closes the rest.
                    monitor.beginTask("Removing message ", affectedMessages.size() + 1);
                    try {
                        deleteMessageNodeWithMonitor(affectedMessages, monitor);
                    }
                    catch (Exception e) {
                        // TODO handle the exception
                        throw new InvocationTargetException(e, "Error refactoring templates");
                    }
	                monitor.done();
	            }
	        });
	}
	
	/**
	 * Templates come out of a HashMap, so their processing order is unspecified; each is fully
	 * edited and saved before the next is loaded, keeping the editor and adapter fields matched to
	 * it.
	 */
	private void deleteMessageNodeWithMonitor(List<IWatchPointDTO> messages, IProgressMonitor monitor) throws Exception {
        Map<WorkflowTemplateDTO, List<TemplateMessageDTO>> templateMessagesMap = groupMessageNodes(messages);
        for (WorkflowTemplateDTO templateDTO : templateMessagesMap.keySet()) {
            // get template from dto
            WorkflowTemplate template = getTargetTemplate(templateDTO);
            deleteTemplateMessageNode(template, templateMessagesMap.get(templateDTO), monitor);
            saveTargetTemplate(templateDTO);
        }
	}
	
	private void deleteTemplateMessageNode(WorkflowTemplate template, List<TemplateMessageDTO> messagesToDelete, IProgressMonitor monitor) {
	    
        for (IWatchPointDTO messageDTO : messagesToDelete) {
            TemplateMessageDTO message = (TemplateMessageDTO)messageDTO;
            monitor.setTaskName(new StringBuilder("Removing message : ").append(message.getTemplateNodeName()).toString());
            
            // For a superstate message, the template node name names the superstate, and the node
            // to remove is looked up inside it by currentNodeDefinitionName.
            if (message.getNodeType().equals(NodeDefinitionType.SuperState)) {
                // get reference to superstate
                removeMessageInSuperstate(template, message);
            } else {
                removeMessageInTemplate(template, message);
            }
            monitor.worked(1);
        }
	}
	
	/**
	 * The node is looked up by name among the template's own top-level elements and removed, with
	 * its incoming transitions, on the display thread.
	 */
	private void removeMessageInTemplate(WorkflowTemplate template, TemplateMessageDTO message) {
	    NodeDefinition templateNode = (NodeDefinition)template.getNodeElementByName(message.getTemplateNodeName());
	    final WorkflowTemplate thisTemplate = template;
        final NodeDefinition node = templateNode; 

        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            
             public void run() {
                 removeNodeAndIncomingTransitions(thisTemplate, node);
             }  
         });
	}
	
	private void removeMessageInSuperstate(WorkflowTemplate template, TemplateMessageDTO message) {
        // get reference to superstate
        final NodeDefinition superstate = (NodeDefinition)template.getNodeElementByName(message.getTemplateNodeName());
        
        // find message node inside the superstate
        final NodeDefinition superStateNode = getMessageNodeInSuperstate(superstate, currentNodeDefinitionName);
        final WorkflowTemplate thisTemplate = template;
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            
            public void run() {
                // getMessageNodeInSuperstate hands back the superstate itself when no inner node
                // matched; that identity check decides whether only the inner node leaves the
                // superstate or the whole superstate leaves the template.
                if (superstate != superStateNode) {
                    removeNodeAndIncomingTransitions(superstate, superStateNode);          
                } else {
                    removeNodeAndIncomingTransitions(thisTemplate, superstate);
                }
            }
        });
	}

    /**
     * Removes the node first, then scans only the elements left in the same container, so
     * transitions pointing at it from other containers stay.
     */
    private void removeNodeAndIncomingTransitions(final NodeElementContainer container, final NodeDefinition node) {
        container.removeNodeElement(node);
        removeIncomingTransitions(container, node);
    }
	
	private void removeIncomingTransitions(NodeElementContainer container, NodeDefinition targetNode) {
	    // Get all transitions
        for (NodeElement nodeElement: container.getNodeElements()) {
            Transition transitionToTargetNode = null;
            // Only the last transition per element that targets the node is kept and removed; for
            // example, an element with two transitions to "A" loses just the second one.
            for (Transition transition: nodeElement.getTransitions()) {
                // Transitions refer to their target by name, so the node's name is compared with
                // each transition's destination.
                if (targetNode.getName().equals(transition.getTo())) {
                    transitionToTargetNode = transition;
                }
            }
            if (transitionToTargetNode != null) {
                nodeElement.removeTransition(transitionToTargetNode);
            }
        }
	}
	
	/**
	 * Searches the node group wrapped by the superstate for NodeDefinition elements whose
	 * definition name equals messageNodeName, skipping other element types; the last match wins,
	 * and with no match the superstate itself is returned.
	 */
	private NodeDefinition getMessageNodeInSuperstate(NodeDefinition superstate, String messageNodeName) {
        NodeDefinition templateNode = null;

        boolean inSuperState = false;
        NodeGroup nodeGroup = (NodeGroup) superstate.getNode();
        for (NodeElement nodeElement:nodeGroup.getNodeElements()) {
            if (nodeElement instanceof NodeDefinition) {
                if (((NodeDefinition)nodeElement).getDefinitionName().equals(messageNodeName)) {
                    templateNode = (NodeDefinition)nodeElement; 
                    inSuperState = true;
                }
            }
        }
        
        if (!inSuperState) {
            templateNode = superstate;
        }
        return templateNode;
	}
	
	/**
	 * Same choice between superstate and top-level lookup as the removal path, but returns the
	 * node so it can be updated in place.
	 */
	private NodeDefinition getMessageNode(WorkflowTemplate template, TemplateMessageDTO message) {
        NodeDefinition templateNode = null;

        if (message.getNodeType().equals(NodeDefinitionType.SuperState)) {
            // get reference to superstate
            NodeDefinition superstate = (NodeDefinition)template.getNodeElementByName(message.getTemplateNodeName());
            // get reference to the message node inside the superstate
            templateNode = getMessageNodeInSuperstate(superstate, currentNodeDefinitionName);
        } else {
            templateNode = (NodeDefinition)template.getNodeElementByName(message.getTemplateNodeName());
        }
        return templateNode;
	}
    
    /**
     * An open editor's model is used first so its unsaved edits are not overwritten and the change
     * appears there; otherwise the file on disk is parsed.
     */
    private WorkflowTemplate getTargetTemplate(WorkflowTemplateDTO templateDTO) throws Exception {
        WorkflowTemplate targetTemplate = null;
        // attempt to open file to modify
        IFile templateFile = getTemplateFile(templateDTO);
        // if file opened in editor, dirty changes might be lost
        targetTemplate = getTemplateFromEditor(templateFile);
        // if not open, modify underlying file
        if (targetTemplate == null) {
            // Also sets adapter, which saveTemplate later serializes.
            targetTemplate = getTemplateFromFile(templateFile);
        }
        return targetTemplate;
    }
    
    /**
     * Relies on editor still holding the value getTargetTemplate set for this same template;
     * doSave runs on the display thread with no progress monitor.
     */
    private void saveTargetTemplate(WorkflowTemplateDTO templateDTO) throws Exception {
        // if wpftemplate is open, force a save
        if (editor != null) {
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                
                public void run() {
                    editor.doSave(null);
                }  
            });

        } else {
            IFile templateFile = getTemplateFile(templateDTO);
            // Written through adapter, the one filled when this file was loaded.
            saveTemplate(templateFile); 
        }
    }

	/**
	 * Updates every superstate template node listed in messages from nodeDefinitionDTO and saves
	 * the affected templates; as in deleteMessageNode, each element must be a TemplateMessageDTO
	 * and worker exceptions arrive wrapped in InvocationTargetException.
	 */
	public void refactorSuperstateNodes(final List<IWatchPointDTO> messages, final NodeDefinitionDTO nodeDefinitionDTO, String currentNodeDefinitionName) throws InvocationTargetException,InterruptedException {
	    this.currentNodeDefinitionName = currentNodeDefinitionName;
	    nodeTypeToRefactor = NodeDefinitionType.SuperState;
	    
		final List<IWatchPointDTO> affectedMessages = messages;
		final NodeDefinitionDTO nodeDTO = nodeDefinitionDTO;
	
		 IWorkbench wb = PlatformUI.getWorkbench();
		    IProgressService service = wb.getProgressService();
		    
		    
		    service.busyCursorWhile( new IRunnableWithProgress()  {
		            public void run(IProgressMonitor monitor) throws InvocationTargetException,InterruptedException {
	                monitor.beginTask("Refactor SuperState ", affectedMessages.size() + 1);
	                try {
	                    refactorTemplateNodesWithMonitor(monitor, affectedMessages, nodeDTO);
	                }
	                catch (Exception e) {
	                    // TODO handle the exception
	                    throw new InvocationTargetException(e, "Error refactoring templates");
	                }
	                monitor.done();

		            }
		        });
		}
	
	/**
	 * Same flow as refactorSuperstateNodes, except nodeTypeToRefactor selects the message-node
	 * update command.
	 */
	public void refactorMessageNodes(final List<IWatchPointDTO> messages, final NodeDefinitionDTO nodeDefinitionDTO, String currentNodeDefinitionName) throws InvocationTargetException,InterruptedException {
	    this.currentNodeDefinitionName = currentNodeDefinitionName;
	    nodeTypeToRefactor = NodeDefinitionType.MessageNode;
	    
		final List<IWatchPointDTO> affectedMessages = messages;
		final NodeDefinitionDTO nodeDTO = nodeDefinitionDTO;
	
			
		IWorkbench wb = PlatformUI.getWorkbench();
	    IProgressService service = wb.getProgressService();
	    
	    
	    service.busyCursorWhile( new IRunnableWithProgress()  {
	            public void run(IProgressMonitor monitor) throws InvocationTargetException,InterruptedException {
                    monitor.beginTask("Refactor message node", affectedMessages.size() + 1);
                    try {
                        refactorTemplateNodesWithMonitor(monitor, affectedMessages, nodeDTO);
                    }
                    catch (Exception e) {
                        // TODO handle the exception
                        throw new InvocationTargetException(e, "Error refactoring templates");
                    }
	                monitor.done();
	            }
	        });
	
	}
		
	/*
	 * Updates the affected template nodes from the given node definition.
	 */
    private void refactorTemplateNodesWithMonitor(IProgressMonitor monitor, List<IWatchPointDTO> affectedMessages, NodeDefinitionDTO nodeDefinitionDTO) throws Exception{
        // group messages by template
        Map<WorkflowTemplateDTO, List<TemplateMessageDTO>> templateMessagesMap = groupMessageNodes(affectedMessages);
        // update each template
        for (WorkflowTemplateDTO templateDTO : templateMessagesMap.keySet()) {
            // get template from dto
            WorkflowTemplate template = getTargetTemplate(templateDTO);
            // Both refactor entry points end up here; the node type set beforehand decides, per
            // node, which command is executed.
            updateTemplateNode(template, templateMessagesMap.get(templateDTO), nodeDefinitionDTO, monitor);
            saveTargetTemplate(templateDTO);
        }
    }

    /**
     * Changes based on the node type.
     * @param template - Template that contain the node to refactor
     * @param affectedMessages - Affected messsage list.
     * @param nodeDto 
     * @param monitor 
     */
    private void updateTemplateNode(WorkflowTemplate template,
    		List<TemplateMessageDTO> affectedMessages,
            NodeDefinitionDTO nodeDto, IProgressMonitor monitor) {
        
        // Each message is resolved to its node by getMessageNode and passed to the single-node
        // overload, reporting one work unit per message.
        for (IWatchPointDTO messageDTO : affectedMessages) {
            TemplateMessageDTO message = (TemplateMessageDTO)messageDTO;
            monitor.setTaskName(new StringBuilder("Refactoring message : ").append(message.getTemplateNodeName()).toString());
            NodeDefinition templateNode = getMessageNode(template, message);
            updateTemplateNode(templateNode, nodeDto);
            monitor.worked(1);
        }
    }
    
    /**
     * Overridable; any node type other than the two handled cases leaves the node unchanged.
     * Unlike the removal path, the command runs on the calling thread, not through syncExec.
     */
    protected void updateTemplateNode(NodeDefinition templateNode,
                NodeDefinitionDTO nodeDefinitionDTO) {
        switch (nodeTypeToRefactor) {
            case MessageNode:
                // set original node values to new value
                UpdateMessageCommand command = new UpdateMessageCommand(templateNode, nodeDefinitionDTO);
                command.execute();
                break;
            case SuperState:
                UpdateTemplateSuperStateCommand superstateCommand = new UpdateTemplateSuperStateCommand(templateNode, nodeDefinitionDTO);
                superstateCommand.execute();
            default: break;
        }
    }

    /**
     * Messages count as the same template only when their template DTOs are equal under equals and
     * hashCode; each list keeps input order, and an empty input yields an empty map, so nothing is
     * loaded or saved.
     */
    private Map<WorkflowTemplateDTO, List<TemplateMessageDTO>> groupMessageNodes(List<IWatchPointDTO> affectedMessages) {
        Map<WorkflowTemplateDTO, List<TemplateMessageDTO>> templateMessagesMap = new HashMap<WorkflowTemplateDTO, List<TemplateMessageDTO>>();
        // group messages by template
        for (IWatchPointDTO messageDTO : affectedMessages) {
            TemplateMessageDTO message = (TemplateMessageDTO)messageDTO;
            WorkflowTemplateDTO template = message.getTemplate();
            if (!templateMessagesMap.keySet().contains(template)) {
                templateMessagesMap.put(template, new ArrayList<TemplateMessageDTO>());
            }
            templateMessagesMap.get(template).add(message);
        }
        return templateMessagesMap;
    }
    
    protected IFile getTemplateFile(WorkflowTemplateDTO workflowTemplateDTO){
        // open specific template
        String templateStringPath = workflowTemplateDTO.getPath();
        
        // The DTO path is resolved against the workspace root as a full path whose first segment
        // is the project; the handle is created even if no such file exists.
        Path templatePath = new Path(templateStringPath);
        IFile templateFile = ResourcesPlugin.getWorkspace().getRoot()
                .getFile(templatePath);
        return templateFile;
    }
    
    protected WorkflowTemplate getTemplateFromFile(IFile templateFile) throws CoreException {
        // An empty process definition is created and then filled by the adapter from the parsed
        // file contents.
        WorkflowTemplate template = (WorkflowTemplate)new SemanticElementFactory("org.jbpm.gd.jpdl.editor").createById("org.jbpm.gd.jpdl.processDefinition");
        SemanticElementFactory factory = new SemanticElementFactory("org.jbpm.gd.jpdl.editor");
        // getContents throws CoreException when the file cannot be read, for example when it does
        // not exist.
        adapter = Utility.getAdapterFromStream(templateFile.getName(), templateFile.getContents(), factory);
        adapter.initialize(template);
        return template;
    }
    
    /**
     * Checks if template is open in an editor, and if so return that template.
     * @param templateFile
     * @return
     */
    protected WorkflowTemplate getTemplateFromEditor(IFile templateFile) {
        // Editors are matched by comparing OS-formatted full workspace paths.
        final String filePath = templateFile.getFullPath().toOSString();
        // Reset first so an editor found for a previous template is never reused for this one.
        editor = null;
        // Find editor where this file is currently open.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
        
            public void run() {
                IWorkbenchWindow dwindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                // With no active window or page, editor stays null and the caller falls back to
                // reading the file.
                if (dwindow == null) return;
                IWorkbenchPage page = dwindow.getActivePage();
                if (page == null) return;
                // Only editors with this editor id are searched.
                IEditorReference[] editors = page.findEditors(null, "org.jbpm.gd.jpdl.editor", IWorkbenchPage.MATCH_ID);
                if (editors.length > 0) {
                    for (int i = 0; i < editors.length; i++) {
                        // getEditor(true) restores an editor that is not yet instantiated; the
                        // casts assume every editor with that id is this editor type and has a
                        // file input.
                        final WatchPointTemplateEditor editorOpen = (WatchPointTemplateEditor) editors[i].getEditor(true).getSite().getPart();
                        final FileEditorInput editorInput = (FileEditorInput) editorOpen.getEditorInput();
                        if (editorInput.getFile().getFullPath().toOSString().equals(filePath)) {
                            editor = editorOpen;
                            break;
                        }
                    }
                }
            }
        });
        if (editor != null) {
            // Returns the editor's live model, so edits made to it are saved through the editor
            // afterwards.
            return editor.getProcessDefinition();
        }
        return null;
    }
    
    /**
     * Serializes the document owning the adapter's node as UTF-8 and replaces the file contents;
     * force is true so the write proceeds even if the file is out of sync, no local history is
     * kept, and no progress monitor is passed.
     */
    protected void saveTemplate(IFile templateFile) throws CoreException {
        // write template to stream
        String xml = Utility.getXMLFromDocument(adapter.getNode().getOwnerDocument());
        ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8")));
        // set stream
        templateFile.setContents(input, true, false, null);
    }

}
