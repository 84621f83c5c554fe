/*
 * Workflow event carrying one title, fixed at construction, with the sender passed as source.
 */
package com.sysavio.watchpoint.pmm.entities.event;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * Sent after a title has been saved.
 */
public class TitleUpdatedEvent extends WorkflowEvent {

    private final Title title;

    public TitleUpdatedEvent(Object source, Title title) {
        super(source);
        this.title = title;
    }
}
