/*
 * Common base for Project Explorer actions that act on node definitions; run and selectionChanged
 * do nothing here, and subclasses override them. setActivePart stores the view part, so it must
 * run before getTreeViewer or refreshTreeElement. checkNodeInUse queries the persistence layer for
 * templates and superstates that use a node. buildReferencesMap walks the nodeReferences field,
 * following each superstate reference one level, and groups the matching template messages by
 * template. Further helpers rewrite a child node inside a superstate's XML (through the
 * updateNodeInSuperstate hook), build warning texts from references, and edit "@param" entries in
 * descriptions.
 */
package com.sysavio.watchpoint.studio.ui.view.resourcetype.actions;

import com.sysavio.watchpoint.studio.dataaccess.DataAccessFactory;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.NodeDefinitionDTODAI;
import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAPersistenceContextFactory;
import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.TemplateMessageDTO;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.INodeDefinitionService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.statushandlers.StatusManager;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.Description;
import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * This abstract class contains the common code shared by the node definition actions
 * of the Resource Type in the Project Explorer TreeView.
 */
public abstract class AbstractNodeDefinitionAction implements IObjectActionDelegate {

	/**
	 * Set by setActivePart; the cast there fails if the target part is not a ViewPart.
	 */
	protected ViewPart viewPart;
	
	protected XmlAdapter adapter;

    protected WatchPointTemplateEditor editor = null;
    
    /**
     * Must be filled before buildReferencesMap runs, since it is iterated there without a null
     * check.
     */
    protected List<IWatchPointDTO> nodeReferences;
    
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {		
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.viewPart = (ViewPart)targetPart;
	}	

	/**
	 * Gets the tree viewer from the view part.
	 * 
	 * @return TreeViewer
	 */
	protected TreeViewer getTreeViewer() {
		// The navigator view adapts to its CommonViewer, which is a TreeViewer.
		return (TreeViewer)viewPart.getAdapter(CommonViewer.class);
	}
	
	protected void refreshTreeElement(NodeDefinitionDTO nodeDefinitionDTO) {
		
		TreeViewer tree = getTreeViewer();		
		// Expanded elements are captured before the refresh, and the edited node is added so it
		// ends up expanded as well.
		Object[] expandedItems = tree.getExpandedElements();
		
		List<Object> itemsToExpand = new ArrayList<Object>(Arrays.asList(expandedItems));
		
		if (!itemsToExpand.contains(nodeDefinitionDTO)) {
			itemsToExpand.add(nodeDefinitionDTO);
		}
		// Drawing is suspended between the refresh and the re-expansion and turned back on after
		// the loop.
		tree.getTree().setRedraw(false);
		// Only the subtree of the node's resource type is refreshed.
		tree.refresh(nodeDefinitionDTO.getResourceType());
		
		INodeDefinitionService service = ServiceFactory.createFactory().createNodeDefinitionService();
		
		for (Object item : itemsToExpand) {
			
			if (item instanceof NodeDefinitionDTO) {
				
				NodeDefinitionDTO node = (NodeDefinitionDTO)item;
				
				// Each expanded node is fetched again by its path and expanded as the instance the
				// service returns now. Nodes no longer found are skipped, and elements that are
				// not node definitions are not re-expanded by this loop.
				NodeDefinitionDTO refreshedNode = service.getNodeDefinitionDTOByPath(node.getPath());
				
				if (refreshedNode != null) {				
					tree.setExpandedState(refreshedNode, true);
				}
			}			
		}
		tree.getTree().setRedraw(true);				
	}
	
