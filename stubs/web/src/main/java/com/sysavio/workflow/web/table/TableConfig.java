/* Stand-in for the workflow engine's web framework (outside product, not served): called members only. */
package com.sysavio.workflow.web.table;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads tables from a table configuration file:
 * <pre>
 * &lt;tables&gt;
 *   &lt;table id="..." actionPath="..."&gt;
 *     &lt;column ColumnName="message.key" ParmValue="property" .../&gt;
 *     &lt;table-extension class="a.ITableExtensionLoader" key="..."/&gt;
 *   &lt;/table&gt;
 * &lt;/tables&gt;
 * </pre>
 * The columns an extension loader gives stand where its element stands.
 */
public class TableConfig {
	private static final Logger logger = Logger.getLogger(TableConfig.class);
	private static final TableConfig INSTANCE = new TableConfig();

	public static TableConfig getInstance() {
		return INSTANCE;
	}

	public Table getTable(String tableId, File configFile) {
		return getTable(tableId, configFile, Collections.<String, String>emptyMap());
	}

	/** @return the table of that id, or null when the file or the table is missing */
	public Table getTable(String tableId, File configFile, Map<String, String> properties) {
		if (configFile == null || !configFile.isFile()) {
			logger.warn("Table configuration file not found: " + configFile);
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = factory.newDocumentBuilder().parse(configFile);
			NodeList tables = document.getElementsByTagName("table");
			for (int i = 0; i < tables.getLength(); i++) {
				Element element = (Element) tables.item(i);
				if (tableId.equals(element.getAttribute("id"))) {
					return buildTable(element, properties);
				}
			}
			logger.warn("Table " + tableId + " not found in " + configFile);
		} catch (Exception e) {
			logger.error("Failed to read table " + tableId + " from " + configFile, e);
		}
		return null;
	}

	private Table buildTable(Element element, Map<String, String> properties) throws Exception {
		Table table = new Table(element.getAttribute("id"), element.getAttribute("actionPath"));
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if ("column".equals(node.getNodeName())) {
				Column column = new Column();
				NamedNodeMap attributes = node.getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					column.setColumnAttribute(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
				}
				table.getColumns().add(column);
			} else if ("table-extension".equals(node.getNodeName())) {
				Element extension = (Element) node;
				ITableExtensionLoader loader = (ITableExtensionLoader) Class.forName(extension.getAttribute("class"))
						.getDeclaredConstructor().newInstance();
				table.getColumns().addAll(loader.loadExtension(extension.getAttribute("key"), properties));
			}
		}
		return table;
	}
}
