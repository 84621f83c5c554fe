package com.sysavio.workflow.core.event;

/**
 * Stand-in for the workflow engine's event mediator type: what a colleague registers with.
 */
public interface IMediator {

	void register(IColleague colleague);
}
