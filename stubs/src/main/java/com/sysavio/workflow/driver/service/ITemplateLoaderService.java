package com.sysavio.workflow.driver.service;

import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.driver.DriverException;

import java.util.List;

/**
 * Stand-in for the workflow engine's template store.
 */
public interface ITemplateLoaderService {

	void update(WorkflowTemplate template) throws DriverException;

	WorkflowTemplate getTemplateByName(String name);

	List<WorkflowTemplate> getLatestTemplates();
}
