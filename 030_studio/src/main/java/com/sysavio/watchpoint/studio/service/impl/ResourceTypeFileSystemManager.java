/*
 * Writes a resource type into its project's plugin.xml and reads one back, together with the node
 * definitions in the project's resources/node folder. Writing goes through
 * ResourceTypePluginFileGenerator followed by a refresh. Reading loads the descriptor as a DOM and
 * walks it with XPath: each setting is a parameter element identified by its id attribute and
 * carrying its text in a value attribute. A missing parameter leaves its field unset or null, and
 * a missing communication section gives adaptor type NONE.
 */
package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dto.AdaptorScope;
import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.fs.NodeDefinitionParser;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.util.PluginFileGenerationException;
import com.sysavio.watchpoint.studio.util.ResourceTypePluginFileGenerator;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A resource type project's descriptor (plugin.xml at the project's root, the form that
 * ResourceTypePluginFileGenerator writes): writes a resource type into it and reads it back.
 */
public class ResourceTypeFileSystemManager {

	private static final String PLUGIN_FILE = "plugin.xml";
	private static final String JPF_DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * When several extensions match, XPath NODE evaluation returns the first one in document
	 * order.
	 */
	private static final String EXTENSION = "/plugin/extension[@point-id='resourcetype']";

	/** writes the resource type into its project's plugin.xml and refreshes the file */
	public void updateResourceType(ResourceType resourceType) throws PluginFileGenerationException, CoreException {
		IFile file = getPluginFile(resourceType.getProjectName());
		Document document = ResourceTypePluginFileGenerator.generatePluginDocument(resourceType);
		// The generator writes to the operating-system path, outside the workspace API. The
		// refresh that follows, at DEPTH_ZERO for the file alone, brings the workspace in line
		// with the new contents.
		ResourceTypePluginFileGenerator.writePluginFile(document, file.getLocation().toOSString());
		file.refreshLocal(IResource.DEPTH_ZERO, null);
	}

