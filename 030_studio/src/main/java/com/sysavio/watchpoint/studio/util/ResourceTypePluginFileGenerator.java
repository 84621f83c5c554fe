/*
 * Builds a JPF plugin manifest as a DOM document from a ResourceType and turns it into bytes or a
 * file. generatePluginDocument creates the document with an id and version taken from the resource
 * type and adds the dependency on the workflow plugin and the runtime library folders. It then
 * appends one resourcetype extension whose nested parameters hold the basic fields, the
 * communication setup (messages and adaptor) and the management setup (connection type,
 * initialization, heartbeat). Every element is created through JPFExportUtil, and all methods are
 * static with only constants as shared state. writePluginFile serializes a finished document with
 * createWritablePluginDocument and copies the bytes to disk.
 */
package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.dto.AdaptorScope;
import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.wpexport.impl.JPFExportUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResourceTypePluginFileGenerator {
    /**
     * Prefixed to the resource type's system id to form the plugin id; a system id of 42 gives
     * "ResourceTypePlugin_42".
     */
    private static final String PLUGIN_ID_PREFIX	= "ResourceTypePlugin_";
    /**
     * Same scheme for the extension id, so system id 42 gives "ResourceType_42".
     */
    private static final String EXTENSION_ID_PREFIX	= "ResourceType_";
	/**
	 * Pattern for createDate: four-digit year, two-digit month and two-digit day, joined by
	 * hyphens.
	 */
	private static final String JPF_DATE_FORMAT		= "yyyy-MM-dd";
	
	/**
	 * Assembles the whole manifest in memory; nothing is written to disk here. The document must
	 * exist before the dependency, runtime and extension steps can add to it, so
	 * buildPluginDocument runs first. A PluginFileGenerationException, such as the one
	 * buildPluginDocument raises, is rethrown unchanged so its message survives. Any other
	 * exception raised while filling the document is wrapped with a general export message.
	 */
	public static Document generatePluginDocument(ResourceType resourceType) throws PluginFileGenerationException {
		try{
			Document pluginDocument	= buildPluginDocument(resourceType);
			addPluginDependencies(pluginDocument);
			addRuntimeLibraries(pluginDocument);
			addResourceTypeExtension(pluginDocument, resourceType);
			return pluginDocument;
		}catch(PluginFileGenerationException efe){
			throw efe;
		}catch(Exception ex){
			String msg		= "Failed to export the WatchPoint Plugin.";
			throw new PluginFileGenerationException(msg, ex);
		}
	}
	
	/**
	 * Declares one code library folder and one resource folder in the plugin's runtime section,
	 * both relative paths ending in a slash.
	 */
	private static void addRuntimeLibraries(Document document){
		List<String> codeLibraries		= new ArrayList<String>();
		codeLibraries.add("bin/");
		
		List<String> resourceLibraries	= new ArrayList<String>();
		resourceLibraries.add("resources/");
		
		JPFExportUtil.addRuntimeLibraries(document, codeLibraries, resourceLibraries);
	}
	
	/**
	 * Writes <messages> with the default protocol, then one <message> per message in uid order, so
	 * the output does not depend on the order in which the Set iterates. A null default protocol
	 * becomes the empty string, so every message with a non-blank protocol then gets its own
	 * protocol entry.
	 */
	private static void addMessagesParameter(Element element, ResourceType resourceType){
		//..::
		// Add the 'messages' parameter to the communication parameter
		//::..
		Element messagesElement	= JPFExportUtil.addParameter(element, "messages");
		
		String defaultProtocol	= resourceType.getDefaultProtocol();
		
		if(defaultProtocol == null){
			defaultProtocol	= "";
		}
		
		JPFExportUtil.addParameter(messagesElement, "defaultProtocol", defaultProtocol);
		
		List<Message> messageList	= new ArrayList<Message>(resourceType.getMessages());
		
		// Orders by String.compareTo on the uid, so uids "b", "A", "a" come out as "A", "a", "b",
		// because uppercase letters sort first.
		Collections.sort(messageList, new Comparator<Message>() {
			@Override
			public int compare(Message o1, Message o2) {
				String uid1	= o1 != null ? o1.getUid() : "";
				String uid2	= o2 != null ? o2.getUid() : "";
				
				return uid1.compareTo(uid2);
			}
		});
	
		for(Message message : messageList){

			addMessageParameter(messagesElement, message, defaultProtocol);
		}
	}
	
	/**
	 * name and uid are always written; description is written only when it is non-blank.
	 */
	private static void addMessageParameter(Element element, Message message, String defaultProtocol){
		Element messageElement	= JPFExportUtil.addParameter(element, "message");
		
		JPFExportUtil.addParameter(messageElement, "name", message.getName());
		JPFExportUtil.addParameter(messageElement, "uid", message.getUid());
		
		String description	= message.getDescription();
		
		if(description != null && description.trim().length() > 0){
			JPFExportUtil.addParameter(messageElement, "description", description);
		}
		
		// With a default of "tcp", a message protocol of "tcp" is left out while "udp" is written.
		// The comparison is exact and case-sensitive, so "TCP" would also be written.
		String protocol		= message.getProtocol();
		
		//..::
		// Add the 'protocol' parameter only if
		//		1.protocol is specified and not blank
		//		2.protocol !equal to the defaultProtocol
		//::..
		
		
		if(protocol != null && protocol.trim().length() > 0 && !protocol.equals(defaultProtocol)){
			JPFExportUtil.addParameter(messageElement, "protocol", protocol);
		}
	}
	
	private static void addCommunicationParameter(Element element, ResourceType resourceType){
		Set<Message> messages	= resourceType.getMessages();
		// A null message set counts as zero messages, so <messages> is skipped rather than read.
		int messageCount		= messages != null ? messages.size() : 0;
		
		
		if(resourceType.getAdaptorType().equals(AdaptorType.NONE)){
			//..::
			// If the adaptor is not defined, no communication parameter is added
			//::..
			return;
		}
		
		Element communicationElement	= JPFExportUtil.addParameter(element, "communication");
		
		// With zero messages, <communication> holds only <adaptor>.
		if(messageCount != 0){
			addMessagesParameter(communicationElement, resourceType);
		}
		
		if(!resourceType.getAdaptorType().equals(AdaptorType.NONE)){
			addAdaptorParameter(communicationElement, resourceType);
		}
	}
	
	/**
	 * An empty <default> is still written when the message identifier class name is null or blank,
	 * so the element is present for every DEFAULT adaptor.
	 */
	private static void addDefaultAdaptorParameter(Element element, ResourceType resourceType){
		Element defaultAdaptorElement	= JPFExportUtil.addParameter(element, "default");
		
		String messageIdentifier	= resourceType.getMessageIdentificationClassName();
		
		if(messageIdentifier != null && messageIdentifier.trim().length() > 0){
			JPFExportUtil.addParameter(defaultAdaptorElement, "messageIdentifierClass", messageIdentifier);
		}
	}
	
	private static void addCustomAdaptorParameter(Element element, ResourceType resourceType){
		Element customAdaptorElement	= JPFExportUtil.addParameter(element, "custom");
		
		//..::
		// First add the <class> parameter
		//::..
		JPFExportUtil.addParameter(customAdaptorElement, "class", resourceType.getAdaptorClassName());
		
		//..::
		// Add the <scope> parameter only if it is specified. 
		//::..
		String scopeValue		= getScopeValue(resourceType.getAdaptorScope());
		
		if(scopeValue != null){
			JPFExportUtil.addParameter(customAdaptorElement, "scope", scopeValue);
		}
		
		//..::
		// Add the <init-params> & <parameter> elements now
		//::..
		Map<String, String> parameters	= resourceType.getAdaptorParameters();
		
		// Keys come out sorted, and no <init-params> is written at all when the adaptor has no
		// parameters.
		addResourceTypeParameters(customAdaptorElement, parameters, "init-params", "parameter", "key", "value");
	}
	
	/**
	 * Only DEFAULT and CUSTOM get a child element; for any other type <adaptor> stays empty.
	 * addCommunicationParameter filters out NONE before calling this.
	 */
	private static void addAdaptorParameter(Element element, ResourceType resourceType){
		Element adaptorElement	= JPFExportUtil.addParameter(element, "adaptor");
		
		if(resourceType.getAdaptorType() == AdaptorType.DEFAULT){
			//..::
			// If the adaptor type is DEFAULT, add the <default> parameter under <adaptor> parameter
			//::..
			addDefaultAdaptorParameter(adaptorElement, resourceType);
		}else if(resourceType.getAdaptorType() == AdaptorType.CUSTOM){
			//..::
			// If the adaptor type is CUSTOM, add the <custom> parameter under <adaptor> parameter
			//::..
			addCustomAdaptorParameter(adaptorElement, resourceType);
		}
	}
	
	/**
	 * systemId, name and createDate are always written; description is written only when it is
	 * non-blank.
	 */
	private static void addBasicParameters(Element element, ResourceType resourceType){
		//..::
		// Add Parameter for System Id
		//::..
		JPFExportUtil.addParameter(element, "systemId", resourceType.getSystemId());
		
		//..::
		// Add parameter for name
		//::..
		JPFExportUtil.addParameter(element, "name", resourceType.getName());
		
		//..::
		// Add parameter for create-date
		//::..
		DateFormat dateFormat	= new SimpleDateFormat(JPF_DATE_FORMAT);
		
		// The formatter is local to the call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared. It uses the JVM default time zone.
		String createDate		= dateFormat.format(resourceType.getCreateDate());
		
		JPFExportUtil.addParameter(element, "createDate", createDate);
		
		String description		= resourceType.getDescription();
		
		if(description != null && description.trim().length() != 0){
			JPFExportUtil.addParameter(element, "description", description);
		}
	}
	
	/**
	 * The extension attaches to the resourcetype point of the same com.sysavio.workflow plugin
	 * that addPluginDependencies declares as required. Children are appended in the order basic,
	 * communication, management.
	 */
	private static void addResourceTypeExtension(Document document, ResourceType resourceType){
		String extensionId		= EXTENSION_ID_PREFIX + resourceType.getSystemId();
		
		Element extensionElement= JPFExportUtil.addExtension(document, extensionId, 
																"com.sysavio.workflow", "resourcetype");
		
		addBasicParameters(extensionElement, resourceType);
		
		addCommunicationParameter(extensionElement, resourceType);
		
		//..::
		// Now add the <management> parameter
		//::..
		addManagementParameter(extensionElement, resourceType);
	}
	
	/**
	 * Precondition: the resource type must have a connection type, since its name is read
	 * directly. Initialization and heartbeat each decide for themselves whether to add anything.
	 */
	private static void addManagementParameter(Element element, ResourceType resourceType){
		Element managementElement	= JPFExportUtil.addParameter(element, "management");
		
		String connectionType		= resourceType.getConnectionType().getName();
		
		JPFExportUtil.addParameter(managementElement, "connectionType", connectionType);
		
		//..::
		// Now add the <initialization> parameter under <management> if required.
		//::..
		addInitializationParameters(managementElement, resourceType);
		
		//..::
		// Now add the <heartbeat> parameter under <management> if required.
		//::..
		addHeartbeatParameters(managementElement, resourceType);
		
	}
	
	/**
	 * Shared writer for the adaptor, initialization and heartbeat maps. A null or empty map writes
	 * nothing, not even the wrapper. Keys are sorted in natural String order, so {timeout=30,
	 * host=a} gives the host parameter first and then timeout, each with key and value children.
	 * Every caller here passes the same four element names.
	 */
	private static void addResourceTypeParameters(Element element, Map<String, String> parameters,
												String parametersName, String parameterName, String keyName, String valueName){
		if(parameters == null || parameters.size() == 0){
			return;
		}
		
		Element parametersElement	= JPFExportUtil.addParameter(element, parametersName);
		
		List<String> parameterKeys	= new ArrayList<String>(parameters.keySet());
		
		Collections.sort(parameterKeys);
		
		for(String key : parameterKeys){
			String value			= parameters.get(key);
			
			Element parameterElement	= JPFExportUtil.addParameter(parametersElement, parameterName);
			
			JPFExportUtil.addParameter(parameterElement, keyName, key);
			
			JPFExportUtil.addParameter(parameterElement, valueName, value);
		}
	}
	
	/**
	 * Adds <initialization> only when the resource type requires it; it then holds the strategy
	 * class and an optional init-params block.
	 */
	private static void addInitializationParameters(Element element, ResourceType resourceType){
		if(!resourceType.isInitializationRequired()){
			return;
		}
		
		Element initializationElement	= JPFExportUtil.addParameter(element, "initialization");
		
		JPFExportUtil.addParameter(initializationElement, "strategyClass", resourceType.getInitializationStrategyClass());
		
		Map<String, String> parameters	= resourceType.getInitializationParameters();
		
		addResourceTypeParameters(initializationElement, parameters, "init-params", "parameter", "key", "value");
	}
	
	/**
	 * Same shape as initialization, plus the heartbeat's own connection type. That type's name is
	 * read directly, so it must be set whenever a heartbeat is required.
	 */
	private static void addHeartbeatParameters(Element element, ResourceType resourceType){
		if(!resourceType.isHeartbeatRequired()){
			return;
		}
		
		Element heartbeatElement	= JPFExportUtil.addParameter(element, "heartbeat");
		
		JPFExportUtil.addParameter(heartbeatElement, "connectionType", resourceType.getHeartbeatConnectionType().getName());
		JPFExportUtil.addParameter(heartbeatElement, "strategyClass", resourceType.getHeartbeatStrategyClass());
		
		Map<String, String> parameters	= resourceType.getHeartbeatParameters();
		
		addResourceTypeParameters(heartbeatElement, parameters, "init-params", "parameter", "key", "value");
	}
	
	/**
	 * Creates the empty manifest whose id is PLUGIN_ID_PREFIX plus the system id and whose version
	 * is the decimal string of the version number, so version 3 gives "3". A parser setup failure
	 * is wrapped, and generatePluginDocument passes that exception through untouched.
	 */
	protected static Document buildPluginDocument(ResourceType resourceType) throws PluginFileGenerationException{
		String pluginId		= PLUGIN_ID_PREFIX + resourceType.getSystemId();
		String version		= Integer.toString(resourceType.getVersion());
		
		try {
			return JPFExportUtil.createPluginDocument(pluginId, version);
		} catch (ParserConfigurationException ex) {
			String msg		= "Export failed, unable to build the plugin XML document.";
			
			throw new PluginFileGenerationException(msg, ex);
		}
	}
	
	/**
	 * Declares the single required plugin, whose resourcetype extension point
	 * addResourceTypeExtension uses.
	 */
	protected static void addPluginDependencies(Document pluginDocument){
		JPFExportUtil.addPluginDependency(pluginDocument, "com.sysavio.workflow");
	}
	
	/**
	 * Serializes the document to an in-memory buffer with a JPF plugin DOCTYPE, four-space
	 * indentation, LF line ends and standalone="no". Before transforming, it removes the
	 * whitespace-only text nodes from the passed document itself, so the caller's DOM is changed.
	 * Any failure is wrapped in PluginFileGenerationException.
	 */
	public static ByteArrayOutputStream createWritablePluginDocument(Document pluginDocument, File pluginRootFolder) throws PluginFileGenerationException{
		ByteArrayOutputStream baos	= null;
		
		try {
			TransformerFactory factory	= TransformerFactory.newInstance();
			Transformer transformer		= factory.newTransformer();

			transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//JPF//Java Plug-in Manifest 1.0");
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://jpf.sourceforge.net/plugin_1_0.dtd");
			transformer.setOutputProperty(OutputKeys.INDENT,"yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformer.setOutputProperty("{http://xml.apache.org/xalan}line-separator", "\n");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "no");

			// A read-back file keeps its line breaks as text nodes, which the indenting transformer
			// would indent once more on every rewrite.
			NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath().evaluate("//text()[normalize-space()='']",
					pluginDocument, XPathConstants.NODESET);
			for (int i = 0; i < blanks.getLength(); i++)
				blanks.item(i).getParentNode().removeChild(blanks.item(i));

			baos		= new ByteArrayOutputStream();
			
			transformer.transform(new DOMSource(pluginDocument), new StreamResult(baos));

			return baos;
		} catch (Exception ex) {
			String msg	= "Failed to generate the writable Plugin document.";
			throw new PluginFileGenerationException(msg, ex);
		}finally{
			// Closing a ByteArrayOutputStream has no effect, so the returned buffer can still be
			// written out by the caller.
			if(baos != null){
				try {
					baos.close();
				} catch (IOException ex) {
					String msg	= "Failed to close file stream after generate the writable Plugin document. ";
					throw new PluginFileGenerationException(msg, ex);
				}
			}
		}
	}
	
	/**
	 * The bytes are produced first and the file is opened only afterwards, so a serialization
	 * failure leaves any existing file at pluginPath as it was. The file is created or
	 * overwritten, not appended to.
	 */
	public static void writePluginFile(Document pluginDocument, String pluginPath) throws PluginFileGenerationException{
		ByteArrayOutputStream baos	= null;
		FileOutputStream fos		= null;
		
		try {
			baos					= createWritablePluginDocument(pluginDocument, new File(pluginPath));
			fos						= new FileOutputStream(pluginPath);
			
			baos.writeTo(fos);
			fos.flush();
		} catch (Exception e) {
			String msg	= "Failed to write the writable Plugin document.";
			throw new PluginFileGenerationException(msg, e);
		}finally{
			// Only the file stream needs closing here; the byte buffer holds no system resource.
			if(fos != null){
				try {
					fos.close();
				} catch (IOException ex) {
					String msg	= "Failed to close file stream after generate the writable Plugin document. ";
					throw new PluginFileGenerationException(msg, ex);
				}
			}
		}
	}
	
	/**
	 * Maps the scope to its manifest text. Null, or any constant without a case here, gives null,
	 * and the caller then leaves <scope> out.
	 */
	private static String getScopeValue(AdaptorScope scope){
		String scopeValue	= null;
		
		if(scope == null){
			return scopeValue;
		}
		
		switch(scope){
		case APPLICATION:
			scopeValue	= "application";
			break;
		case MESSAGE:
			scopeValue	= "message";
			break;
		}
		
		return scopeValue;
	}
}
