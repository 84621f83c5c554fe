/* Stand-in for the workflow engine's service layer (outside product, not served): called members only. */
package com.sysavio.workflow.core.service.thread;

import java.io.Serializable;
import java.util.concurrent.Callable;

/**
 * A task a distributed scheduler runs on the cluster member chosen by its key: the member at that
 * address when the key is an InetSocketAddress, else the owner of the key's partition; a null key
 * runs it on every member.
 */
public interface DistributedCallable<T> extends Callable<T>, Serializable {
	Object getKey();
}
