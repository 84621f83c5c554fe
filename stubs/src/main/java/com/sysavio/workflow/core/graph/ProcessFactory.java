package com.sysavio.workflow.core.graph;

import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import java.util.Map;
import java.util.UUID;

import org.jbpm.graph.def.ProcessDefinition;

/**
 * Stand-in for the workflow engine's process factory: it creates the process, keeps it in the
 * "Process Cache" service (when one is registered) and reports it as created.
 */
public class ProcessFactory implements IProcessFactory {

	@SuppressWarnings("unchecked")
	public WorkflowProcess create(ProcessDefinition template, ProcessPriority priority, Map<String, Object> parameters) {
		WorkflowProcess process = new WorkflowProcess(template, priority, parameters);
		ICacheService<WorkflowProcess> cache = (ICacheService<WorkflowProcess>) ServiceRegistry.getDefault().lookup("Process Cache");
		if (cache != null) {
			cache.add(UUID.randomUUID().toString(), process);
		}
		DefaultMediator.getInstance().send(new WorkflowProcessEvent(WorkflowProcessEventType.CREATED, process.getRootToken()));
		return process;
	}
}
