/* Stand-in for the workflow engine API's process query (outside product): collects the query
 * parameters. */
package com.sysavio.workflow.api.model.process;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProcessQueryBuilder {

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    private ProcessQueryBuilder set(String name, Object value) {
        parameters.put(name, String.valueOf(value));
        return this;
    }

    public ProcessQueryBuilder providerId(String providerId) {
        return set("providerId", providerId);
    }

    public ProcessQueryBuilder titleId(String titleId) {
        return set("titleId", titleId);
    }

    public ProcessQueryBuilder status(ProcessStatus... statuses) {
        StringBuilder sb = new StringBuilder();
        for (ProcessStatus status : statuses) {
            sb.append(sb.length() == 0 ? "" : ",").append(status.name());
        }
        return set("status", sb);
    }

    public ProcessQueryBuilder sortBy(String sortBy) {
        return set("sortBy", sortBy);
    }

    public ProcessQueryBuilder start(int start) {
        return set("start", start);
    }

    public ProcessQueryBuilder count(int count) {
        return set("count", count);
    }

    public ProcessQueryBuilder detail(String detail) {
        return set("detail", detail);
    }
}
