/*
 * Copies the per-token allocated resource into the process variable named by the variableName
 * field. The source is named by the General.AllocatedResourceVariable prefix plus the current
 * token id, so prefix A and token 5 copy the value of A5. A null or blank variableName throws
 * ActionException; an unset source copies null.
 */
package com.sysavio.watchpoint.cms.action;

import com.sysavio.watchpoint.cms.util.TemplateProperties;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class StoreAllocatedResource
implements ActionHandler {
    private static final long serialVersionUID = 7471577048158647411L;
    private static final String ALLOCATED_RESOURCE_VARIABLE = "General.AllocatedResourceVariable";
    private String variableName;

    public void execute(ExecutionContext context)
    throws ActionException {
        if (this.variableName != null && this.variableName.trim().length() != 0) {
            String resourceVariableName = TemplateProperties.getString(ALLOCATED_RESOURCE_VARIABLE);
            resourceVariableName = resourceVariableName + context.getToken().getId();
            Object value = context.getVariable(resourceVariableName);
            context.setVariable(this.variableName, value);
        } else {
            String msg = "The variable name for which to store the last allocated resource is no specified (blank / null).";
            throw new ActionException(msg);
        }
    }
}
