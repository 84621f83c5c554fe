package com.sysavio.watchpoint.pmm.title.template;

import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

/**
 * Defines behavior that must be implemented by any workflow template provider to
 * expose its workflow templates to be used by the PMM application in case that 
 * ability to select a specific template is required by the user.  
 */
public interface ITitleTemplateProvider extends Service {

	/**
	 * Gets the collection of workflow templates that could be used by any workflow created
	 * for this specific title type. Each template makes a workflow unique.
	 */
	public Collection<WorkflowTemplate> getTemplates();
}