	/** the resource type that a project's plugin.xml describes, or null when the project has none */
	public ResourceType getResourceType(String projectName) {
		IFile file = getPluginFile(projectName);
		// A project with no plugin.xml, including a project that does not exist, gives null rather
		// than an exception.
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = file.getContents();
			ResourceType resourceType = read(XMLDocumentUtility.loadFile(in, false));
			// The descriptor holds neither the project name nor the path, so both are set after
			// reading. The path is the absolute workspace path, for example /Demo/plugin.xml.
			resourceType.setProjectName(projectName);
			resourceType.setPath(file.getFullPath().toPortableString());
			// its node definitions: the files of the project's node folder
			IFolder nodes = file.getProject().getFolder("resources/node");
			if (nodes.exists()) {
				// The parser is given the messages read above, so the node definitions can only be
				// read after the descriptor.
				for (NodeDefinitionDTO node : new NodeDefinitionParser(nodes.getLocation().toOSString(), resourceType.getMessages()).parse()) {
					resourceType.addNode(node);
				}
			}
			return resourceType;
		} catch (Exception e) {
			throw new StudioRuntimeException("Could not read the resource type of project " + projectName, e);
		}
	}

	private static IFile getPluginFile(String projectName) {
		// Builds a handle only; neither the project nor the file has to exist.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getFile(PLUGIN_FILE);
	}

	/** the resource type that a plug-in descriptor declares */
	ResourceType read(Document document) throws XPathExpressionException, ParseException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		Node extension = (Node) xpath.evaluate(EXTENSION, document, XPathConstants.NODE);
		ResourceType resourceType = new ResourceType();
		// Evaluated as a string, a missing version attribute gives an empty string, which leaves
		// the version unset. A non-numeric version throws NumberFormatException.
		String version = xpath.evaluate("/plugin/@version", document);
		if (version.length() > 0) {
			resourceType.setVersion(Integer.parseInt(version));
		}
		resourceType.setSystemId(value(xpath, extension, "systemId"));
		resourceType.setName(value(xpath, extension, "name"));
		resourceType.setDescription(value(xpath, extension, "description"));
		String createDate = value(xpath, extension, "createDate");
		if (createDate != null) {
			// A date not in yyyy-MM-dd form throws ParseException to the caller.
			resourceType.setCreateDate(new SimpleDateFormat(JPF_DATE_FORMAT).parse(createDate));
		}

		Node communication = child(xpath, extension, "communication");
		// NONE stays unless an adaptor parameter with a default or custom child is found below.
		resourceType.setAdaptorType(AdaptorType.NONE);
		if (communication != null) {
			Node messages = child(xpath, communication, "messages");
			if (messages != null) {
				String defaultProtocol = value(xpath, messages, "defaultProtocol");
				resourceType.setDefaultProtocol(defaultProtocol);
				// Only message parameters directly under messages are read, each becoming one
				// Message in document order.
				NodeList list = (NodeList) xpath.evaluate("parameter[@id='message']", messages, XPathConstants.NODESET);
				for (int i = 0; i < list.getLength(); i++) {
					Message message = new Message();
					message.setName(value(xpath, list.item(i), "name"));
					message.setUid(value(xpath, list.item(i), "uid"));
					// the descriptor holds no direction: a message to the workflow system is incoming (as the task nodes tell)
					message.setIncoming(message.getUid() != null && message.getUid().length() >= 4 && !Utility.isOutgoingMessage(message.getUid()));
					message.setDescription(value(xpath, list.item(i), "description"));
					String protocol = value(xpath, list.item(i), "protocol");
					// A message without its own protocol takes the defaultProtocol of the messages
					// parameter, which may itself be null.
					message.setProtocol(protocol != null ? protocol : defaultProtocol);
					resourceType.addMessage(message);
				}
			}
			Node adaptor = child(xpath, communication, "adaptor");
			Node defaultAdaptor = adaptor == null ? null : child(xpath, adaptor, "default");
			Node customAdaptor = adaptor == null ? null : child(xpath, adaptor, "custom");
			// When both default and custom are present, default wins and the custom settings are
			// not read.
			if (defaultAdaptor != null) {
				resourceType.setAdaptorType(AdaptorType.DEFAULT);
				resourceType.setMessageIdentificationClassName(value(xpath, defaultAdaptor, "messageIdentifierClass"));
			} else if (customAdaptor != null) {
				resourceType.setAdaptorType(AdaptorType.CUSTOM);
				resourceType.setAdaptorClassName(value(xpath, customAdaptor, "class"));
				String scope = value(xpath, customAdaptor, "scope");
				if (scope != null) {
					// The scope is upper-cased before the enum lookup, so its case in the file
					// does not matter. A name with no matching constant throws
					// IllegalArgumentException.
					resourceType.setAdaptorScope(AdaptorScope.valueOf(scope.toUpperCase()));
				}
				resourceType.setAdaptorParameters(parameters(xpath, customAdaptor));
			}
		}

		Node management = child(xpath, extension, "management");
		if (management != null) {
			resourceType.setConnectionType(connectionType(value(xpath, management, "connectionType")));
			Node initialization = child(xpath, management, "initialization");
			// The requirement flags follow only from whether the initialization and heartbeat
			// parameters are present, not from any value.
			resourceType.setInitializationRequired(initialization != null);
			if (initialization != null) {
				resourceType.setInitializationStrategyClass(value(xpath, initialization, "strategyClass"));
				resourceType.setInitializationParameters(parameters(xpath, initialization));
			}
			Node heartbeat = child(xpath, management, "heartbeat");
			resourceType.setHeartbeatRequired(heartbeat != null);
			if (heartbeat != null) {
				resourceType.setHeartbeatConnectionType(connectionType(value(xpath, heartbeat, "connectionType")));
				resourceType.setHeartbeatStrategyClass(value(xpath, heartbeat, "strategyClass"));
				resourceType.setHeartbeatParameters(parameters(xpath, heartbeat));
			}
		}
		return resourceType;
	}

	/** the stored connection type of that name: ResourceTypeRequiredDataInitializer stores URL, IP/Port and Email as 0, 1 and 2 */
	private static ConnectionType connectionType(String name) {
		// The id is the name's position in the list, so IP/Port gives 1. A missing name or any
		// other name gives -1.
		return new ConnectionType(Arrays.asList("URL", "IP/Port", "Email").indexOf(name), name);
	}

	private static Node child(XPath xpath, Node parent, String id) throws XPathExpressionException {
		// Only direct parameter children of parent are matched, and the first one in document
		// order is returned.
		return (Node) xpath.evaluate("parameter[@id='" + id + "']", parent, XPathConstants.NODE);
	}

	/** the value of a child parameter, or null when there is none */
	private static String value(XPath xpath, Node parent, String id) throws XPathExpressionException {
		Node parameter = child(xpath, parent, id);
		// A present parameter without a value attribute gives an empty string, since DOM
		// getAttribute returns that for an absent attribute.
		return parameter == null ? null : ((Element) parameter).getAttribute("value");
	}

	/** the key/value pairs of a parameter's init-params */
	private static Map<String, String> parameters(XPath xpath, Node parent) throws XPathExpressionException {
		Map<String, String> result = new HashMap<String, String>();
		NodeList list = (NodeList) xpath.evaluate("parameter[@id='init-params']/parameter[@id='parameter']", parent,
				XPathConstants.NODESET);
		for (int i = 0; i < list.getLength(); i++) {
			// Keys are not checked: a repeated key keeps the last value, and a parameter without a
			// key is stored under null.
			result.put(value(xpath, list.item(i), "key"), value(xpath, list.item(i), "value"));
		}
		return result;
	}
}

