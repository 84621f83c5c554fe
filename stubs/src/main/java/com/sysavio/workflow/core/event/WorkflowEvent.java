package com.sysavio.workflow.core.event;

/**
 * Stand-in for the workflow engine's event base type, passed to every registered colleague.
 */
public abstract class WorkflowEvent {
}
