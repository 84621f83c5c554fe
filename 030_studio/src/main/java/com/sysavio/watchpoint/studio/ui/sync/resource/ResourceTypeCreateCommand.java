package com.sysavio.watchpoint.studio.ui.sync.resource;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.SynchronizationException;
import com.sysavio.watchpoint.studio.ui.sync.command.AbstractDiffCommand;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.util.FileUtil;

import java.util.HashSet;
import java.util.Set;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * ResourceTypeCreateCommand handles creating a new ResourceType in WatchPoint Enterprise.<br/>
 * It creates the Nodes associated with the ResourceType once the ResourceType has been created.<br/>
 *
 */
public class ResourceTypeCreateCommand extends AbstractDiffCommand {

	protected ResourceType model;

	public ResourceTypeCreateCommand(String name, IDiff diff,
			ISynchronizationContext context) {
		super(name, diff, context);
		this.model = (ResourceType)diff.getModel();
	}

	public void execute() {
		// The id -1 together with the dirty flag marks the type as new before the context creates
		// it.
		model.setId(-1L);
		model.setDirty(true);
		
		// we need to create the resource type first
		context.createResourceType(model);

		// create the regular nodes, and collect the SuperStates to create after them
		Set<NodeDefinitionDTO> superstates = new HashSet<NodeDefinitionDTO>();
		// Regular nodes are created first. Super-states are held back because their XML refers to
		// the ids of child nodes, and those ids must already exist.
		for(NodeDefinitionDTO node : model.getNodes()){
			if(node.getType() == NodeDefinitionType.SuperState){
				superstates.add(node);
			}else{
				// The XML is rewritten before createNode, so the stored XML carries the resource
				// type id that createResourceType assigned.
				updateNodeDefinitionXml(node);
				context.createNode(node);
			}
		}

		// create the SuperState nodes with the children references properly set:
		for(NodeDefinitionDTO superstate : superstates){
			// HashSet iteration order is unspecified, so super-states are created in no fixed
			// order relative to each other.
			updateSuperStateXml(superstate);
			context.createNode(superstate);
		}
	}
	
	/**
	 * Stamps the node XML's root with the owning resource type's id and stores the reserialised
	 * XML back on the node. A transform failure becomes a SynchronizationException.
	 */
	protected void updateNodeDefinitionXml(NodeDefinitionDTO node){
		Document document = Utility.getDocumentFromString(node.getXml());
		Element e = document.getDocumentElement();
		e.setAttribute("resourceType", String.valueOf(node.getResourceType().getId()));
		String xml = null;
		try{
			xml = FileUtil.convertDocument(document);
			node.setXml(xml);
		}catch(TransformerException ex){
			throw new SynchronizationException("Failed to convert node XML", ex);
		}
	}

	/**
	 * Sets the resource type id on the root and on every nested nodeDefinition. Each nested
	 * element also gets the id of the child whose name equals its definitionName attribute.
	 */
	protected void updateSuperStateXml(NodeDefinitionDTO superstate) {
		// loop over the SuperState wrappers and manually set the children id's:
		try{
			// set the XML:
			Document document = Utility.getDocumentFromString(superstate.getXml());
			Element e = document.getDocumentElement();
			e.setAttribute("resourceType", String.valueOf(superstate.getResourceType().getId()));

			// get the nodeDefinition DOM nodes that need updating:
			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList nodelist = (NodeList)xpath.evaluate("//super-state/nodeDefinition", e, XPathConstants.NODESET);
			for(int i=0; i<nodelist.getLength(); i++){
				Element dom = (Element)nodelist.item(i);
				String name = dom.getAttribute("definitionName");
				
				// in case this nodeDefinition has been changed to another resourcetype:
				dom.setAttribute("resourceType", String.valueOf(superstate.getResourceType().getId()));
				
				// set the ID in the node wrapper:
				for(NodeDefinitionDTO child : superstate.getChildren()){
					// Only the first child with a matching name is used. A nodeDefinition with no
					// matching child keeps its existing id attribute.
					if(child.getName().equals(name)){
						dom.setAttribute("id", String.valueOf(child.getId()));
						break;
					}
				}
			}
			String xml = FileUtil.convertDocument(document);
			superstate.setXml(xml);
		}catch(XPathException e){
			throw new SynchronizationException("Failed to convert node XML", e);
		}catch(TransformerException e){
			throw new SynchronizationException("Failed to convert node XML", e);
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new StringBuilder("Resource Type ").append(model).append(" ").append(diff.getKind()).toString();
	}


}
