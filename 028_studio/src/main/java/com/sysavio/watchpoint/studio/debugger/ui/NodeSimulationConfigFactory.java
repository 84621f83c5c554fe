/*
 * Builds per-node simulation settings for a template launch from the flat attribute map of a
 * launch configuration. Keys under the nodes prefix are first grouped by node name. Each node of
 * either the editor's jPDL model or a runtime ProcessDefinition then gets a NodeSimulationConfig
 * holding its data, the template path and its simulation type, with a default type where none is
 * stored. Results are collected in a map keyed by node name, so nodes sharing a name overwrite
 * each other. createFactory hands out one shared factory instance.
 */
package com.sysavio.watchpoint.studio.debugger.ui;

import com.sysavio.watchpoint.studio.debugger.launching.TemplateLauncherConstants;
import com.sysavio.watchpoint.studio.debugger.model.NodeSimulationConfig;
import com.sysavio.watchpoint.studio.debugger.model.SimulationData;
import com.sysavio.watchpoint.studio.debugger.model.SimulationType;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.LoopNode;
import com.sysavio.watchpoint.studio.ui.model.MailNode;
import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.workflow.core.graph.Loop;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Node;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.ProcessState;
import org.jbpm.gd.jpdl.model.SuperState;
import org.jbpm.graph.def.ProcessDefinition;

public class NodeSimulationConfigFactory {

	/**
	 * Built on first use. Membership is checked against a node's exact class, so a subclass not
	 * listed here is not simulated.
	 */
	private Set<Class<?>> simulableNodes;
	
	private static NodeSimulationConfigFactory instance;

	private NodeSimulationConfigFactory() {

	}

	/**
	 * Splits keys of the form nodes prefix, dot, node name, dot, simulation.data, dot, attribute
	 * into one map per node. For example, the prefix followed by .Approve.simulation.data.amount
	 * yields node Approve with attribute amount. Keys under the prefix without simulation.data,
	 * and keys outside the prefix, are skipped.
	 */
	protected static Map<String,Map> createSimulationDataMapPerNode(Map globalAttributes) {
		Map<String,Map> attributesPerNode = new HashMap<String, Map>();
		for (Object keyObj : globalAttributes.keySet()) {
			String key = keyObj.toString();
			if (key.startsWith("com.tandberg.watchpoint.studio.nodes")) {
				int simulationDataIndex = key.indexOf("simulation.data");
				if (simulationDataIndex>0) {
					// Starts one character past the prefix to drop the dot after it, and ends one
					// character before simulation.data to drop the dot in front of it.
					String nodeName = key.substring("com.tandberg.watchpoint.studio.nodes".length()+1,(simulationDataIndex-1));
					Map nodeAttributes = attributesPerNode.get(nodeName);
					if (nodeAttributes==null) {
						nodeAttributes = new HashMap();
					}
					// Skips simulation.data and the dot after it, so the attribute name is
					// everything that follows, dots included.
					String attributeName = key.substring(simulationDataIndex + "simulation.data".length()+1, key.length());
					nodeAttributes.put(attributeName, globalAttributes.get(keyObj));
					attributesPerNode.put(nodeName, nodeAttributes);
				}
			}
		}
		return attributesPerNode;
	}

	public Set<Class<?>> getSimulableNodes() {
		if (simulableNodes == null) {
			simulableNodes = new HashSet<Class<?>>();
			simulableNodes.add(Node.class);
			simulableNodes.add(ProcessState.class);
			simulableNodes.add(SuperState.class);
			simulableNodes.add(Decision.class);
			simulableNodes.add(NodeDefinition.class);
			simulableNodes.add(AutomaticTaskNode.class);
			simulableNodes.add(ManualTaskNode.class);
			simulableNodes.add(LoopNode.class);
			simulableNodes.add(MailNode.class);
		}
		return simulableNodes;
	}

	public static NodeSimulationConfigFactory createFactory() {
		if (instance == null) {
			instance = new NodeSimulationConfigFactory();
		}
		return instance;
	}

	public Map<String, NodeSimulationConfig> getNodesForSimulation(WorkflowTemplate template, Map globalAttributes) {
		Map<String, NodeSimulationConfig> simulationConfigMap = new HashMap<String, NodeSimulationConfig>();
		
		Map<String, Map> attributesPerNode = createSimulationDataMapPerNode(globalAttributes);

		loadNodeSimulationConfig(template, attributesPerNode, globalAttributes, simulationConfigMap);

		return simulationConfigMap;
	}

