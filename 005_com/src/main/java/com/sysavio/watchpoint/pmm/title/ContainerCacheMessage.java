/*
 * Carries an integer operation code, a context id and a container on top of the message type that
 * DistributedTitleMessage keeps; the three values are plain mutable fields.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.IContainer;

public class ContainerCacheMessage extends DistributedTitleMessage
{
    int operation;

	long contextId;

	IContainer container;

	public ContainerCacheMessage(int messageType, int operation, long contextId, IContainer container)
	{
	    super(messageType);
	    // Stored as given without checks, so a null container stays null.
	    this.operation = operation;
        this.contextId = contextId;
        this.container = container;
    }

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public long getContextId() {
		return contextId;
	}

	public void setContextId(long contextId) {
		this.contextId = contextId;
	}

	public IContainer getContainer() {
		return container;
	}

	public void setContainer(IContainer container) {
		this.container = container;
	}

}
