/*
 * Supplies the shared machinery for tree-view actions on node definitions: reporting errors,
 * refreshing the resource tree while keeping expansion, finding which templates and superstates
 * reference a node, and editing descriptions. Reference lookup runs through checkNodeInUse, which
 * queries the database. buildReferencesMap then turns the references stored in nodeReferences into
 * template-to-message groups, so subclasses must fill that field first.
 * updateSuperstateNodeDefinition re-parses a superstate's XML, lets the updateNodeInSuperstate
 * hook change matching child nodes, and writes the XML back to the file system. The message
 * builders and parseDescription are pure string helpers.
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

public abstract class AbstractNodeDefinitionAction implements IObjectActionDelegate {
	
	/**
	 * Key passed to System.getProperty, not the separator itself, so every use looks up the
	 * platform line ending.
	 */
	private static final String LINE_SEPARATOR = "line.separator";
	protected final static String PREFIX_REQUIRED = "@Required"; //$NON-NLS-1$
	protected final static String PREFIX_PARAM = "@param "; //$NON-NLS-1$
	protected final static String TITLE_ERROR ="Error"; //$NON-NLS-1$
	protected ViewPart viewPart;
	protected XmlAdapter adapter;
	protected WatchPointTemplateEditor editor = null;
	/**
	 * Read by buildReferencesMap, which loops over it directly, so subclasses must assign it
	 * before calling that method.
	 */
	protected List<IWatchPointDTO> nodeReferences;
	
	public void run(IAction action) {}

	public void selectionChanged(IAction action, ISelection selection) {}
	
	/**
	 * The workbench calls this before the action runs, and getTreeViewer depends on it; targetPart
	 * must be a ViewPart or the cast throws ClassCastException.
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.viewPart = ((ViewPart) targetPart);
	}
	
	protected TreeViewer getTreeViewer() {
		// CommonViewer is a TreeViewer subclass, so the cast holds whenever the view adapts to
		// one.
		return (TreeViewer)viewPart.getAdapter(CommonViewer.class);
	}
	
	/* Refresh the tree so that it reflects the updated ResourceTypeFolder containing this nodeDefinitionDTO */
	protected void refreshTreeElement(NodeDefinitionDTO nodeDefinitionDTO) {
		
		TreeViewer tree = getTreeViewer();
		// Expansion is captured before the refresh so it can be restored afterwards; the edited
		// node itself is added so it ends up expanded even if it was closed.
		Object[] expandedItems = tree.getExpandedElements();
		List<Object> itemsToExpand = new ArrayList<Object>(Arrays.asList(expandedItems));
		if (!itemsToExpand.contains(nodeDefinitionDTO)) {
			itemsToExpand.add(nodeDefinitionDTO);
		}
		// Redraw stays off across the refresh and the re-expansion, so the tree is painted once
		// instead of flickering; the matching setRedraw(true) comes at the end.
		tree.getTree().setRedraw(false);
		
		//Refresh the ResourceTypeFolder containing the NodeDefinition
		tree.refresh(nodeDefinitionDTO.getResourceType());
		INodeDefinitionService service = ServiceFactory.createFactory().createNodeDefinitionService();
		for (Object item : itemsToExpand) {
			if (item instanceof NodeDefinitionDTO) {
				NodeDefinitionDTO node = (NodeDefinitionDTO) item;
				// Expanded nodes are looked up again by path, and the service's instance is the
				// one re-expanded, so expansion follows the path rather than the old object; other
				// expanded element types are not restored here.
				NodeDefinitionDTO refreshedNode = service.getNodeDefinitionDTOByPath(node.getPath());
				if (refreshedNode != null) {
					tree.setExpandedState(refreshedNode, true);
				}
			}
		}
		tree.getTree().setRedraw(true);
	}
	
	
	
	/**
	 * Any parse failure is reported and the method returns before the DTO or the file is touched.
	 */
	protected void updateSuperstateNodeDefinition(NodeDefinitionDTO nodeDTO, NodeDefinition node, String nodeName) {
		
		NodeDefinition superstateNodeDefinition = null;
		
		try {
			superstateNodeDefinition = SemanticElementUtil.createNodeDefinition(nodeDTO.getXml());
		} catch (Exception e) {
			handleException("Error creating message node from xml: " + nodeDTO.getName(), e); //$NON-NLS-1$
			return;
		}
		
		// A separate adapter is built from the same XML and initialized on the parsed model; the
		// XML saved below comes from this adapter's document, not the model. This local shadows
		// the adapter field.
		XmlAdapter adapter = Utility.getAdapterFromString(nodeDTO.getXml(), node.getFactory());
		adapter.initialize(superstateNodeDefinition);
		// The superstate's node must be a NodeGroup, or this cast throws; only its direct children
		// whose definition name equals nodeName reach the hook.
		NodeGroup nodeGroup = (NodeGroup) superstateNodeDefinition.getNode();
		for (NodeElement nodeElement : nodeGroup.getNodeElements()) {
			if (nodeElement instanceof NodeDefinition && ((NodeDefinition)nodeElement).getDefinitionName().equals(nodeName)) {
				NodeDefinition nodeSuperstate = (NodeDefinition)nodeElement;
				
				updateNodeInSuperstate(nodeSuperstate);
			}
		}
		
		String xml = Utility.getXMLFromDocument(adapter.getNode().getOwnerDocument());
		
		nodeDTO.setXml(xml);
		
		INodeDefinitionService service = ServiceFactory.createFactory().createNodeDefinitionService();
		
		// The DTO's XML is replaced first, so the file-system update writes the regenerated
		// document.
		service.updateNodeDefinitionInFileSystem(nodeDTO);
	}
	
	/**
	 * Extending classes override this method to make changes to the node inside the superstate
	 * 
	 * @param nodeSuperstate
	 */
	protected void updateNodeInSuperstate(NodeDefinition nodeSuperstate) {
		//Implement in extending classes
	}

	/**
	 * Build a Map with WorkflowTemplate as key and TemplateMessages as values
	 * 
	 * @param nodeDefinitionDTO
	 * @return map of templates to the template messages that use the node definition
	 */
	protected Map<WorkflowTemplateDTO, List<TemplateMessageDTO>> buildReferencesMap(NodeDefinitionDTO nodeDefinitionDTO) {
		// Keyed by template. A direct reference adds the messages whose node definition name
		// equals this node's name. A superstate reference adds the messages of templates that use
		// that superstate and name it. Example: template T with messages m1 (node A) and m2
		// (superstate S that contains A) gives T → [m1, m2].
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
				// Templates with no matching message are left out, so every list in the map is
				// non-empty.
				if (!templateMessages.isEmpty()) {
					templateMessagesMap.put(templateDTO, templateMessages);
				}
			} else if (referenceDTO instanceof NodeDefinitionDTO) {
				// The reference is a superstate: collect the messages of the templates
				// that use this superstate
				NodeDefinitionDTO nodeDTO = (NodeDefinitionDTO)referenceDTO;
				// Returns null if the superstate XML cannot be parsed; that superstate is skipped.
				NodeDefinition node = initializeNodeDefinition(nodeDTO);
				if (node == null)
					continue;
				// Only one level of nesting is followed: from the superstate's own references,
				// only templates are used, and superstates inside superstates are ignored here.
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
							// A template reached both directly and through a superstate keeps one
							// list, extended in place.
							if (templateMessagesMap.containsKey(templateDTO)) {
								templateMessagesMap.get(templateDTO).addAll(templateMessages);
							} else {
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
	 * Create a node from the NodeDefinitionDTO.
	 * @param nodeDTO
	 * @return NodeDefinition, or null if the xml could not be parsed
	 */
	protected NodeDefinition initializeNodeDefinition(NodeDefinitionDTO nodeDTO) {
		NodeDefinition node = null;
		
		try {
			node = SemanticElementUtil.createNodeDefinition(nodeDTO.getXml()); 

			// The DTO id is copied onto the model because checkNodeInUse finds the stored DTO by
			// this id.
			node.setId(nodeDTO.getId());
		} catch (Exception e) {
			// The exception is reported and node stays null, or keeps the parsed model if only
			// setId failed, so callers must check for null.
			handleException("Error creating message node from xml: " + nodeDTO.getName(), e); //$NON-NLS-1$
		}
		
		return node;
	}
	
	
	
	
	protected void handleException(String errorMessage, Exception e) {
		Status status = new Status(
				Status.ERROR, "WatchPoint Studio",
				Status.ERROR, errorMessage, e);
		
		// SHOW makes the status manager display the error to the user, not only log it.
		StatusManager.getManager().handle(status, StatusManager.SHOW);
	}
	
	protected void setNewNodeDefDescription(NodeDefinition node, String desc) {
		// The description element is created through the node's own factory by its registered id,
		// then replaces any existing description.
		Description description = (Description)node.getFactory().createById("org.jbpm.gd.jpdl.description");
		description.setDescription(desc);
		node.setDescription(description);
	}
	
	/**
	 * Find the templates and superstates that use the given node definition.
	 * @param node node definition
	 * @return reference list
	 */
	protected List<IWatchPointDTO> checkNodeInUse(NodeDefinition node) {
		
		// Each call opens and initializes a new persistence context, and both DAOs created below
		// share it.
		IPersistenceContext context = JPAPersistenceContextFactory.createFactory().createPersistenceContext();
		context.initialize();

		// Create instances of DAO's that will be used in this method
		DataAccessInterface<?, ?> templatedao;
		Class<WorkflowTemplateDTO> entityClass  = WorkflowTemplateDTO.class;
		DataAccessFactory daFactory = DataAccessFactory.createFactory();
		templatedao = daFactory.createDataAccessObject(entityClass, context);
		DataAccessInterface<?, ?> nodedao;
		Class<NodeDefinitionDTO> nodeentityClass = NodeDefinitionDTO.class;
		nodedao = daFactory.createDataAccessObject(nodeentityClass, context);
		
		NodeDefinitionDTO nodeDefinitionDTO = ((NodeDefinitionDTODAI)nodedao).find(node.getId());
		
		List<WorkflowTemplateDTO> templateList = new ArrayList<WorkflowTemplateDTO>();
		// Message nodes are matched to templates through the UIDs of all their messages. Other
		// types, such as superstates, are matched by name and by a system ID derived from each
		// message UID.
		if (nodeDefinitionDTO.getType().equals(NodeDefinitionType.MessageNode)) {
			
			Collection<String> messageUIDs = new ArrayList<String>();
			for(Message msg : nodeDefinitionDTO.getMessages())
			{
				messageUIDs.add(msg.getUid());
			}
			templateList = ((WorkflowTemplateDTODAI)templatedao).findByMessageUsage(messageUIDs, NodeDefinitionType.MessageNode);

		} else {
			
			for(Message msg : nodeDefinitionDTO.getMessages())
			{
				String systemID = Utility.getSystemIDByMessageUID(msg.getUid());
				// Each pass assigns a fresh query result to templateList.
				templateList = ((WorkflowTemplateDTODAI)templatedao).findBySuperStateUsage(nodeDefinitionDTO.getName(), systemID);
			}
		}
		
		String messageUid = "";
		// After this loop messageUid holds the UID of the last message, which is then used to find
		// superstates containing the node.
		for(Message msg : nodeDefinitionDTO.getMessages())
		{
			messageUid = msg.getUid();
		}

		List<NodeDefinitionDTO> nodeDefinitionList =  ((NodeDefinitionDTODAI)nodedao).findByMessageUID(messageUid, NodeDefinitionType.SuperState);
		
		List<IWatchPointDTO> references = new ArrayList<IWatchPointDTO>();
		// Templates come first in the result, followed by superstates.
		references.addAll(templateList);
		references.addAll(nodeDefinitionList);
		
		return references;
	}
	
	/**
	 * Build a message listing the templates and superstates that reference a message node
	 * 
	 * @param references - list of Template and Superstate DTO's that reference nodeDefinition
	 * @return message
	 */
	
	protected String buildReferenceModifyingErrorMsg(List<IWatchPointDTO> references ) {
		String message = "";
		// Sets remove duplicate names, so a template referenced several times is listed once;
		// HashSet gives no fixed order in the printed list.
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
			message += "The node definition is being used by the following templates: " + templateSet + "." + System.getProperty(LINE_SEPARATOR);
		}
		if (nodeDefSet.size() > 0) {
			message += "The node definition is being used by the following superstates: " + nodeDefSet + "." + System.getProperty(LINE_SEPARATOR);
		}
		// Returns an empty string when the references contain neither templates nor superstates.
		return message;
	}
	
	/**
	 * Build a message listing the templates and superstates that reference a message node,
	 * followed by a delete confirmation question
	 * 
	 * @param references - list of Template and Superstate DTO's that reference nodeDefinition
	 * @return message
	 */
	
	protected String buildReferenceDeletionErrorMsg(List<IWatchPointDTO> references ) {
		String message = "";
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
			message += "The node definition is being used by the following templates: " + templateSet + "." + System.getProperty(LINE_SEPARATOR);
		}
		if (nodeDefSet.size() > 0) {
			message += "The node definition is being used by the following superstates: " + nodeDefSet + "." + System.getProperty(LINE_SEPARATOR);
		}
		// The question is always appended, even when no references were listed.
		message += "Are you sure you want to delete?"; //$NON-NLS-1$
		return message;
	}

	/**
	 * Set, replace or remove (when varDesc is null) the "@param varName : ..." entry
	 * in the given description.
	 */
	protected String parseDescription(String desc, String varName, String varDesc) {
		// A null or empty description is returned unchanged, so no parameter entry can be added to
		// it.
		if (desc != null && desc.length() != 0) {
			String line = System.getProperty(LINE_SEPARATOR);
			String matchVar = PREFIX_PARAM + varName + " :"; //$NON-NLS-1$
			// Example with line separator "\n": desc "Text\n@param x : old", varName "x". inx=5,
			// varNameIndex=12, and subdesc starts at 15, giving " old". getEndIndex returns -1, so
			// varDesc "new" yields "Text\n@param x : new", and a null varDesc yields "Text\n".
			int inx = desc.indexOf(matchVar);
			int varNameIndex = -1;
			if (inx >= 0) {
				//varName already present
				int localIndex = PREFIX_PARAM.length();
				varNameIndex = inx + localIndex;
				inx += localIndex;
				// The offsets assume exactly one character between the name and the colon; ": "
				// has the same length as " :" in matchVar, so 15 points just past the colon.
				String subdesc = desc.substring(inx + varName.length() + ": ".length()); //$NON-NLS-1$
				inx = getEndIndex(subdesc);
				if (varDesc != null) {
					//keep desc up to the variable name
					desc = desc.substring(0, varNameIndex + varName.length() + ": ".length()); //$NON-NLS-1$
					desc += ( " " + varDesc ); //$NON-NLS-1$
					//keep the rest after the old variable description
					desc += (inx >= 0 ? line + subdesc.substring(inx) : ""); //$NON-NLS-1$
				} else {
					//keep desc up to the param prefix
					desc = desc.length() > PREFIX_PARAM.length()? desc.substring(0, varNameIndex - PREFIX_PARAM.length()) : "";
					if ( inx >= 0) {
						if ( desc.length() > 0 && !desc.endsWith(line) ) {
							desc += line;
						}
						desc += subdesc.substring(inx);
					} else {
						desc += "";
					}
				}
			} else {
				//varName not exist
				if (!desc.endsWith(line)) {
					desc += line;
				}
				// A missing entry is appended as a new last line, with an empty text when varDesc
				// is null.
				desc += ( "@param " + varName + " : " + (varDesc == null? "": varDesc) );
			}
			return desc;
		} else {
			return desc;
		}
	}
	
	protected int getEndIndex(String subdesc) {
		// If a parameter's text starts with "@Required", that marker is part of its description,
		// so the end is the next "@param " instead of the first '@'; -1 means the entry runs to
		// the end.
		return subdesc.trim().startsWith(PREFIX_REQUIRED)? subdesc.indexOf("@param ") : subdesc.indexOf('@'); //$NON-NLS-1$
	}

}
