/* Stand-in for the workflow engine's service layer (outside product, not served): called members only. */
package com.sysavio.workflow.core.service.thread;

import java.io.Serializable;
import java.util.concurrent.Callable;

/** A task a distributed scheduler runs on the local cluster member. */
public interface DistributedLocalCallable<T> extends Callable<T>, Serializable {
}
