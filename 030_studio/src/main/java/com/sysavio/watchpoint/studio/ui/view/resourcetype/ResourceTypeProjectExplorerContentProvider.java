/*
 * Supplies a project-explorer tree that runs from a workspace project to its resource type, then
 * to that type's node definition DTOs, then to the variables and constants parsed from each node's
 * stored XML. Each level reloads its data from a freshly created service, keyed by project name or
 * node path. hasChildren answers cheaply with XPath queries over the DTO's XML instead of building
 * a NodeDefinition. Failures are shown to the user through the workbench StatusManager. getParent
 * always returns null.
 */
package com.sysavio.watchpoint.studio.ui.view.resourcetype;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.INodeDefinitionService;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.view.DefaultContentProvider;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ResourceTypeProjectExplorerContentProvider extends DefaultContentProvider 
{
	/**
	 * Each expression searches all descendants, so one matching element anywhere in the node XML
	 * is enough.
	 */
	private static final String constantsXpath = "//map";
	private static final String compositeKeysXpath = "//keys";
	private static final String variablesXpath = "//variable";
	
	@Override
	public Object[] getChildren(Object element)
	{
		Object[] result = null;
		if (element instanceof IProject)
		{
			IProject project = (IProject) element;
			// A new factory and service are created on every call.
			IResourceTypeService service = ServiceFactory.createFactory().createResourceTypeService();
			
			String projectName = project.getName();
			
			List<ResourceType> resourceTypeList = service.getResourceTypeByProject(projectName);
			// Only the first type found for the project is shown, even if the service returns
			// several.
			if (!resourceTypeList.isEmpty())
			{
				// Always add only one, if it works
				result  = new Object[1];
				result[0] = resourceTypeList.get(0);
			}
		}
		if (element instanceof ResourceType) 
		{
			List<NodeDefinitionDTO> nodeDefinitions = new ArrayList<NodeDefinitionDTO>();
			IResourceTypeService service = ServiceFactory.createFactory().createResourceTypeService();
			// The type is reloaded by project name rather than used as given; no children are listed if
			// the project no longer has a type.
			List<ResourceType> reloadedTypes = service.getResourceTypeByProject(((ResourceType) element).getProjectName());
			if (!reloadedTypes.isEmpty())
			{
				nodeDefinitions.addAll(reloadedTypes.get(0).getNodes());
			}
			result = nodeDefinitions.toArray();
		}
		
		if (element instanceof NodeDefinitionDTO)
		{
			NodeDefinitionDTO nodeDTO = (NodeDefinitionDTO) element;
			INodeDefinitionService service = ServiceFactory.createFactory().createNodeDefinitionService();
			// Children come from the persisted copy found by path, not from the XML carried in the
			// given DTO.
			NodeDefinitionDTO persisted = service.getNodeDefinitionDTOByPath(nodeDTO.getPath());
			
			List<Object> vars = new ArrayList<Object>();
			try
			{
				NodeDefinition nodeDef = SemanticElementUtil.createNodeDefinition(persisted.getXml());
				vars.addAll(nodeDef.getVariables());
				vars.addAll(nodeDef.getConstants());	
			}
			catch (Exception e) 
			{
				// A parse failure shows an error dialog and leaves the node with no children.
				handleException("Error creating Node Definition from NodeDefinitionDTO xml", e);
			}
			
			if ((vars != null) && (vars.size() > 0)) 
			{
				result = vars.toArray();
			}
			
		}
		return result;
	}
	

	@Override
	public Object getParent(Object element)
	{
		return null;
	}

	
	@Override
	public boolean hasChildren(Object element)
	{
		boolean result = false;
		if (element instanceof ResourceType)
		{
			ResourceType resourceType = (ResourceType)element;				
			// Checks the nodes of the element as given, while getChildren reloads by project name,
			// so the two can disagree after the project changes.
			if (resourceType.getNodes().size() > 0)
			{
				return true;
			}
		}
		if(element instanceof NodeDefinitionDTO)
		{
			NodeDefinitionDTO node = (NodeDefinitionDTO) element;
			try
			{
				// If NodeDef contains constants, composite keys or variables
				// return true , else false
				
				Document doc = XMLDocumentUtility.loadXml(node.getXml());
				
				XPath xpath = XPathFactory.newInstance().newXPath();
				
				NodeList constants = (NodeList) xpath.evaluate(constantsXpath, doc.getDocumentElement(), XPathConstants.NODESET);
				NodeList compositeKeys = (NodeList) xpath.evaluate(compositeKeysXpath, doc.getDocumentElement(), XPathConstants.NODESET);
				NodeList variables = (NodeList) xpath.evaluate(variablesXpath, doc.getDocumentElement(), XPathConstants.NODESET);
				// Composite keys count toward having children: getChildren lists them among the
				// variables, since NodeDefinition.getVariables adds them for a message node.
				if (constants.getLength() > 0 || compositeKeys.getLength() > 0 || variables.getLength() > 0)
				{
					return true;
				}
			}
			catch (Exception e) 
			{
				// On any XML or XPath failure the error is shown and false is returned.
				handleException(new StringBuilder("Error evaluating if the Node Definition ").append(node.getName()).append(" has childen.").toString(), e);
			}
			
		} 
		
		return result;
	}
	
	  /**
     * Handles exceptions.
     * 
     * @param errorMessage the error message
     * @param e the exception
     */
    protected void handleException( String errorMessage, 
    	 						    Exception e  )
    {
		Status status = new Status(IStatus.ERROR, "WatchPoint Studio", IStatus.ERROR, errorMessage, e);
		// SHOW puts the error in front of the user as well as passing it to the status handler.
		StatusManager.getManager().handle(status, StatusManager.SHOW);
    }
	
}
