/* Stand-in for the workflow engine API's template request (outside product): holds the query and
 * answers it with the templates the absent engine knows, that is none. */
package com.sysavio.workflow.api;

import com.sysavio.workflow.api.model.process.Template;
import com.sysavio.workflow.api.model.process.TemplateListResponse;
import com.sysavio.workflow.api.model.process.TemplateQueryBuilder;

import java.io.IOException;
import java.util.Collections;

public class Templates {

    private final TemplateQueryBuilder query = new TemplateQueryBuilder();

    public TemplateQueryBuilder query() {
        return query;
    }

    public TemplateListResponse execute() throws IOException {
        return new TemplateListResponse(Collections.<Template>emptyList());
    }
}
