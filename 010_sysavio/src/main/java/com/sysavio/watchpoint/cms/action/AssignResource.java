/*
 * Picks a resource host, either from the process variable named by assignedResourceVariable or
 * from the literal assignedResource. It stores that host under a per-token variable whose name
 * prefix comes from TemplateProperties. A non-blank variable name takes precedence even when that
 * variable is unset.
 */
package com.sysavio.watchpoint.cms.action;

import com.sysavio.watchpoint.cms.util.TemplateProperties;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class AssignResource
implements ActionHandler {
    private static final long serialVersionUID = -8283045339910414982L;
    private static final String ASSIGNED_RESOURCE_VARIABLE = "General.AssignResourceVariable";
    private String assignedResource = null;
    private String assignedResourceVariable = null;

    public void execute(ExecutionContext context)
    throws ActionException {
        String resourceHost = null;
        boolean fromVariable = true;
        // A missing or blank host from either source throws ActionException, and fromVariable
        // decides which source the message names.
        if (this.assignedResourceVariable != null && this.assignedResourceVariable.trim().length() > 0) {
            Object value = context.getVariable(this.assignedResourceVariable);
            if (value != null) {
                resourceHost = value.toString();
            }
        } else {
            resourceHost = this.assignedResource;
            fromVariable = false;
        }
        if (resourceHost == null || resourceHost.trim().length() == 0) {
            String msg = "Failed to set the resource to assign, no value specified for ";
            msg = msg + (fromVariable ? "variable: " + this.assignedResourceVariable : "action property: assignedResource");
            throw new ActionException(msg);
        }
        // With a prefix P and token id 12 the value lands in P12; SetUser writes the same key.
        String variableName = TemplateProperties.getString(ASSIGNED_RESOURCE_VARIABLE);
        variableName = variableName + context.getToken().getId();
        context.setVariable(variableName, resourceHost);
    }
}
