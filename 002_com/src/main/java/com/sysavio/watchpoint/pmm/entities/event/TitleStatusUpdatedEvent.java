/*
 * Workflow event carrying a title and its old and new status, all fixed at construction, with the
 * sender passed to the WorkflowEvent base as the source.
 */
package com.sysavio.watchpoint.pmm.entities.event;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * Sent after a saved title has changed its status.
 */
public class TitleStatusUpdatedEvent extends WorkflowEvent {

    private final Title title;
    private final TitleStatus oldStatus;
    private final TitleStatus newStatus;

    public TitleStatusUpdatedEvent(Object source, Title title, TitleStatus oldStatus, TitleStatus newStatus) {
        super(source);
        this.title = title;
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }
}
