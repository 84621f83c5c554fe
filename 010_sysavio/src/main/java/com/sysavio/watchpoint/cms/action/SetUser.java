/*
 * Copies metadataMapUser, as set by GetUser, into the per-token assigned-resource variable that
 * AssignResource also writes. That variable's name is the General.AssignResourceVariable prefix
 * plus the current token id.
 */
package com.sysavio.watchpoint.cms.action;

import com.sysavio.watchpoint.cms.util.TemplateProperties;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class SetUser
implements ActionHandler {
    private static final long serialVersionUID = -8283045339910414982L;
    private static final String ASSIGNED_RESOURCE_VARIABLE = "General.AssignResourceVariable";

    public void execute(ExecutionContext context)
    throws ActionException {
        Object value = context.getVariable("metadataMapUser");
        // A null or blank metadataMapUser leaves any existing assignment unchanged instead of
        // clearing it.
        if (value != null) {
            String resourceHost = value.toString();
            if (resourceHost.trim().length() == 0) {
                return;
            }
            String variableName = TemplateProperties.getString(ASSIGNED_RESOURCE_VARIABLE);
            variableName = variableName + context.getToken().getId();
            context.setVariable(variableName, resourceHost);
        }
    }
}
