package com.sysavio.watchpoint.studio.external.wpexport.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility methods dealing with the creation of a valid JPF plugin descriptor file and directory
 * structure for the WatchPointPluginExporter and its subclasses.
 *
 */
public final class JPFExportUtil {
	/** Infix placed between the library type and the counter when library ids are generated. */
	private static final String LIBRARY_ID_PREFIX = "_library_";
	
	/** The limit to be used for the length of the parameter value before an inner VALUE element is added. 
	  * If the value is longer than this length, a <i>value</i> element is added inside the <i>parameter</i> element. */
	private static final int VALUE_ATTRIBUTE_SIZE_LIMIT = 300;
	
	/** private no-arg constructor for this utility class. */
	private JPFExportUtil() {
		//do nothing
	}
	
	/**
	 * Creates a <i>Document</i> object with the specified plugin ID and version that can be used 
	 * to represent JPF plugin XML file. The document contains only the PLUGIN root element, 
	 * populated with the plugin ID and version identifiers.
	 * @param pluginId The plugin ID, must not be <code>null</code> (enforced by JPF).
	 * @param pluginVersion The plugin version, must not be <code>null</code>. 
	 */
	public static Document createPluginDocument(String pluginId, String pluginVersion)
		throws ParserConfigurationException {

		// Get the DocumentBuilderFactory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is turned on even though the root is created with an empty namespace
		// URI.
		factory.setNamespaceAware(true);

		// Get the DocumentBuilder
		DocumentBuilder db = factory.newDocumentBuilder();

		// Retrieve a DOMImplementation object from the DocumentBuilder
		DOMImplementation di = db.getDOMImplementation();
		// The DOCTYPE is only declared here; with it, JPF readers recognise the file as a plugin
		// manifest.
		DocumentType dt = di.createDocumentType(JPFConstants.ELEM_PLUGIN, JPFConstants.DOCTYPE_PUBLIC_ID, JPFConstants.DOCTYPE_SYSTEM_ID); 

		// Create the Document object
		Document plugin = di.createDocument("", JPFConstants.ELEM_PLUGIN, dt);
		Element rootElem = plugin.getDocumentElement();
		// setAttribute stores a null value as given; JPF rejects a null id later, so it is not
		// checked here.
		rootElem.setAttribute(JPFConstants.ATTR_PLUGIN_ID, pluginId);
		rootElem.setAttribute(JPFConstants.ATTR_PLUGIN_VERSION, pluginVersion);

		return plugin;		
	}

	/**
	 * Appends the specified plugin ID in a REQUIRES..IMPORT node combination into
	 * the plugin descriptor document passed in as first parameter. 
	 * @param plugin The plugin document to augment; cannot be <code>null</code>.
	 * @param pluginDependentId The dependent plugin ID to add to the descriptor
	 * document; cannot be <code>null</code>.
	 */
	public static final void addPluginDependency(Document plugin, String pluginDependentId) {

		// Blank ids are rejected so the descriptor never gets an import with an empty plugin-id.
		if(pluginDependentId == null || pluginDependentId.trim().length() == 0) {
			String msg = "The Plugin ID specified as a dependent cannot be null or blank.";
			throw new IllegalArgumentException(msg);
		}		
		Element rootElem = plugin.getDocumentElement();

		// The requires element must come before runtime, extension-point and extension, so a new
		// one is inserted ahead of the first of these.
		List<String> previousSibling = Arrays.asList(
				new String[] { JPFConstants.ELEM_RUNTIME, 
						JPFConstants.ELEM_EXTENSION_POINT, 
						JPFConstants.ELEM_EXTENSION }
		); 
		
		Element requiresElem = findOrCreateElement(JPFConstants.ELEM_REQUIRES, rootElem, previousSibling);
		
		// now check if the plugin ID is already added in an import
		NodeList nodes = requiresElem.getChildNodes();
		boolean pluginInImport = false;
		if(nodes != null) {
			for(int i = 0; i < nodes.getLength(); i++) {
				Node n = nodes.item(i);
				if(n.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) n;
					String tagName = n.getNodeName();
					String nodePluginId = e.getAttribute(JPFConstants.ATTR_IMPORT_PLUGIN_ID);
					// Adding the same dependency twice is a no-op, so callers may call this once
					// for each extension without checking first.
					if(JPFConstants.ELEM_IMPORT.equals(tagName) && 
							pluginDependentId.equals(nodePluginId)) {
						pluginInImport = true;
						break;
					}
				}				
			}
		}
		
