package com.sysavio.workflow.core;

import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

/**
 * Stand-in for the workflow engine's root token: it keeps the process status, reports pause and
 * resume, and lets the thread that runs the process wait while it is suspended.
 */
public class WorkflowToken extends Token {

	private static final long serialVersionUID = 1L;

	private volatile ProcessStatus status = ProcessStatus.CREATED;
	private volatile Node currentNode;

	public WorkflowToken(WorkflowProcess process) {
		super(process);
	}

	public WorkflowProcess getProcessInstance() {
		return (WorkflowProcess) super.getProcessInstance();
	}

	public ProcessStatus getStatus() {
		return status;
	}

	public void setStatus(ProcessStatus status) {
		this.status = status;
	}

	/** The node the token stands in, or the one it is moving to while it takes a transition. */
	public Node getCurrentNode() {
		return getNode() != null ? getNode() : currentNode;
	}

	public void setCurrentNode(Node node) {
		this.currentNode = node;
	}

	public void suspend() {
		synchronized (this) {
			super.suspend();
			status = ProcessStatus.SUSPENDED;
		}
		DefaultMediator.getInstance().send(new WorkflowProcessEvent(WorkflowProcessEventType.PAUSED, this));
	}

	public void resume() {
		synchronized (this) {
			super.resume();
			status = ProcessStatus.RUNNING;
			notifyAll();
		}
		DefaultMediator.getInstance().send(new WorkflowProcessEvent(WorkflowProcessEventType.RESUMED, this));
	}

	/** Blocks the calling thread while the token is suspended. */
	public synchronized void awaitResume() throws InterruptedException {
		while (status == ProcessStatus.SUSPENDED) {
			wait();
		}
	}
}