	/**
	 * Parses the superstate's XML into a model and binds an adapter built from the same XML. It
	 * calls updateNodeInSuperstate for every child whose definition name equals nodeName, then
	 * serializes the document into nodeDTO and writes it to the file system. If parsing fails, the
	 * error is logged and nothing is changed.
	 */
	protected void updateSuperstateNodeDefinition(NodeDefinitionDTO nodeDTO, 
			NodeDefinition node, String nodeName) {
				
		NodeDefinition superstateNodeDefinition = null;
		try {			
			superstateNodeDefinition = SemanticElementUtil.createNodeDefinition(nodeDTO.getXml()); 
		} catch (Exception e) {
			handleException("Error creating message node from xml: " + nodeDTO.getName(), e); //$NON-NLS-1$
			return;
		}
				
		XmlAdapter adapter = Utility.getAdapterFromString(nodeDTO.getXml(),
				node.getFactory());
		// Links the parsed model to the adapter; the adapter node's owner document is what gets
		// serialized after the loop.
		adapter.initialize(superstateNodeDefinition);
		
		// Assumes the superstate's node is a NodeGroup.
		NodeGroup nodeGroup = (NodeGroup)superstateNodeDefinition.getNode();
		
		for (NodeElement nodeElement : nodeGroup.getNodeElements()) {
			
			if (nodeElement instanceof NodeDefinition) {
				// Every matching child is updated, not just the first one.
				if (((NodeDefinition)nodeElement).getDefinitionName().equals(nodeName)) {
					
					NodeDefinition nodeSuperstate = (NodeDefinition)nodeElement;										
					updateNodeInSuperstate(nodeSuperstate);
				}
			}			
		}
		String xml = Utility.getXMLFromDocument(adapter.getNode().getOwnerDocument());
		nodeDTO.setXml(xml);	
		
		INodeDefinitionService service = ServiceFactory.createFactory().createNodeDefinitionService();
		service.updateNodeDefinitionInFileSystem(nodeDTO);
	}
	
	/**
	 * Hook for subclasses; the default leaves the child unchanged, so the superstate is rewritten
	 * as it was parsed.
	 */
	protected void updateNodeInSuperstate(NodeDefinition nodeSuperstate) {
		
	}

    /**
     * For a template reference, collects its messages whose node definition name equals the given
     * node's name. For a superstate reference, finds the superstate's own users and collects their
     * messages that name the superstate. Templates with no matching messages are left out; for
     * example, template T with messages for "A" and "B" referencing node "A" maps to just the "A"
     * message.
     */
    protected Map<WorkflowTemplateDTO, List<TemplateMessageDTO>> buildReferencesMap(NodeDefinitionDTO nodeDefinitionDTO) {

        Map<WorkflowTemplateDTO, List<TemplateMessageDTO>> templateMessagesMap = new HashMap<WorkflowTemplateDTO, List<TemplateMessageDTO>>(); 

        for (IWatchPointDTO referenceDTO : nodeReferences) {

            if (referenceDTO instanceof WorkflowTemplateDTO) {

                WorkflowTemplateDTO templateDTO = (WorkflowTemplateDTO)referenceDTO;
                List<TemplateMessageDTO> templateMessages = new ArrayList<TemplateMessageDTO>();

                for (TemplateMessageDTO messageDTO : templateDTO.getMessages()) {

                    if (nodeDefinitionDTO.getName().equals(messageDTO.getNodeDefinitionName())) {
                        templateMessages.add(messageDTO);
                    }
                }

                if (!templateMessages.isEmpty()) {
                    templateMessagesMap.put(templateDTO, templateMessages);
                }

            }
            else if (referenceDTO instanceof NodeDefinitionDTO) {

                NodeDefinitionDTO nodeDTO = (NodeDefinitionDTO)referenceDTO;

                NodeDefinition node = initializeNodeDefinition(nodeDTO);
                if (node == null) {
                    continue;
                }

                // This local list hides the field; only direct users of the superstate are
                // followed, not superstates nesting it.
                List<IWatchPointDTO> nodeReferences = checkNodeInUse(node);

                for (IWatchPointDTO nodeReference : nodeReferences) {

                    if (nodeReference instanceof WorkflowTemplateDTO) {

                        WorkflowTemplateDTO templateDTO = (WorkflowTemplateDTO)nodeReference;
                        List<TemplateMessageDTO> templateMessages = new ArrayList<TemplateMessageDTO>();

                        for (TemplateMessageDTO messageDTO : templateDTO.getMessages()) {

                            if (nodeDTO.getName().equals(messageDTO.getNodeDefinitionName())) {
                                templateMessages.add(messageDTO);
                            }
                        }

                        if (!templateMessages.isEmpty()) {
                            // Messages reached through several superstates are appended to the
                            // template's existing list.
                            if (templateMessagesMap.containsKey(templateDTO)) {
                                templateMessagesMap.get(templateDTO).addAll(templateMessages);
                            }
                            else {
                                templateMessagesMap.put(templateDTO, templateMessages);                                
                            }
                        }
                    }
                }
            }
        }

        return templateMessagesMap;
    }

    /**
     * Returns null after logging when the XML cannot be parsed. The DTO id is copied so that
     * checkNodeInUse can look the node up by it.
     */
    protected NodeDefinition initializeNodeDefinition(NodeDefinitionDTO nodeDTO) {

        NodeDefinition node = null;

        try {			
            node = SemanticElementUtil.createNodeDefinition(nodeDTO.getXml()); 
            node.setId(nodeDTO.getId());
        } catch (Exception e) {
            handleException("Error creating message node from xml: " + nodeDTO.getName(), e); //$NON-NLS-1$
        }

        return node;
    }

