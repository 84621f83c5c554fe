package com.sysavio.watchpoint.studio.debugger.runtime.parser;

import com.sysavio.watchpoint.studio.debugger.launching.TemplateLauncherConstants;
import com.sysavio.watchpoint.studio.debugger.model.NodeSimulationConfig;
import com.sysavio.watchpoint.studio.debugger.model.SimulationData;
import com.sysavio.watchpoint.studio.debugger.model.SimulationType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.def.NodeCollection;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.node.Decision;

/**
 * Reads the simulation configuration of a template from a launch configuration file: one
 * {@link NodeSimulationConfig} per node (nodes inside containers included), with the simulation
 * type stored for the node, or by default EXECUTE for a decision and SKIP_NODE otherwise, and the
 * node's "simulation.data" attributes.
 */
public class RuntimeTemplateParser {

	/** Reads the configuration file given to the simulator. */
	public static Map<String, NodeSimulationConfig> parse(String configFile, ProcessDefinition template) {
		return configure(template, read(new File(configFile)));
	}

	/**
	 * Reads the configuration of a sub-process, "&lt;process name&gt;.launch" in the folder of the
	 * main configuration; without that file every node gets the defaults.
	 */
	public static Map<String, NodeSimulationConfig> parse(File dir, ProcessDefinition template) {
		File file = new File(dir, template.getName() + ".launch");
		Map<?, ?> attributes = file.isFile() ? read(file) : new HashMap<Object, Object>();
		return configure(template, attributes);
	}

	private static Map<?, ?> read(File file) {
		try {
			LaunchConfigurationInfo info = new LaunchConfigurationInfo();
			info.initializeFromXML(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement());
			return info.getAttributeTable();
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not read the simulation configuration " + file, e);
		}
	}

	private static Map<String, NodeSimulationConfig> configure(ProcessDefinition template, Map<?, ?> attributes) {
		Map<String, NodeSimulationConfig> configs = new HashMap<String, NodeSimulationConfig>();
		addNodes(template, attributes, configs);
		return configs;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void addNodes(NodeCollection container, Map<?, ?> attributes, Map<String, NodeSimulationConfig> configs) {
		if (container.getNodes() == null) {
			return;
		}
		for (Object o : container.getNodes()) {
			Node node = (Node) o;
			String dataPrefix = TemplateLauncherConstants.getNodeSimulationDataKey(node.getName()) + ".";
			Map data = new HashMap();
			for (Map.Entry<?, ?> entry : attributes.entrySet()) {
				String key = entry.getKey().toString();
				if (key.startsWith(dataPrefix)) {
					data.put(key.substring(dataPrefix.length()), entry.getValue());
				}
			}
			NodeSimulationConfig config = new NodeSimulationConfig();
			config.setTemplateNodeName(node.getName());
			config.setTemplatePath((String) attributes.get(TemplateLauncherConstants.TEMPLATE));
			config.setSimulationData(new SimulationData(data));
			String type = (String) attributes.get(TemplateLauncherConstants.getNodeSimulationTypeKey(node.getName()));
			if (type != null && !type.trim().isEmpty()) {
				config.setSimulationType(SimulationType.valueOf(type.trim()));
			} else {
				config.setSimulationType((node instanceof Decision) ? SimulationType.EXECUTE : SimulationType.SKIP_NODE);
			}
			configs.put(node.getName(), config);
			if (node instanceof NodeCollection) {
				addNodes((NodeCollection) node, attributes, configs);
			}
		}
	}
}
