/*
 * Relays workflow process lifecycle events to the debugger's EventDispatcher and prepares
 * subprocesses for simulation. receive drops anything that is not a WorkflowProcessEvent and
 * dispatches on its type. Creation signals the dispatcher as started, while pause and resume are
 * reported only for a top-level process. Starting a subprocess copies the parent's "__dir"
 * transient variable and parses the simulation templates in that directory into
 * "_simulationconfig", the map SimulationDataHandler later reads from the context.
 */
package com.sysavio.watchpoint.studio.debugger.runtime.exe;

import com.sysavio.watchpoint.studio.debugger.model.NodeSimulationConfig;
import com.sysavio.watchpoint.studio.debugger.runtime.parser.RuntimeTemplateParser;
import com.sysavio.watchpoint.studio.interpreterwrapper.EventDispatcher;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProcessEventListener implements IColleague {
	private static final Logger logger = Logger.getLogger(ProcessEventListener.class);

	private EventDispatcher eventDispatcher;

	public ProcessEventListener(EventDispatcher eventDispatcher) {
		this.eventDispatcher = eventDispatcher;
	}

	public String getColleagueName() {
		return "debugger-events";
	}

	public ColleaguePriority getColleaguePriority() {
		return ColleaguePriority.LOW;
	}

	public void receive(WorkflowEvent event) {
		if (!(event instanceof WorkflowProcessEvent)) {
			return;
		}

		WorkflowProcessEvent e = (WorkflowProcessEvent) event;

		logger.debug(e.getToken() + " event " + e.getType());

		switch (e.getType()) {
		case CREATED:
			created(e.getProcess());
			break;
		case STARTED:
			started(e.getProcess());
			break;
		case PAUSED:
			paused(e.getProcess());
			break;
		case RESUMED:
			resumed(e.getProcess());
			break;
		// Any other process event type is logged above and otherwise ignored.
		default:
			break;
		}
	}

	private void created(WorkflowProcess process) {
		// Every created process reaches the dispatcher, subprocesses included, since no parent
		// check is made here.
		eventDispatcher.started();
	}

	private void started(WorkflowProcess process) {
		// Only subprocesses are prepared here; a root process's start is logged and skipped.
		if (!hasParent(process)) {
			logger.debug("started event received, but process has no parents");
			return;
		}

		WorkflowProcess parent = process.getSuperProcessToken().getProcessInstance();

		// The parent's context is expected to hold the template directory as a String under
		// "__dir".
		String dir = (String) parent.getContextInstance().getTransientVariable("__dir");

		process.getRuntimeActions().clear();
		// Copying the directory onto this process lets a subprocess started from it find "__dir"
		// on its own parent in turn.
		process.getContextInstance().setTransientVariable("__dir", dir);

		// Templates are parsed against this subprocess's own definition, so the config map matches
		// its nodes, keyed by String.
		Map<String, NodeSimulationConfig> map = RuntimeTemplateParser.parse(new File(dir), process
				.getProcessDefinition());
		process.getContextInstance().setTransientVariable("_simulationconfig", map);
	}

	private void paused(WorkflowProcess process) {
		// Pauses inside subprocesses are not reported; only the root process's current node is
		// sent.
		if (hasParent(process)) {
			logger.debug("paused event received, but it has parents");
			return;
		}
		eventDispatcher.suspended(process.getRootToken().getCurrentNode().getName());
	}

	private void resumed(WorkflowProcess process) {
		if (hasParent(process)) {
			logger.debug("resumed event received, but it has parents");
			return;
		}

		eventDispatcher.resumed();
	}

	/**
	 * A process counts as a subprocess exactly when it has a super-process token.
	 */
	private boolean hasParent(WorkflowProcess process) {
		if (process.getSuperProcessToken() != null) {
			return true;
		}

		return false;
	}
}
