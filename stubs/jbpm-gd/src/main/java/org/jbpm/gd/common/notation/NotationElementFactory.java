/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.notation;

import java.util.HashMap;
import java.util.Map;
import org.jbpm.gd.common.model.Registrations;
import org.jbpm.gd.common.model.SemanticElement;

/**
 * Creates notation elements by id. The jPDL ids (node, container, edge, label, root) are registered here; more, or
 * other classes for them, come from the extension point org.jbpm.gd.common.notationElements (element
 * notationElement, attributes id and class) or, without a running platform, from plugin.xml files on the class path.
 * Keeps which notation element shows which semantic element (see AbstractNotationElement#register).
 */
public class NotationElementFactory {

	public static final String EXTENSION_POINT = "org.jbpm.gd.common.notationElements";
	private static final String[][] JPDL_ELEMENTS = {
		{ "org.jbpm.gd.jpdl.node", "org.jbpm.gd.jpdl.notation.JpdlNode" },
		{ "org.jbpm.gd.jpdl.container", "org.jbpm.gd.jpdl.notation.JpdlNodeContainer" },
		{ "org.jbpm.gd.jpdl.edge", "org.jbpm.gd.jpdl.notation.JpdlEdge" },
		{ "org.jbpm.gd.jpdl.label", "org.jbpm.gd.common.notation.Label" },
		{ "org.jbpm.gd.jpdl.root", "org.jbpm.gd.jpdl.notation.JpdlRootContainer" } };
	private static Map<String, String> registry;

	private final Map<SemanticElement, NotationElement> registered = new HashMap<SemanticElement, NotationElement>();

	public NotationElement create(String id) {
		String className = getRegistry().get(id);
		if (className == null) {
			throw new IllegalArgumentException("No notation element registered for id " + id);
		}
		try {
			NotationElement result = (NotationElement) Registrations.loadClass(className).getDeclaredConstructor()
					.newInstance();
			if (result instanceof AbstractNotationElement) {
				((AbstractNotationElement) result).setFactory(this);
			}
			return result;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create notation element " + id, e);
		}
	}

	public void register(NotationElement notationElement) {
		if (notationElement.getSemanticElement() != null) {
			registered.put(notationElement.getSemanticElement(), notationElement);
		}
	}

	public void unregister(NotationElement notationElement) {
		registered.remove(notationElement.getSemanticElement());
	}

	/** the notation element registered for a semantic element, or null */
	public NotationElement getRegisteredNotationElementFor(SemanticElement semanticElement) {
		return registered.get(semanticElement);
	}

	static synchronized Map<String, String> getRegistry() {
		if (registry == null) {
			registry = new HashMap<String, String>();
			for (String[] element : JPDL_ELEMENTS) {
				registry.put(element[0], element[1]);
			}
			Registrations.read(EXTENSION_POINT, "notationElement", "id", "class", registry);
		}
		return registry;
	}
}

