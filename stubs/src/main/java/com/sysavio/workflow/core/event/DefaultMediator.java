package com.sysavio.workflow.core.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the workflow engine's event mediator: colleagues register, and every event sent is
 * handed to each of them in the sending thread, or, sent asynchronously, in one background thread in
 * the order sent.
 */
public class DefaultMediator implements IMediator {

	private static final DefaultMediator instance = new DefaultMediator();

	private final List<IColleague> colleagues = new CopyOnWriteArrayList<IColleague>();

	private final ExecutorService asyncSender = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "workflow-event-sender");
		thread.setDaemon(true);
		return thread;
	});

	public static DefaultMediator getInstance() {
		return instance;
	}

	public void register(IColleague colleague) {
		colleagues.add(colleague);
	}

	public void unregister(IColleague colleague) {
		colleagues.remove(colleague);
	}

	public void send(WorkflowEvent event) {
		for (IColleague colleague : colleagues) {
			colleague.receive(event);
		}
	}

	public void sendAsync(WorkflowEvent event) {
		asyncSender.execute(() -> send(event));
	}
}
