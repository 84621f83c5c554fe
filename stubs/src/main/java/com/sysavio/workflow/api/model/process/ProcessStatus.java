/* Stand-in for the workflow engine API's process states (outside product). */
package com.sysavio.workflow.api.model.process;

public enum ProcessStatus {
    CREATED,
    QUEUED,
    RUNNING,
    BUSY,
    BRANCHED,
    PAUSED,
    ERROR,
    CANCELLED,
    COMPLETED,
    ARCHIVED
}
