/* Stand-in for the workflow engine's service layer (outside product, not served): called members only. */
package com.sysavio.workflow.core.service.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/** Told when a scheduled task has finished for good (after any recovery). */
public interface ITaskCompletionListener {
	void onTaskCompleted(Callable<?> callable, Future<?> future);
}
