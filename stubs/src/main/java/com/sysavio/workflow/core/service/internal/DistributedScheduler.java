/* Stand-in for the workflow engine's service layer (outside product, not served): called members only. */
package com.sysavio.workflow.core.service.internal;

import com.sysavio.workflow.core.service.thread.Scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

/**
 * A scheduler whose tasks are made by {@link #newTaskFor}: subclasses make tasks that hand their
 * callable on to a cluster member; the local threads ({@link #getExecutor()}) run those tasks.
 */
public class DistributedScheduler<T> extends Scheduler<T> {

	public DistributedScheduler(String name) {
		this(name, 1);
	}

	public DistributedScheduler(String name, int size) {
		super(name, size, size);
	}

	@Override
	public Future<T> schedule(Callable<T> callable) {
		RunnableFuture<T> task = newTaskFor(callable);
		getExecutor().execute(task);
		return task;
	}

	protected RunnableFuture<T> newTaskFor(Callable<T> callable) {
		return new FutureTask<T>(callable);
	}
}