	protected void handleException(String errorMessage, Exception e) {
		Status status =
				new Status(IStatus.ERROR, "WatchPoint Studio", IStatus.ERROR, //$NON-NLS-1$
						errorMessage, e);
		StatusManager.getManager().handle(status, StatusManager.LOG);
	}

	protected void setNewNodeDefDescription(NodeDefinition node, String desc) {
        // The description element is created by the node's own factory from the jPDL description
        // id.
        Description description = (Description)node.getFactory().
                createById("org.jbpm.gd.jpdl.description"); //$NON-NLS-1$
        description.setDescription(desc);
        node.setDescription(description);
    }
    
	/**
	 * Opens a new persistence context on each call and loads the node by id, so node.getId() must
	 * be set. A message node matches templates using any of its message UIDs. A superstate matches
	 * templates using its name within the system ID derived from its first message, or no
	 * templates if it has no messages. Superstates containing the last message UID are then added,
	 * and templates come first in the result.
	 */
	protected List<IWatchPointDTO> checkNodeInUse(NodeDefinition node)
    {
        IPersistenceContext context = JPAPersistenceContextFactory.createFactory()
            .createPersistenceContext();
        context.initialize();
        
        Class<WorkflowTemplateDTO> entityClass = WorkflowTemplateDTO.class;
        DataAccessFactory daFactory = DataAccessFactory.createFactory();
        DataAccessInterface<?, ?> templatedao = daFactory.createDataAccessObject(
                entityClass, context);
        
        Class<NodeDefinitionDTO> nodeentityClass = NodeDefinitionDTO.class;
        
        DataAccessInterface<?, ?> nodedao = daFactory.createDataAccessObject(
                nodeentityClass, context);
                       
        NodeDefinitionDTO nodeDefinitionDTO = ((NodeDefinitionDTODAI)nodedao).find(node.getId());
                
        List<WorkflowTemplateDTO> templateList = new ArrayList<WorkflowTemplateDTO>();
        
        if (nodeDefinitionDTO.getType().equals(NodeDefinitionType.MessageNode)) {
        	
            Collection<String> messageUIDs = new ArrayList<String>();
            
            for (Message msg : nodeDefinitionDTO.getMessages()) {

                messageUIDs.add(msg.getUid());
            }
            
            templateList = ((WorkflowTemplateDTODAI)templatedao).
                findByMessageUsage(messageUIDs, NodeDefinitionType.MessageNode);        
        }
        else {
        	
        	// only the first message is needed to determine the system ID
        	for (Message msg : nodeDefinitionDTO.getMessages()) {
        		
        		String systemID = Utility.getSystemIDByMessageUID(msg.getUid());
        		
            	templateList = ((WorkflowTemplateDTODAI)templatedao).findBySuperStateUsage(nodeDefinitionDTO.getName(), systemID);
            	break;
            }	
        }

        // Ends as the UID of the last message iterated, and stays empty when there are no
        // messages.
        String messageUid = "";
        
        for (Message msg : nodeDefinitionDTO.getMessages()) {

        	messageUid = msg.getUid();
        }
        
        List<NodeDefinitionDTO> nodeDefinitionList = ((NodeDefinitionDTODAI)nodedao).findByMessageUID(messageUid, NodeDefinitionType.SuperState);        
        
        List<IWatchPointDTO> references = new ArrayList<IWatchPointDTO>();
        
        references.addAll(templateList);
        references.addAll(nodeDefinitionList);
        
        return references;
    }

	/**
	 * Names are de-duplicated per kind through sets, and each non-empty group gives one sentence
	 * ending with the platform line separator. The names print in Set.toString form such as "[T1,
	 * T2]", in no set order. No references gives an empty string.
	 */
	protected String buildReferenceModifyingErrorMsg(List<IWatchPointDTO> references) {

		String message = "";
		String LINE_SEPRATOR = "line.separator"; //$NON-NLS-1$

		Set<String> templateSet = new HashSet<String>();
		Set<String> nodeDefSet = new HashSet<String>();

		for (IWatchPointDTO dto : references) {
			if (dto instanceof NodeDefinitionDTO) {
				nodeDefSet.add(((NodeDefinitionDTO)dto).getName());
			} else if (dto instanceof WorkflowTemplateDTO) {
				templateSet.add(((WorkflowTemplateDTO)dto).getName());
			}
		}

		if (templateSet.size() > 0) {
			message = message + "The node definition is being used by the following templates: " //$NON-NLS-1$
					+ templateSet + "." + System.getProperty(LINE_SEPRATOR); //$NON-NLS-1$
		}
		if (nodeDefSet.size() > 0) {
			message = message + "The node definition is being used by the following superstates: " //$NON-NLS-1$
					+ nodeDefSet + "." + System.getProperty(LINE_SEPRATOR); //$NON-NLS-1$
		}
		return message;
	}

