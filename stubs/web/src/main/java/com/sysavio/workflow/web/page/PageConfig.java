/* Stand-in for the workflow engine's web framework (outside product, not served): called members only. */
package com.sysavio.workflow.web.page;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Reads search pages from a page configuration file:
 * <pre>
 * &lt;pages&gt;
 *   &lt;page name="..."&gt;
 *     &lt;field name="..." label="..." type="select" dataType="STRING" paramType="value" dataProvider="a.Provider"/&gt;
 *   &lt;/page&gt;
 * &lt;/pages&gt;
 * </pre>
 * A field's choices come from its dataProvider; a select field without one asks getOptionsMap.
 */
public abstract class PageConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	protected abstract Map<String, String> getOptionsMap(String fieldName);

	/** @return the page of that name; throws when the file cannot be read or holds no such page */
	public Page getPage(String name, File configFile) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = factory.newDocumentBuilder().parse(configFile);
		NodeList pages = document.getElementsByTagName("page");
		for (int i = 0; i < pages.getLength(); i++) {
			Element element = (Element) pages.item(i);
			if (name.equals(element.getAttribute("name"))) {
				return buildPage(element);
			}
		}
		throw new IllegalArgumentException("Page " + name + " not found in " + configFile);
	}

	private Page buildPage(Element element) throws Exception {
		Page page = new Page(element.getAttribute("name"));
		NodeList fields = element.getElementsByTagName("field");
		for (int i = 0; i < fields.getLength(); i++) {
			Field field = new Field();
			NamedNodeMap attributes = fields.item(i).getAttributes();
			for (int j = 0; j < attributes.getLength(); j++) {
				field.getAttributesMap().put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
			}
			String provider = field.getAttributesMap().get("dataProvider");
			if (provider != null) {
				ISearchFieldDataProvider dataProvider = (ISearchFieldDataProvider) Class.forName(provider)
						.getDeclaredConstructor().newInstance();
				field.setValuesMap(dataProvider.getData());
			} else if ("select".equals(field.getType())) {
				field.setValuesMap(getOptionsMap(field.getName()));
			}
			page.getFields().add(field);
		}
		return page;
	}
}
