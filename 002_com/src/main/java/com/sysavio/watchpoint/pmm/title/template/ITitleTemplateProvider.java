/*
 * Declares a service that lists template names for a given model type.
 */
package com.sysavio.watchpoint.pmm.title.template;

import com.sysavio.workflow.core.service.Service;

import java.util.List;

public interface ITitleTemplateProvider extends Service {
    List<String> getTemplateNamesByCategory(String modelType);
}
