/* Stand-in for the workflow engine API's template query (outside product): collects the query
 * parameters. */
package com.sysavio.workflow.api.model.process;

import java.util.LinkedHashMap;
import java.util.Map;

public class TemplateQueryBuilder {

    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    public TemplateQueryBuilder category(String category) {
        parameters.put("category", category);
        return this;
    }

    public TemplateQueryBuilder count(int count) {
        parameters.put("count", String.valueOf(count));
        return this;
    }
}
