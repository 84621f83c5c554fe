/*
 * Copies the resource stored under the General.AllocatedResourceVariable prefix plus the current
 * token id into metadataMapUser, for SetUser to read later. An unset source variable copies null.
 */
package com.sysavio.watchpoint.cms.action;

import com.sysavio.watchpoint.cms.util.TemplateProperties;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class GetUser
implements ActionHandler {
    private static final long serialVersionUID = 7471577048158647411L;
    private static final String ALLOCATED_RESOURCE_VARIABLE = "General.AllocatedResourceVariable";

    public void execute(ExecutionContext context)
    throws ActionException {
        String resourceVariableName = TemplateProperties.getString(ALLOCATED_RESOURCE_VARIABLE);
        resourceVariableName = resourceVariableName + context.getToken().getId();
        Object value = context.getVariable(resourceVariableName);
        context.setVariable("metadataMapUser", value);
    }
}
