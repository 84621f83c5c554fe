/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates semantic elements by id. The jPDL 3 elements are registered here; further ids, or other classes for
 * these ids, are registered by the extension point
 * org.jbpm.gd.common.semanticElements (element semanticElement, attributes id, class, label and namePrefix); outside a running
 * platform the same registrations are read from the plugin.xml files on the class path.
 */
public class SemanticElementFactory {

	public static final String EXTENSION_POINT = "org.jbpm.gd.common.semanticElements";
	private static Map<String, String> registry;
	private static final Map<String, String> labels = new HashMap<String, String>();
	private static final Map<String, String> namePrefixes = new HashMap<String, String>();
	private static final String[][] JPDL_ELEMENTS = {
		{ "processDefinition", "org.jbpm.gd.jpdl.model.ProcessDefinition" },
		{ "startState", "org.jbpm.gd.jpdl.model.StartState" },
		{ "endState", "org.jbpm.gd.jpdl.model.EndState" },
		{ "node", "org.jbpm.gd.jpdl.model.Node" },
		{ "taskNode", "org.jbpm.gd.jpdl.model.TaskNode" },
		{ "state", "org.jbpm.gd.jpdl.model.State" },
		{ "decision", "org.jbpm.gd.jpdl.model.Decision" },
		{ "fork", "org.jbpm.gd.jpdl.model.Fork" },
		{ "join", "org.jbpm.gd.jpdl.model.Join" },
		{ "superState", "org.jbpm.gd.jpdl.model.SuperState" },
		{ "processState", "org.jbpm.gd.jpdl.model.ProcessState" },
		{ "mailNode", "org.jbpm.gd.jpdl.model.MailNode" },
		{ "transition", "org.jbpm.gd.jpdl.model.Transition" },
		{ "action", "org.jbpm.gd.jpdl.model.Action" },
		{ "script", "org.jbpm.gd.jpdl.model.Script" },
		{ "event", "org.jbpm.gd.jpdl.model.Event" },
		{ "task", "org.jbpm.gd.jpdl.model.Task" },
		{ "controller", "org.jbpm.gd.jpdl.model.Controller" },
		{ "variable", "org.jbpm.gd.jpdl.model.Variable" },
		{ "condition", "org.jbpm.gd.jpdl.model.Condition" },
		{ "description", "org.jbpm.gd.jpdl.model.Description" },
		{ "exceptionHandler", "org.jbpm.gd.jpdl.model.ExceptionHandler" },
		{ "timer", "org.jbpm.gd.jpdl.model.Timer" },
		{ "createTimer", "org.jbpm.gd.jpdl.model.CreateTimer" },
		{ "cancelTimer", "org.jbpm.gd.jpdl.model.CancelTimer" },
		{ "mail", "org.jbpm.gd.jpdl.model.MailElement" },
		{ "subject", "org.jbpm.gd.jpdl.model.Subject" },
		{ "text", "org.jbpm.gd.jpdl.model.Text" },
		{ "swimlane", "org.jbpm.gd.jpdl.model.Swimlane" },
		{ "assignment", "org.jbpm.gd.jpdl.model.Assignment" },
		{ "subProcess", "org.jbpm.gd.jpdl.model.SubProcess" },
		{ "handler", "org.jbpm.gd.jpdl.model.Handler" },
		{ "genericElement", "org.jbpm.gd.common.model.GenericElement" } };

	private final String editorId;

	public SemanticElementFactory(String editorId) {
		this.editorId = editorId;
	}

	public String getEditorId() {
		return editorId;
	}

	public SemanticElement createById(String id) {
		String className = getRegistry().get(id);
		if (className == null) {
			throw new IllegalArgumentException("No semantic element registered for id " + id);
		}
		try {
			SemanticElement result = (SemanticElement) Registrations.loadClass(className).newInstance();
			result.setElementId(id);
			result.setFactory(this);
			return result;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create semantic element " + id, e);
		}
	}

	public boolean isRegistered(String id) {
		return getRegistry().containsKey(id);
	}

	/** the id under which the class of the element is registered */
	public String getElementId(SemanticElement element) {
		if (element.getElementId() != null) {
			return element.getElementId();
		}
		for (Map.Entry<String, String> entry : getRegistry().entrySet()) {
			if (entry.getValue().equals(element.getClass().getName())) {
				return entry.getKey();
			}
		}
		return null;
	}

	/** the registered label of an element id, or null */
	public static synchronized String getLabel(String id) {
		getRegistry();
		return labels.get(id);
	}

	/** the registered name prefix of an element id, or null */
	public static synchronized String getNamePrefix(String id) {
		getRegistry();
		return namePrefixes.get(id);
	}

	/** the registered ids, the jPDL ones first, then the contributed ones in their order */
	public static synchronized List<String> getIds() {
		return new ArrayList<String>(getRegistry().keySet());
	}

	/** the class registered for an id, or null */
	public static synchronized String getClassName(String id) {
		return getRegistry().get(id);
	}

	public static synchronized void register(String id, String className) {
		getRegistry().put(id, className);
	}

	static synchronized Map<String, String> getRegistry() {
		if (registry == null) {
			registry = new LinkedHashMap<String, String>();
			for (String[] element : JPDL_ELEMENTS) {
				registry.put("org.jbpm.gd.jpdl." + element[0], element[1]);
			}
			List<String[]> registered = new ArrayList<String[]>();
			Registrations.readAll(EXTENSION_POINT, "semanticElement", new String[] { "id", "class", "label", "namePrefix" },
					registered);
			for (String[] r : registered) {
				registry.put(r[0], r[1]);
				if (r[2] != null && r[2].length() > 0) {
					labels.put(r[0], r[2]);
				}
				if (r[3] != null && r[3].length() > 0) {
					namePrefixes.put(r[0], r[3]);
				}
			}
		}
		return registry;
	}
}