		if(!pluginInImport) {
			Element importElem = plugin.createElement(JPFConstants.ELEM_IMPORT);
			importElem.setAttribute(JPFConstants.ATTR_IMPORT_PLUGIN_ID, pluginDependentId);
			requiresElem.appendChild(importElem);
		}
	}

	/**
	 * Adds the specified code and resource libraries as part of the runtime of the JPF descriptor.
	 * <p>The elements are added immediately before any EXTENSION-POINT or EXTENSION elements,
	 * or at the end of the document if none of these elements exist. The LIBRARY id values that are automatically
	 * determined will have the form &lt;type&gt;_library_<i>XX</i>, where <i>&lt;type&gt;</i> is 
	 * VALUE_LIBRARY_TYPE_CODE or VALUE_LIBRARY_TYPE_RESOURCE depending on whether the 
	 * library is a code library or a resource library, and <i>XX</i> is a two-digit integer to help guarantee
	 * uniqueness.
	 *  <p>This method requires, as parameters, the plugin descriptor document
	 * to be updated, a non-null <i>String</i> collection of the code library relative paths (relative to 
	 * the plugin root folder), and a non-null <i>String</i> collection of the resource library
	 * relative paths. If only one of these collections is available, the other parameter should be a <code>null</code>
	 * reference.
	 * @param plugin The plugin document to augment; cannot be <code>null</code>.
	 * @param codeLibraryPaths The paths of the library paths to add as code libraries; if absent, can be <code>null</code>.
	 * @param resourceLibraryPaths The paths of the library paths to add as resource libraries;  if absent, can be <code>null</code>.
	 * At least one of these values should be specified, otherwise there is nothing to add.
	 */
	public static final void addRuntimeLibraries(Document plugin, List<String> codeLibraryPaths,
			List<String> resourceLibraryPaths) {

		// Null lists are treated as empty, so a call with both lists null adds nothing and does
		// not create a runtime element.
		if(codeLibraryPaths == null) codeLibraryPaths = new ArrayList<String>();
		if(resourceLibraryPaths == null) resourceLibraryPaths = new ArrayList<String>();
			
		
		int newLibraryCount = codeLibraryPaths.size() + resourceLibraryPaths.size();
		if(newLibraryCount == 0) {
			return;  // Nothing to add.
		}
		Element rootElem = plugin.getDocumentElement();
		// The runtime element goes ahead of any extension point or extension and after any
		// requires, following the JPF element order.
		List<String> previousSibling = Arrays.asList(
				new String[] { JPFConstants.ELEM_EXTENSION_POINT, JPFConstants.ELEM_EXTENSION }
		); 
		// Add any new libraries to this runtime element.
		Element runtimeElem = findOrCreateElement(JPFConstants.ELEM_RUNTIME, rootElem, previousSibling);

		// Build an initial map with existing values of LIBRARY ids to make sure no duplication takes place.
		Map<String, String> currentLibIds = new HashMap<String, String>();
		
		// Existing library ids are collected so that generated ids do not clash with libraries
		// already in the descriptor.
		NodeList nodes = runtimeElem.getChildNodes();
		if(nodes != null) {
			for(int i = 0; i < nodes.getLength(); i++) {
				Node n = nodes.item(i);
				if(n.getNodeType() == Node.ELEMENT_NODE && JPFConstants.ELEM_LIBRARY.equals(n.getNodeName())) {
					Element e = (Element) n;
					String id = e.getAttribute(JPFConstants.ATTR_LIBRARY_ID);
					String path = e.getAttribute(JPFConstants.ATTR_LIBRARY_PATH);
					currentLibIds.put(id, path);
				}
			}
		}
			
		// Code and resource libraries get different id prefixes, so both lists can count up from
		// 01 without clashing.
		addLibraries(runtimeElem, codeLibraryPaths, JPFConstants.VALUE_LIBRARY_TYPE_CODE, currentLibIds);  
		addLibraries(runtimeElem, resourceLibraryPaths, JPFConstants.VALUE_LIBRARY_TYPE_RESOURCE, currentLibIds);  
		
	}
	
	/** Adds a definition of an extension to the JPF plugin object.
	 * 
	 * @param plugin The plugin descriptor document being constructed.
	 * @param id The ID of the extension to add.
	 * @param exportedPluginId The ID of the plugin containing the extension point.
	 * @param exportedExtensionPoint The ID of the extension point implemented
	 * by the extension being added.
	 * @return The Element added to the plugin descriptor document.
	 */
	public static Element addExtension(Document plugin, String id, String exportedPluginId,
			String exportedExtensionPoint) {
		
		// Extensions are always appended at the end of the root, after requires and runtime, so
		// those sections should be added first.
		Element extensionElem = plugin.createElement(JPFConstants.ELEM_EXTENSION);
		extensionElem.setAttribute(JPFConstants.ATTR_EXTENSION_ID, id);
		extensionElem.setAttribute(JPFConstants.ATTR_EXTENSION_PLUGIN_ID, exportedPluginId);
		extensionElem.setAttribute(JPFConstants.ATTR_EXTENSION_PLUGIN_POINT_ID, exportedExtensionPoint);
		Element pluginRoot = plugin.getDocumentElement();
		pluginRoot.appendChild(extensionElem);
		return extensionElem;
	}
	
	/**
	 * Adds a parameter with no specified value to the extension.
	 * The parameter added with no value specified should ideally be used when
	 * there are more inner elements that need to be added later on,
	 * or if the value is set down-stream. If <i>null</i> is passed 
	 * as value, no VALUE element is added (see 3-parameter addParameter method). 
	 * @param parent The Element to which the parameter should be added; must not be <code>null</code>.
	 * @param id The identifier of the parameter to add; must not be <code>null</code>.
	 * @return The newly added Element to which other parameter members can be added.
	 */
	public static Element addParameter(Element parent, String id) {
		// A null value adds neither a value attribute nor a value element, which leaves room to
		// add nested parameters later.
		return addParameter(parent, id, null);
	}	

	/**
	 * Adds a parameter with the specified id and value to the attribute.
	 * @param parent The Element to which the parameter should be added; must not be <code>null</code>.
	 * @param id The identifier of the parameter to add; must not be <code>null</code>.
	 * @param value The value of the parameter to add.
	 * @return The newly added Element.
	 */
	public static Element addParameter(Element parent, String id, String value) {
	
		Document doc = parent.getOwnerDocument();
		Element paramElem = doc.createElement(JPFConstants.ELEM_PARAMETER);
		paramElem.setAttribute(JPFConstants.ATTR_PARAMETER_ID, id);
		if(requiresValueElement(value)) {
			// Use a VALUE elem.
			Element valueElem = doc.createElement(JPFConstants.ELEM_VALUE);
			// Normalise the platform line separators to a single "\n"
			value = value.replace(System.getProperty("line.separator"), "\n");
			valueElem.setTextContent(value);
			paramElem.appendChild(valueElem);
		} else if(value != null) {
			// Add as attribute
			paramElem.setAttribute(JPFConstants.ATTR_PARAMETER_VALUE, value);
		}
		parent.appendChild(paramElem);
		return paramElem;
	}
	
	/**
	 * Determines whether the value passed as parameter requires adding a VALUE element (longer
	 * length of the value passed in or have more than one line). 
	 * @return <i>true</i> if the value passed as parameter should be added
	 * as a VALUE element; <i>false</i> otherwise.
	 */
	private static boolean requiresValueElement(String value) {
		
		boolean needsValueElement;
		if(value == null) {
			needsValueElement = false;
		} else if ( value.length() > VALUE_ATTRIBUTE_SIZE_LIMIT || 
				value.contains(System.getProperty("line.separator")) ||
				value.contains("\n")) {
			needsValueElement = true;
		} else {
			needsValueElement = false;
		}
		return needsValueElement;
	}
	
	/**
	 * Finds the specified element name, or creates a new one if necessary.
	 * @param elemName The element to find.
	 * @param parent The parent Element where the child is contained, or is to be added.
	 * @param elementsAfterWhichToAdd The element names before which the new element 
	 * is to be added, in case it needs to be created, A value of <i>null</i>
	 * indicates that this does not apply. 
	 * @return The found or newly created element.
	 */
	private static Element findOrCreateElement(String elemName, Element parent, List<String> elementsAfterWhichToAdd) {
		
		// getElementsByTagName searches every level below parent, not only its direct children, so
		// a nested element of the same name counts as found.
		NodeList elemList = parent.getElementsByTagName(elemName);
		Element foundElement = null;
		if(elemList == null || elemList.getLength() == 0) {
			foundElement = parent.getOwnerDocument().createElement(elemName);
			// refChild begins at the first child; each element not in the stop list moves it to
			// just after that element. When it reaches null, insertBefore appends at the end.
			Node refChild = parent.getFirstChild();
			NodeList children = parent.getChildNodes();
			if(children != null) {
				if(elementsAfterWhichToAdd == null) elementsAfterWhichToAdd = new ArrayList<String>();
				for(int i = 0; i < children.getLength(); i++) {
					Node child = children.item(i);
					if(child.getNodeType() == Node.ELEMENT_NODE) {
						if(elementsAfterWhichToAdd.contains(child.getNodeName())) {
							// The new element is placed before the first stop-listed element. For
							// example, with children requires then extension, runtime goes between
							// them.
							break;
						} else {
							refChild = child.getNextSibling();
						}
					}
				}				
			}
			parent.insertBefore(foundElement, refChild);
		} else {
			foundElement = ((Element) elemList.item(0));
		}		
				
		return foundElement;

	}
	
	/** Adds the libraries specified in the List of paths to the runtimeElem element. */
	private static void addLibraries(Element runtimeElem, List<String> libPathList, 
			String libType, Map<String, String> currentLibIds) {
		
		// The counter restarts for every call, but the existing-id map is not updated with new
		// ids, so ids within one call stay unique only because the counter keeps rising.
		int libIdCounter = 1;
		
		for(String libPath : libPathList) {
			
			Document doc = runtimeElem.getOwnerDocument();
			Element newElem = doc.createElement(JPFConstants.ELEM_LIBRARY);
			// Find a unique id for the newly added LIBRARY element.
			String idPrefix = libType + LIBRARY_ID_PREFIX;
			String libId = null;
			do {
				String idSuffix = Integer.toString(libIdCounter ++);
				// Pads only to two digits: 1 becomes "01", and 100 stays "100", so ids stay unique
				// but no longer sort in order past 99.
				if(idSuffix.length() == 1) idSuffix = "0" + idSuffix;
				libId = idPrefix + idSuffix;
			} while(currentLibIds.containsKey(libId));
			// Add the element to the runtime element.
			newElem.setAttribute(JPFConstants.ATTR_LIBRARY_PATH, libPath);
			newElem.setAttribute(JPFConstants.ATTR_LIBRARY_ID, libId);
			newElem.setAttribute(JPFConstants.ATTR_LIBRARY_TYPE, libType);
			runtimeElem.appendChild(newElem);
			
		}

	}

}
