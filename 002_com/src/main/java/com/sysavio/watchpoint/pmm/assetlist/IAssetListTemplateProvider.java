/*
 * Declares a service that supplies a collection of workflow templates.
 */
package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

public interface IAssetListTemplateProvider extends Service {
    Collection<WorkflowTemplate> getTemplates();
}
