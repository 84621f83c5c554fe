/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.xml;

import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.jbpm.gd.common.model.Registrations;
import org.w3c.dom.Node;

/**
 * The registry of XML mappings: XML element name to semantic element id and adapter class, with an optional mapper
 * that decides between registrations of the same element name. The jPDL 3 elements are registered here; more
 * come from the extension point org.jbpm.gd.common.xmlMappings (element mapping, attributes xmlElement,
 * semanticElement, adapterClass, mapperClass) or, without a running platform, from plugin.xml files on the class
 * path. A later registration of the same element name and mapper replaces an earlier one.
 */
public class XmlMappings {

	public static final String EXTENSION_POINT = "org.jbpm.gd.common.xmlMappings";

	/** one registration */
	public static class Mapping {
		final String xmlElement;
		final String semanticElementId;
		final String adapterClass;
		final String mapperClass;
		XmlElementMapper mapper;

		Mapping(String xmlElement, String semanticElementId, String adapterClass, String mapperClass) {
			this.xmlElement = xmlElement;
			this.semanticElementId = semanticElementId;
			this.adapterClass = adapterClass;
			this.mapperClass = mapperClass == null || mapperClass.length() == 0 ? null : mapperClass;
		}

		public String getSemanticElementId() {
			return semanticElementId;
		}

		boolean accept(Node node) {
			if (mapperClass == null) {
				return true;
			}
			if (mapper == null) {
				mapper = (XmlElementMapper) XmlMappings.newInstance(mapperClass);
			}
			return mapper.accept(node);
		}
	}

	private static final String JPDL = "org.jbpm.gd.jpdl.";
	private static final String[][] JPDL_ELEMENTS = {
		{ "process-definition", "processDefinition" }, { "start-state", "startState" }, { "end-state", "endState" },
		{ "node", "node" }, { "task-node", "taskNode" }, { "state", "state" }, { "decision", "decision" },
		{ "fork", "fork" }, { "join", "join" }, { "super-state", "superState" }, { "process-state", "processState" },
		{ "mail-node", "mailNode" }, { "transition", "transition" }, { "action", "action" }, { "script", "script" },
		{ "event", "event" }, { "task", "task" }, { "controller", "controller" }, { "variable", "variable" },
		{ "condition", "condition" }, { "description", "description" }, { "exception-handler", "exceptionHandler" },
		{ "timer", "timer" }, { "create-timer", "createTimer" }, { "cancel-timer", "cancelTimer" }, { "mail", "mail" },
		{ "subject", "subject" }, { "text", "text" }, { "swimlane", "swimlane" }, { "assignment", "assignment" },
		{ "sub-process", "subProcess" }, { "handler", "handler" } };

	private static List<Mapping> mappings;

	static synchronized List<Mapping> getMappings() {
		if (mappings == null) {
			mappings = new ArrayList<Mapping>();
			for (String[] element : JPDL_ELEMENTS) {
				mappings.add(new Mapping(element[0], JPDL + element[1], null, null));
			}
			List<String[]> registered = new ArrayList<String[]>();
			Registrations.readAll(EXTENSION_POINT, "mapping",
					new String[] { "xmlElement", "semanticElement", "adapterClass", "mapperClass" }, registered);
			for (String[] r : registered) {
				register(r[0], r[1], r[2], r[3]);
			}
		}
		return mappings;
	}

	public static synchronized void register(String xmlElement, String semanticElementId, String adapterClass, String mapperClass) {
		List<Mapping> all = getMappings();
		Mapping mapping = new Mapping(xmlElement, semanticElementId, adapterClass, mapperClass);
		for (int i = 0; i < all.size(); i++) {
			Mapping old = all.get(i);
			if (old.xmlElement.equals(xmlElement)
					&& (old.mapperClass == null ? mapping.mapperClass == null : old.mapperClass.equals(mapping.mapperClass))) {
				all.set(i, mapping);
				return;
			}
		}
		// mapped registrations are tried before the plain one of the same element name
		all.add(mapping.mapperClass != null ? 0 : all.size(), mapping);
	}

	/** the registration for a DOM element, or null */
	public static Mapping find(Node node) {
		for (Mapping mapping : getMappings()) {
			if (mapping.xmlElement.equals(node.getNodeName()) && mapping.accept(node)) {
				return mapping;
			}
		}
		return null;
	}

	/** the XML element name registered for a semantic element id, or null */
	public static String getXmlElement(String semanticElementId) {
		for (Mapping mapping : getMappings()) {
			if (mapping.semanticElementId.equals(semanticElementId)) {
				return mapping.xmlElement;
			}
		}
		return null;
	}

	/**
	 * whether an empty element of the name registered for a semantic element id is read as that id (a registration
	 * that tells elements apart by content, such as a super state's, may need content that a new element lacks)
	 */
	public static boolean readsEmptyAs(String semanticElementId) {
		try {
			Mapping mapping = find(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
					.createElement(getXmlElement(semanticElementId)));
			return mapping != null && mapping.semanticElementId.equals(semanticElementId);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object newInstance(String className) {
		try {
			return Registrations.loadClass(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create " + className, e);
		}
	}
}

