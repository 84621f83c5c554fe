/* Stand-in for the workflow engine's process search result (outside product): one workflow process
 * found by a search. Members are added as the callers need them. */
package com.sysavio.workflow.core;

import java.io.Serializable;

public class WFSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer processId;
    private String processDefinitionName;
    private WFToken token;
    private final java.util.List<WFVariable> variables = new java.util.ArrayList<WFVariable>();

    public void setProcessId(Integer processId) {
        this.processId = processId;
    }

    public void setProcessDefinitionName(String processDefinitionName) {
        this.processDefinitionName = processDefinitionName;
    }

    public void setToken(WFToken token) {
        this.token = token;
    }

    public void addVariable(WFVariable variable) {
        variables.add(variable);
    }
}
