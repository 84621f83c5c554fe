/*
 * Supplies the workflow templates found at an import location, and checks that a template's XML
 * refers only to resource groups and node definitions present locally. getItems caches the local
 * templates, resource groups and node definitions in fields. It then lists the templates at the
 * location through a service re-pointed at a file system context. The check methods and
 * getExistingTemplate read those caches, so getItems must run first. Each check parses the XML
 * afresh with getDOM and returns an ERROR status for the first unknown reference, or null when
 * every reference resolves.
 */
package com.sysavio.watchpoint.studio.ui.wizard.template;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.fs.FileSystemContextFactory;
import com.sysavio.watchpoint.studio.external.fs.dao.DataAccessFactoryImpl;
import com.sysavio.watchpoint.studio.external.imports.ImportDataProvider;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.impl.ServiceImpl;

import java.io.StringReader;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.jbpm.gd.jpdl.Plugin;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Provide template data from an import source.
 */
public class TemplateDataProvider implements ImportDataProvider {

	private String location;
	/**
	 * Templates already stored locally, filled by getItems and searched by name in
	 * getExistingTemplate.
	 */
	private Collection<WorkflowTemplateDTO> existing;
	/**
	 * Local groups and node definitions, cached by getItems for the two reference checks.
	 */
	private Collection<ResourceGroup> groups;
	private Collection<NodeDefinitionDTO> nodes;
	/**
	 * The leading double slash matches these elements at any depth in the template document.
	 */
	private static final String NODE_DEFINITION_XPATH = "//nodeDefinition";
	private static final String RESOURCE_GROUP_XPATH = "//resource-group";
	private static final String RESOURCE_TYPE = "resourceType";
	private static final String DEFINITION_NAME = "definitionName";
	private static final String ID = "id";
	
	private static final Logger logger = Logger.getLogger(TemplateDataProvider.class);
	
	public String getImportLocation() {
		return location;
	}

	public Collection<? extends IWatchPointDTO> getItems() {
		if(location == null) throw new IllegalArgumentException();
		logger.debug("Importing from " + location);
		existing = getExistingTemplates();
		ServiceFactory factory = ServiceFactory.createFactory();
		
		groups = factory.createResourceGroupService().getAllResourceGroups();
		nodes = factory.createNodeDefinitionService().getAllNodeDefinitions();
		// A second service is cast to ServiceImpl so its factories can be swapped; afterwards
		// getTemplateList reads from the import location.
		ServiceImpl service = (ServiceImpl)ServiceFactory.createFactory().createWorkflowTemplateService();
		service.setDataAccessFactory(new DataAccessFactoryImpl());
		service.setPersistenceContextFactory(new FileSystemContextFactory(location));
		IWorkflowTemplateService wts = IWorkflowTemplateService.class.cast(service);
		List<WorkflowTemplateDTO> templates = wts.getTemplateList();
		filter(templates);
		logger.debug("Found " + templates.size() + " items");
		return templates;
	}


	/**
	 * Leaves the list unchanged, so getItems returns every template at the location.
	 */
	protected void filter(List<WorkflowTemplateDTO> templates) {
	}

	public void setImportLocation(String location) {
		this.location = location;
	}
	
	protected Collection<WorkflowTemplateDTO> getExistingTemplates() {
		ServiceFactory f = ServiceFactory.createFactory();
		IWorkflowTemplateService wts = f.createWorkflowTemplateService();
		return wts.getTemplateList();
	}

	/**
	 * Returns the first exact, case-sensitive name match or null; name must not be null.
	 */
	protected WorkflowTemplateDTO getExistingTemplate(String name) {
		for(WorkflowTemplateDTO template : existing) {
			if(name.equals(template.getName())) return template;
		}
		return null;		
	}
	
	protected IStatus checkResourceGroups(WorkflowTemplateDTO template) {
		Element e = getDOM(template);
		XPath xpath = XPathFactory.newInstance().newXPath();
		String pluginId = Plugin.getDefault().getBundle().getSymbolicName();		
		NodeList groups = null;
		
		try {
			groups = (NodeList)xpath.evaluate(RESOURCE_GROUP_XPATH, e, XPathConstants.NODESET);
		} catch (XPathExpressionException xee) {
			throw new Error();
		}				
		if(groups == null) return null;
		// Group elements are checked in document order, and a template without any passes with
		// null.
		for(int i = 0; i < groups.getLength(); i++) {
			Element groupElement = (Element)groups.item(i);
			String name = groupElement.getAttribute("name");
			ResourceGroup group = null;
			// Example: if groups A and B are referenced but only A is cached, the status names B.
			for(ResourceGroup rg : this.groups) {
				if(rg.getName().equals(name)) {
					group = rg;
					logger.debug(template.getName() + " - found group " + group.getName());
					break;
				}
			}
			if(group == null) {
				String message = template.getName() + " - no group named " + name + " found";
				return new Status(IStatus.ERROR, pluginId, message);
			}
		}
		return null;
	}
	
	protected IStatus checkNodeDefinitions(WorkflowTemplateDTO template) {
		Element e = getDOM(template);
		XPath xpath = XPathFactory.newInstance().newXPath();
		NodeList definitions = null;
		String pluginId = Plugin.getDefault().getBundle().getSymbolicName();		
		try {
			definitions = (NodeList)xpath.evaluate(NODE_DEFINITION_XPATH, e, XPathConstants.NODESET);
		} catch (XPathException xee) {
			throw new Error();
		}
		if(definitions == null) return null;
		for(int i = 0; i < definitions.getLength(); i++) {
			Element element = (Element)definitions.item(i);
			String name = element.getAttribute(DEFINITION_NAME);
			NodeDefinitionDTO node = null;
			for(NodeDefinitionDTO nd : nodes) {
				if(nd.getName().equals(name)) {
					node = nd;
					// be lazy and assume that if a node with the same name exists, it's underlying
					// resource type will also by existing. This updates the node definition with 
					// the correct local id.
					element.setAttribute(ID, String.valueOf(nd.getId()));
					element.setAttribute(RESOURCE_TYPE, String.valueOf(nd.getResourceType().getId()));
					logger.debug(template.getName() + " - found node " + node.getName());
					break;
				}
			}
			// The first unresolved definition ends the loop, so later elements are neither checked
			// nor rewritten.
			if(node == null) {
				String message = template.getName() + " - no node definition named " + name + " found";
				return new Status(IStatus.ERROR, pluginId, message);
			}
		}
		return null;
	}

	/**
	 * Parses by running an identity Transformer from the XML string into a DOMResult that wraps an
	 * empty Document, then returns the root element.
	 */
	protected Element getDOM(WorkflowTemplateDTO template) {
		String xml = template.getXml();
		Element e = null;
		
		try {		
			Document document = null;
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.newDocument();
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
					
			// Any failure, including malformed or null XML, is rethrown as an Error with no
			// message.
			transformer.transform(new StreamSource(new StringReader(xml)), new DOMResult(document));
			e = document.getDocumentElement();
		} catch (Exception e2) {
			throw new Error();
		} 
		return e;
	}
}