	/**
	 * Same grouping as the modifying message, but it always ends with a delete confirmation
	 * question, so the result is never empty.
	 */
	protected String buildReferenceDeletionErrorMsg(List<IWatchPointDTO> references) {

		String message = "";
		String LINE_SEPRATOR = "line.separator"; //$NON-NLS-1$

		Set<String> templateSet = new HashSet<String>();
		Set<String> nodeDefSet = new HashSet<String>();

		for (IWatchPointDTO dto : references) {
			if (dto instanceof NodeDefinitionDTO) {
				nodeDefSet.add(((NodeDefinitionDTO)dto).getName());
			} else if (dto instanceof WorkflowTemplateDTO) {
				templateSet.add(((WorkflowTemplateDTO)dto).getName());
			}
		}

		if (templateSet.size() > 0) {
			message = message + "The node definition is being used by the following templates: " //$NON-NLS-1$
					+ templateSet + "." + System.getProperty(LINE_SEPRATOR); //$NON-NLS-1$
		}
		if (nodeDefSet.size() > 0) {
			message = message + "The node definition is being used by the following superstates: " //$NON-NLS-1$
					+ nodeDefSet + "." + System.getProperty(LINE_SEPRATOR); //$NON-NLS-1$
		}
		message = message + "Are you sure you want to delete?"; //$NON-NLS-1$
		return message;
	}

	/*
	 * Adds, replaces or removes the "@param" entry of the given variable in the description.
	 */
	protected String parseDescription(String desc, String varName, String varDesc) {
		// A null or empty description is returned unchanged, so no entry is added to it.
		if (desc != null && desc.length() != 0) {
			String line = System.getProperty("line.separator");   //$NON-NLS-1$
			// Entries must read exactly "@param name :", with single spaces.
			String matchVar = "@param " + varName + " :";   //$NON-NLS-1$   //$NON-NLS-2$
			int inx = desc.indexOf(matchVar);
			int varNameIndex = -1;
			if(inx >= 0) {
				int localIndex = "@param ".length();   //$NON-NLS-1$
				// varNameIndex now points at the first character of the variable name.
				inx = varNameIndex = inx + localIndex;
				// subdesc holds the text after "@param name :"; its next "@" (even one inside the
				// old text) marks where the following entry begins.
				String subdesc = desc.substring(inx + varName.length() + ": ".length());   //$NON-NLS-1$
				inx = subdesc.indexOf("@");   //$NON-NLS-1$
				// Replace: "@param a : old" + line + "@param b : x" with varDesc "new" becomes
				// "@param a : new" + line + "@param b : x".
				if (varDesc != null)
					desc = desc.substring(0,varNameIndex + varName.length() + ": ".length())   //$NON-NLS-1$
						+ " " + varDesc + (inx >= 0 ? line + subdesc.substring(inx) : "");   //$NON-NLS-1$   //$NON-NLS-2$
				else {
					// Remove: cuts back to just before "@param " (7 characters), then appends any
					// following entries on a new line. For example, "intro" + line + "@param a :
					// x" becomes "intro" + line.
					desc = desc.length() > 7 ? desc.substring(0, varNameIndex - 7) : "";   //$NON-NLS-1$
					if (inx >= 0) {
						if (desc.length() > 0 && !desc.endsWith(line))
							desc += line;
						desc += subdesc.substring(inx);
					}
					else
						desc = desc += "";   //$NON-NLS-1$
				}
			}
			else  {
				// Append: a line separator is ensured, then the new entry is added. A null varDesc
				// leaves nothing after "name : ", so "intro" with b and "y" becomes "intro" + line
				// + "@param b : y".
				desc = (!desc.endsWith(line)) ?
					desc += line :	(desc += "");   //$NON-NLS-1$
				desc = desc += "@param " + varName + " : " + ((varDesc == null) ? "" : varDesc); //$NON-NLS-1$   //$NON-NLS-2$
			}
		}
		return desc;
	}

}
