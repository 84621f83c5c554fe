/* Stand-in for the workflow engine's service layer (outside product, not served): called members only. */
package com.sysavio.workflow.core.service.thread;

import com.sysavio.workflow.core.service.Service;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/** Runs tasks on the service's threads. */
public interface ISchedulerService<T> extends Service {
	Future<T> schedule(Callable<T> callable);

	/** Runs the task after initialDelay ms and then again every period ms until the scheduler stops. */
	Future<?> schedule(Runnable task, long initialDelay, long period);
}
