package com.sysavio.workflow.core;

import java.util.ArrayList;
import java.util.Map;

import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;

/**
 * Stand-in for the workflow engine's process: a jBPM process instance whose root token is a
 * {@link WorkflowToken}.
 */
public class WorkflowProcess extends ProcessInstance {

	private static final long serialVersionUID = 1L;

	private final ProcessPriority priority;

	public WorkflowProcess(ProcessDefinition template, ProcessPriority priority, Map<String, Object> parameters) {
		super(template);
		this.priority = priority;
		runtimeActions = new ArrayList();
		setRootToken(new WorkflowToken(this));
		if (parameters != null) {
			getContextInstance().addVariables(parameters);
		}
	}

	/** The engine runs only templates read by its own reader, so the definition is a template. */
	public WorkflowTemplate getProcessDefinition() {
		return (WorkflowTemplate) super.getProcessDefinition();
	}

	public WorkflowToken getRootToken() {
		return (WorkflowToken) super.getRootToken();
	}

	public WorkflowToken getSuperProcessToken() {
		return (WorkflowToken) super.getSuperProcessToken();
	}

	public ProcessPriority getPriority() {
		return priority;
	}
}
