/* Stand-in for the workflow engine API's template list answer (outside product). */
package com.sysavio.workflow.api.model.process;

import java.util.List;

public class TemplateListResponse {

    private final List<Template> items;

    public TemplateListResponse(List<Template> items) {
        this.items = items;
    }

    public List<Template> getItems() {
        return items;
    }
}
