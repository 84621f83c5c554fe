/*
 * Builds table Column definitions for a named table extension from the table-extension XML of the
 * package UI specification. loadExtension fetches the specification through the service registry,
 * and buildColumns then parses that specification's configuration stream. It selects the single
 * table-extension element whose id matches the key and turns each of its column children into a
 * Column. A missing specification, an absent or duplicated extension, or a parse or XPath error
 * gives an empty list and a warning instead of an exception. The externalTitles property decides
 * which title link and row property URL columns receive.
 */
package com.sysavio.watchpoint.pmm.web.title;

import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.ITableExtensionLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TitleTableExtensionLoader implements ITableExtensionLoader {
	private static final Logger logger = Logger.getLogger(TitleTableExtensionLoader.class);
	
	private static final String EXTERNAL_TITLE = "externalTitles";
	private static final String EXTENSION_XPATH_PREFIX = "/tableconfiguration/table-extension[@id='";
	private static final String EXTENSION_XPATH_SUFFIX = "']";
	/**
	 * Relative path evaluated against the extension node, so it selects only that extension's
	 * direct column children.
	 */
	private static final String COLUMN_XPATH = "column";
	/**
	 * Prepended to the progressitem-name value to form ParmValue, e.g. "Rights" becomes
	 * "progressRights".
	 */
	private static final String PROGRESSITEM_PREFIX = "progress";
	
	/**
	 * The "&amp;" is kept escaped because the value is placed into markup as-is.
	 */
	private static final String INTERNAL_TITLE_URL = "editTitle.do?method=edit&amp;id=";
	private static final String INTERNAL_TITLE_URL_PROPERTY = "id";
	
	private static final String EXTERNAL_TITLE_URL = "viewTitle.do?method=viewExternal&amp;";
	/**
	 * Row property for external titles; the link above ends in "&amp;" so the row's query string
	 * can follow it directly.
	 */
	private static final String EXTERNAL_TITLE_URL_PROPERTY = "urlQueryString";
	
	/**
	 * Progress-item columns use this fixed link whatever externalTitles says.
	 */
	private static final String PROGRESS_URL = "/portal/#Workflow.Work Orders.Search.Id=";
	
	/**
	 * Returns an empty list when there is no specification; properties is read only for the
	 * externalTitles flag.
	 */
	public List<Column> loadExtension(String extensionKey, Map<String, String> properties) {
		UISpecification specification = getSpecification();
		if (specification == null) {
			logger.warn("Failed to determine UI specification for which to load table extension[" + extensionKey + "], ignoring extension.");
			return new ArrayList<Column>();
		}

		return buildColumns(specification, extensionKey, properties);
	}
	
	/* For now, simply specify the package UI specification. */
	private UISpecification getSpecification() {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		ISpecificationManager specManager = registry.lookup(ISpecificationManager.class);
		// Only the PACKAGE specification is consulted, and a null result is handled by
		// loadExtension.
		return specManager.getUISpecification(UISpecification.Type.PACKAGE);
	}
	
	private List<Column> buildColumns(UISpecification specification, String extensionKey, Map<String, String> properties) {
		List<Column> columns = new ArrayList<Column>();
		// A missing value or anything other than "true" (case-insensitive) means internal titles;
		// this runs before the try block, so properties must not be null.
		boolean externalTitle = Boolean.parseBoolean(properties.get(EXTERNAL_TITLE));
		try {
			// Load errors arrive here as RuntimeException and are caught by the handler below like
			// any XPath error.
			Document document = loadTableExtensionConfiguration(specification);
			
			XPath xpath = XPathFactory.newInstance().newXPath();
			Node extensionNode = getExtensionNode(document, extensionKey, xpath);
			if (extensionNode == null) {
				return columns;
			}
			
			NodeList nodes = (NodeList) xpath.evaluate(COLUMN_XPATH, extensionNode, XPathConstants.NODESET);
			int nodeCount = nodes != null ? nodes.getLength() : 0;
			
			for (int i = 0; i < nodeCount; i++) {
				Node columnNode = nodes.item(i);
				Column column = buildColumn(columnNode, specification, externalTitle, xpath);
				columns.add(column);
			}
			
		} catch (Exception e) {
			logger.warn("Failed to build the columns for table extension[" + extensionKey + "], ignoring extension.", e);
			// Columns built before the failure are dropped, so a caller never gets a partial list.
			columns = new ArrayList<>();
		}
		return columns;
	}
	
	/**
	 * Parses with external entities and external DTD loading disabled, always closes the stream,
	 * and rethrows any error, including one from a null stream, as RuntimeException.
	 */
	private Document loadTableExtensionConfiguration(UISpecification specification) throws SAXException, IOException, ParserConfigurationException {
		InputStream inStream = null;
		try {
			inStream = specification.getTableExtensionConfiguration();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			return builder.parse(inStream);
		} catch (Exception e) {
			throw new RuntimeException("Failed to load the table extension configuration for UI specification", e);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
					logger.warn("Failed to close table configuration XML file for UI Specification", e);
				}
			}
		}
	}

	private Node getExtensionNode(Document document, String extensionKey, XPath xpath) throws XPathExpressionException {
		String expression = EXTENSION_XPATH_PREFIX + extensionKey + EXTENSION_XPATH_SUFFIX;
		// Evaluated as a node set rather than a single node so that duplicate ids can be counted.
		NodeList nodes = (NodeList) xpath.evaluate(expression, document, XPathConstants.NODESET);
		int nodeCount = nodes != null ? nodes.getLength() : 0;
		
		if (nodeCount == 0) {
			logger.warn("Failed to find any table extension configuration for UI specification extension[" + extensionKey + "], ignoring extension.");
			return null;
		}
		// Duplicate ids are ambiguous, so the whole extension is skipped rather than picking the
		// first match.
		if (nodeCount > 1) {
			logger.warn("Failed to find a unique table extension configuration for UI specification extension[" + extensionKey + "], ignoring extension.");
			return null;
		}
		
		return nodes.item(0);
	}
	
	/**
	 * Child elements are read as strings, and a missing child evaluates to "", so absent fields
	 * become empty attribute values.
	 */
	private Column buildColumn(Node columnNode, UISpecification specification, boolean externalTitle, XPath xpath) throws XPathExpressionException {
		String name = xpath.evaluate("name", columnNode);
		String width = xpath.evaluate("width", columnNode);
		String progressItemName = xpath.evaluate("progressitem-name", columnNode);
		String titleSection = xpath.evaluate("title-section", columnNode);
		String metadataName = xpath.evaluate("metadata-name", columnNode);
		boolean isSelectedByDefault = false;
		// String evaluation gives "" rather than null for a missing element, and
		// Boolean.valueOf("") yields false.
		if (xpath.evaluate("isSelectedByDefault", columnNode) != null) {
			isSelectedByDefault = Boolean.valueOf(xpath.evaluate("isSelectedByDefault", columnNode));
		}
		boolean isMultiValued = false;
		if (xpath.evaluate("isMultiValued", columnNode) != null) {
			isMultiValued = Boolean.valueOf(xpath.evaluate("isMultiValued", columnNode));
		}
		// isURL is read from an attribute of the column element, unlike the other fields, which
		// are child elements.
		boolean isURL = Boolean.parseBoolean(xpath.evaluate("@isURL", columnNode));
		// Any progressitem-name child, even an empty one, makes this a progress column and picks
		// the branch below.
		boolean isProgressItem = (Boolean) xpath.evaluate("count(progressitem-name) > 0", columnNode, XPathConstants.BOOLEAN);
		String permission = xpath.evaluate("Permission", columnNode);
		// The configured name is used as a bundle key and is kept literally when the bundle lacks
		// it.
		if (specification.getBundle() != null) {
			ResourceBundle bundle = specification.getBundle();
			if (bundle.containsKey(name)) {
				name = bundle.getString(name);
			}
		}
		Column column = new Column();
		column.setColumnAttribute("ColumnName", name);
		column.setColumnAttribute("Width", width);

		if (isProgressItem) {
			// Progress columns get no sorting, default-selection or multi-value attributes.
			column.setColumnAttribute("ParmValue", PROGRESSITEM_PREFIX + progressItemName);
			column.setColumnAttribute("Url", PROGRESS_URL);
			column.setColumnAttribute("Permission", permission);
		} else {
			column.setColumnAttribute("ParmValue", metadataName);

			column.setColumnAttribute("TitleSection", titleSection);
			column.setColumnAttribute("isSelectedByDefault", String.valueOf(isSelectedByDefault));
			column.setColumnAttribute("isMultiValued", String.valueOf(isMultiValued));
			// Multi-valued columns are given no sorting attributes; single-valued ones sort on the
			// same metadata name as ParmValue.
			if (!isMultiValued) {
				column.setColumnAttribute("SortingColumnName", metadataName);
				column.setColumnAttribute("SortingProperty", "metadata");
			}

			// Link target and the row property appended to it differ for external and internal
			// titles, e.g. "editTitle.do?method=edit&amp;id=" plus the row's id.
			if (isURL) {
				// For example, an external title produces "viewTitle.do?method=viewExternal&amp;"
				// plus the row's urlQueryString.
				String url = externalTitle ? EXTERNAL_TITLE_URL : INTERNAL_TITLE_URL;
				String urlProperty = externalTitle ? EXTERNAL_TITLE_URL_PROPERTY : INTERNAL_TITLE_URL_PROPERTY;
				column.setColumnAttribute("Url", url);
				column.setColumnAttribute("UrlProperty", urlProperty);
				column.setColumnAttribute("Permission", permission);
			}
		}
		
		return column;
	}
}
