/* Stand-in for the workflow engine API's process list answer (outside product). */
package com.sysavio.workflow.api.model.process;

import java.util.List;

public class ProcessListResponse {

    private final List<Process> items;

    public ProcessListResponse(List<Process> items) {
        this.items = items;
    }

    public List<Process> getItems() {
        return items;
    }

    public int getTotal() {
        return items.size();
    }
}