	@SuppressWarnings("restriction")
	public void loadNodeSimulationConfig(NodeElementContainer container, Map<String, Map> attributesPerNode, Map globalAttributes, Map<String, NodeSimulationConfig> simulationConfigMap) {
		// Only the direct elements of the container are visited. Loop nodes are walked recursively
		// so their inner nodes land in the same map, while other containers such as super states
		// are not descended into.
		for (NodeElement nodeElement : container.getNodeElements()) {
			if ( getSimulableNodes().contains(nodeElement.getClass()) ) {
				NodeSimulationConfig config = getNodeForSimulation(nodeElement, globalAttributes, attributesPerNode);
				simulationConfigMap.put(nodeElement.getName(), config);
				if (nodeElement instanceof LoopNode) {
					loadNodeSimulationConfig( (LoopNode)nodeElement, attributesPerNode, globalAttributes, simulationConfigMap);
				}
			}
		}
	}

	public NodeSimulationConfig getNodeForSimulation(NodeElement nodeElement, Map globalAttributes, Map<String,Map> attributesPerNode) {
		// The name-based overload reads the stored data and type. This overload then attaches the
		// model element and falls back to the node's default type when none was stored.
		NodeSimulationConfig config = getNodeForSimulation(nodeElement.getName(), globalAttributes, attributesPerNode);
		config.setNodeElement(nodeElement);
		if (config.getSimulationType() == null ) {
			config.setSimulationType(getDefaultSimulationTypeForNode(nodeElement));
		}
		return config;
	}

	public NodeSimulationConfig getNodeForSimulation(String nodeName, Map globalAttributes, Map<String,Map> attributesPerNode) {
	
		// Callers without a prepared per-node map pass null, and the map is rebuilt here from the
		// global attributes, costing one pass over all keys per call.
		if (attributesPerNode==null) {
			attributesPerNode = createSimulationDataMapPerNode(globalAttributes);
		}

		NodeSimulationConfig config = new NodeSimulationConfig();
		SimulationData simulationData = new SimulationData(attributesPerNode.get(nodeName));
		config.setTemplateNodeName(nodeName);
		config.setSimulationData(simulationData);
		
		config.setTemplatePath((String) globalAttributes.get("com.tandberg.watchpoint.studio.template"));

		String simulationType = (String) globalAttributes.get(TemplateLauncherConstants.getNodeSimulationTypeKey(nodeName));
		// A missing, empty or blank stored type leaves the type null, which lets callers apply the
		// per-node default.
		if ((simulationType != null) && (!simulationType.trim().isEmpty())) {
			config.setSimulationType(SimulationType.valueOf(simulationType));
		}
		return config;
	}

	/**
	 * Decision nodes default to EXECUTE and every other node to SKIP_NODE; the overload below
	 * applies the same rule to runtime nodes.
	 */
	protected SimulationType getDefaultSimulationTypeForNode(NodeElement node) {
		SimulationType result = null;

		if (node instanceof Decision) {
			result = SimulationType.EXECUTE;
		} else {
			result = SimulationType.SKIP_NODE;
		}
		return result;
	}
	
	protected SimulationType getDefaultSimulationTypeForNode(org.jbpm.graph.def.Node node) {
		SimulationType result = null;

		if (node instanceof org.jbpm.graph.node.Decision) {
			result = SimulationType.EXECUTE;
		} else {
			result = SimulationType.SKIP_NODE;
		}
		return result;
	}

	protected NodeSimulationConfig getSimulationForNode(org.jbpm.graph.def.Node node, Map globalAttributes, Map<String,Map> attributesPerNode) {
		NodeSimulationConfig config = getNodeForSimulation(node.getName(), globalAttributes, attributesPerNode);
		if (config.getSimulationType() == null) {
			config.setSimulationType(getDefaultSimulationTypeForNode(node));
		}
		return config;
	}
	
	/**
	 * Runtime counterpart of the template overload. Every top-level node is configured with no
	 * class filter, and the nodes of each Loop one level down are added too; loops nested inside
	 * loops are not visited. Unlike the editor path, no model element is attached to the configs.
	 */
	public Map<String, NodeSimulationConfig> getNodesForSimulation(ProcessDefinition template, Map globalAttributes) {
		Map<String, NodeSimulationConfig> simulationConfigMap = new HashMap<String, NodeSimulationConfig>();
		
		Map<String, Map> attributesPerNode = createSimulationDataMapPerNode(globalAttributes);

		NodeSimulationConfig config;
		List nodes = template.getNodes();
		for (Object nodeObj:nodes) {
			org.jbpm.graph.def.Node node = (org.jbpm.graph.def.Node)nodeObj;
			config = getSimulationForNode(node, globalAttributes, attributesPerNode);
			simulationConfigMap.put(node.getName(), config);
			
			if (node instanceof Loop) {
				Loop loop = (Loop)node;
				for (Object loopNode : loop.getNodes()) {
					org.jbpm.graph.def.Node innerLoopNode = (org.jbpm.graph.def.Node)loopNode;
					config = getSimulationForNode(innerLoopNode, globalAttributes, attributesPerNode);
					simulationConfigMap.put(innerLoopNode.getName(), config);
				}
			}
		}
		
		return simulationConfigMap;
	}
}
