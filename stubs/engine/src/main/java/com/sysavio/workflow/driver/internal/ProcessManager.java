package com.sysavio.workflow.driver.internal;

import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.WorkflowToken;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.driver.DriverException;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;
import com.sysavio.workflow.driver.service.IProcessManagerService;

import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.jbpm.graph.exe.Token;

/**
 * Stand-in for the workflow engine's process manager: a started process is signalled out of its
 * start state on a pool thread ("pool.size") and runs there until it waits or ends.
 */
public class ProcessManager implements Service, IProcessManagerService {

	private static final Logger logger = Logger.getLogger(ProcessManager.class);

	private final Properties properties;
	private ExecutorService executor;

	public ProcessManager(Properties properties) {
		this.properties = properties;
	}

	public String getServiceName() {
		return "process-manager";
	}

	public void start() {
		executor = Executors.newFixedThreadPool(Integer.parseInt(properties.getProperty("pool.size", "1")));
	}

	public void stop() {
		executor.shutdown();
	}

	public void start(final Token token) throws DriverException {
		final WorkflowToken root = (WorkflowToken) token;
		if (root.getStatus() != ProcessStatus.CREATED) {
			throw new DriverException("process already started: " + token);
		}
		root.setStatus(ProcessStatus.RUNNING);
		DefaultMediator.getInstance().send(new WorkflowProcessEvent(WorkflowProcessEventType.STARTED, root));
		executor.execute(new Runnable() {
			public void run() {
				try {
					root.signal();
					if (root.getProcessInstance().hasEnded()) {
						root.setStatus(ProcessStatus.COMPLETED);
						DefaultMediator.getInstance().send(new WorkflowProcessEvent(WorkflowProcessEventType.COMPLETED, root));
					}
				} catch (RuntimeException e) {
					logger.error("process " + root + " failed", e);
				}
			}
		});
	}

	public void resume(Token token) throws DriverException {
		if (!token.isSuspended()) {
			throw new DriverException("process is not suspended: " + token);
		}
		token.resume();
	}
}
