/* Stand-in for one work order the scheduler creates: the title and its work-order parameters. */
package com.ericsson.cms.scheduler;

import java.util.Map;

public class ActionContext {

    private Long titleId;
    private Map<String, String> workOrderMappingParams;

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }

    public Map<String, String> getWorkOrderMappingParams() {
        return workOrderMappingParams;
    }

    public void setWorkOrderMappingParams(Map<String, String> workOrderMappingParams) {
        this.workOrderMappingParams = workOrderMappingParams;
    }
}
