/*
 * Returns those of the template loader service's latest workflow templates whose start task
 * variables include at least one of the given names, keeping the loader's order.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Finds the latest workflow templates that declare any of the given start task variables.
 */
public class TemplateProvider {

    /**
     * An empty name collection yields an empty result, since no variable can match.
     */
    public Collection<WorkflowTemplate> getTemplates(Collection<String> variablenames) {
        Collection<WorkflowTemplate> templates = new ArrayList<WorkflowTemplate>();

        ITemplateLoaderService templateloader = ServiceRegistry.getDefault()
                .lookup(ITemplateLoaderService.class);
        // Fails outright when no loader is registered.
        if (templateloader == null) {
            throw new RuntimeException("Don't know how to get templates");
        }

        for (WorkflowTemplate template : templateloader.getLatestTemplates()) {
            for (TaskVariable var : template.getStartTaskVariables()) {
                String name = var.getVariableName();
                if (variablenames.contains(name)) {
                    templates.add(template);
                    // Stops at the first match, so a template declaring both "a" and "b" with
                    // names {a, b} is added once, not twice.
                    break;
                }
            }
        }
        return templates;
    }

}
