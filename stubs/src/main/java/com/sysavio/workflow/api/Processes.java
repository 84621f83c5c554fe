/* Stand-in for the workflow engine API's process request (outside product): holds the query and
 * answers it with the processes the absent engine knows, that is none. */
package com.sysavio.workflow.api;

import com.sysavio.workflow.api.model.process.Process;
import com.sysavio.workflow.api.model.process.ProcessListResponse;
import com.sysavio.workflow.api.model.process.ProcessQueryBuilder;

import java.io.IOException;
import java.util.Collections;

public class Processes {

    private final ProcessQueryBuilder query = new ProcessQueryBuilder();

    public ProcessQueryBuilder query() {
        return query;
    }

    public ProcessListResponse execute() throws IOException {
        return new ProcessListResponse(Collections.<Process>emptyList());
    }
}
