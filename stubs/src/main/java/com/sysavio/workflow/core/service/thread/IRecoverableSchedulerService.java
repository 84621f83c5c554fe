/* Stand-in for the workflow engine's service layer (outside product, not served): called members only. */
package com.sysavio.workflow.core.service.thread;

/** A scheduler that runs a failed task again when it failed with a recoverable error. */
public interface IRecoverableSchedulerService<T> extends ISchedulerService<T> {
	void addRecoverableError(Class<? extends Exception> errorClass);

	int getMaximumRetryAttempts();

	void setMaximumRetryAttempts(int maximumRetryAttempts);

	void addTaskCompletionListener(ITaskCompletionListener listener);

	void removeTaskCompletionListener(ITaskCompletionListener listener);
}
