package com.sysavio.watchpoint.studio.eclipse.custom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The attributes of a launch configuration as stored in its XML file, read without the Eclipse
 * platform so that the simulator JVM can use them: string, int, boolean, list, set and map
 * attributes, kept in a table sorted by key.
 */
public abstract class LaunchConfigurationInfoCustom {

	private TreeMap table = new TreeMap();

	protected TreeMap getAttributeTable() {
		return table;
	}

	protected void setAttributeTable(TreeMap map) {
		table = map;
	}

	/** A copy of the attribute table. */
	protected TreeMap getAttributes() {
		return new TreeMap(getAttributeTable());
	}

	protected abstract LaunchConfigurationInfoCustom getCopy();

	/**
	 * Reads the attributes of a &lt;launchConfiguration&gt; element, e.g.
	 * &lt;stringAttribute key="k" value="v"/&gt;.
	 */
	@SuppressWarnings("unchecked")
	public void initializeFromXML(Element root) {
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element = (Element) node;
			String name = element.getNodeName();
			String key = element.getAttribute("key");
			String value = element.getAttribute("value");
			if ("stringAttribute".equals(name)) {
				getAttributeTable().put(key, value);
			} else if ("intAttribute".equals(name)) {
				getAttributeTable().put(key, Integer.valueOf(value));
			} else if ("booleanAttribute".equals(name)) {
				getAttributeTable().put(key, Boolean.valueOf(value));
			} else if ("listAttribute".equals(name)) {
				getAttributeTable().put(key, readEntries(element, new ArrayList<String>()));
			} else if ("setAttribute".equals(name)) {
				getAttributeTable().put(key, readEntries(element, new HashSet<String>()));
			} else if ("mapAttribute".equals(name)) {
				Map<String, String> map = new HashMap<String, String>();
				NodeList entries = element.getElementsByTagName("mapEntry");
				for (int j = 0; j < entries.getLength(); j++) {
					Element entry = (Element) entries.item(j);
					map.put(entry.getAttribute("key"), entry.getAttribute("value"));
				}
				getAttributeTable().put(key, map);
			}
		}
	}

	private <C extends java.util.Collection<String>> C readEntries(Element element, C values) {
		NodeList entries = element.getElementsByTagName(values instanceof java.util.Set ? "setEntry" : "listEntry");
		for (int j = 0; j < entries.getLength(); j++) {
			values.add(((Element) entries.item(j)).getAttribute("value"));
		}
		return values;
	}
}
