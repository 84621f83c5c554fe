/*
 * Parses a resource-group plug-in descriptor with XPath: it finds the extension for the
 * resource-group extension point and copies each parameter's value attribute, looked up by the id
 * constants of WatchPointPluginConstants, into a new ResourceGroup. A missing parameter leaves its
 * field null, except the internally-acquired flag, which becomes false. The group is marked dirty
 * and is given no id, path or version here.
 */
package com.sysavio.watchpoint.studio.external.fs.dao;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.external.wpexport.impl.WatchPointPluginConstants;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;
import java.io.InputStream;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import org.eclipse.core.resources.IFile;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a resource group's descriptor (the plugin.xml that ResourceGroupExporter writes) into a resource group.
 */
public class ResourceGroupParser {

	/**
	 * Selects extension elements under the plugin root whose point-id attribute equals the
	 * resource-group extension point id; the id is placed inside single quotes, so it must not
	 * contain one.
	 */
	private static final String EXTENSION = "/plugin/extension[@point-id='" + WatchPointPluginConstants.EXTENSION_POINT_ID_RESOURCE_GROUP + "']";

	/** the resource group a descriptor file declares, or null when it declares none */
	public static ResourceGroup parse(IFile file) {
		try {
			InputStream in = file.getContents();
			return parse(XMLDocumentUtility.loadFile(in, false));
		} catch (Exception e) {
			// Any failure, whether reading the file, loading the XML or evaluating XPath, is
			// rethrown unchecked with the file's workspace path.
			throw new StudioRuntimeException("Could not read the resource group " + file.getFullPath(), e);
		}
	}

	static ResourceGroup parse(Document document) throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();
		// With XPathConstants.NODE only the first matching extension in document order is read, so
		// a descriptor with several resource-group extensions yields one group.
		Node extension = (Node) xpath.evaluate(EXTENSION, document, XPathConstants.NODE);
		if (extension == null) {
			return null;
		}
		ResourceGroup group = new ResourceGroup();
		group.setName(value(xpath, extension, WatchPointPluginConstants.RG_PARAM_NAME));
		group.setSystemId(value(xpath, extension, WatchPointPluginConstants.RG_PARAM_SYSTEM_ID));
		group.setDescription(value(xpath, extension, WatchPointPluginConstants.RG_PARAM_DESCRIPTION));
		group.setFunctionalType(value(xpath, extension, WatchPointPluginConstants.RG_PARAM_FUNCTIONAL_TYPE));
		// A protection key is created only when the parameter is present; it carries just the name
		// and keeps DEFAULT_ID.
		String keyName = value(xpath, extension, WatchPointPluginConstants.RG_PARAM_PROTECTION_KEY);
		if (keyName != null) {
			ProtectionKey key = new ProtectionKey();
			key.setName(keyName);
			group.setProtectionKey(key);
		}
		// parseBoolean gives true only for "true" in any letter case; a missing parameter (null)
		// or text such as "yes" gives false.
		group.setInternallyAcquired(Boolean.parseBoolean(value(xpath, extension, WatchPointPluginConstants.RG_PARAM_INTERNALLY_ACQUIRED)));
		group.setAllocationStrategyClassName(value(xpath, extension, WatchPointPluginConstants.RG_PARAM_ALLOCATION_STRATEGY));
		group.setImageFileName(value(xpath, extension, WatchPointPluginConstants.RG_PARAM_IMAGE_PATH));
		// a group file in the workspace is not published (version 1, dirty): the Resource Group view may delete it
		group.setDirty(true);
		return group;
	}

	private static String value(XPath xpath, Node parent, String id) throws XPathExpressionException {
		// A relative path evaluated from the extension node, so only its direct parameter children
		// are searched and the first with the id is used.
		Element parameter = (Element) xpath.evaluate("parameter[@id='" + id + "']", parent, XPathConstants.NODE);
		// Only a missing parameter element gives null; an element present without a value
		// attribute still returns a non-null string from getAttribute.
		return parameter == null ? null : parameter.getAttribute("value");
	}
}

