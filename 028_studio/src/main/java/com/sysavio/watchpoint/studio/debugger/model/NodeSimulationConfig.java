/*
 * Plain holder describing how one template node is simulated: the node's name and model element,
 * the template path, a simulation type and its attribute data. It has no logic. Each getter
 * returns the value its setter last stored, or null if it was never set.
 */
package com.sysavio.watchpoint.studio.debugger.model;

import org.jbpm.gd.jpdl.model.NodeElement;

public class NodeSimulationConfig {

	protected String templateNodeName;
	protected NodeElement nodeElement;
	protected SimulationData simulationData;
	protected SimulationType simulationType;
	private String templatePath;

	public String getTemplateNodeName() {
		return templateNodeName;
	}

	public void setTemplateNodeName(String templateNodeName) {
		this.templateNodeName = templateNodeName;
	}

	public SimulationData getSimulationData() {
		return simulationData;
	}

	public void setSimulationData(SimulationData simulationData) {
		this.simulationData = simulationData;
	}

	public SimulationType getSimulationType() {
		return simulationType;
	}

	public void setSimulationType(SimulationType simulationType) {
		this.simulationType = simulationType;
	}

	public NodeElement getNodeElement() {
		return nodeElement;
	}

	public void setNodeElement(NodeElement nodeElement) {
		this.nodeElement = nodeElement;
	}

	public String getTemplatePath() {
		return templatePath;
	}
	
	public void setTemplatePath(String templatePath) {
		this.templatePath = templatePath;
	}
	
	
}
