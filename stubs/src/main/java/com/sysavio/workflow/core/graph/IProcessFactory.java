package com.sysavio.workflow.core.graph;

import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.WorkflowProcess;

import java.util.Map;

import org.jbpm.graph.def.ProcessDefinition;

/**
 * Stand-in for the workflow engine's process factory, configured in jBPM as
 * "jbpm.process.factory".
 */
public interface IProcessFactory {

	WorkflowProcess create(ProcessDefinition template, ProcessPriority priority, Map<String, Object> parameters);
}
