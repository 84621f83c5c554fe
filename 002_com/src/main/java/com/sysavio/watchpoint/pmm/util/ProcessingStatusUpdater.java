/*
 * Saves a new processing status for a title through the ITitleManager found in the
 * ServiceRegistry, skipping the save when it would change nothing. Exceptions are logged instead
 * of thrown, so callers get no signal whether the status was written.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class ProcessingStatusUpdater {
	private static Logger logger = Logger.getLogger(ProcessingStatusUpdater.class);
	
	/**
	 * Returns without doing anything when no ITitleManager is registered, the status is null, or
	 * no title has titleId. Otherwise it loads the title and saves only when the title is not a
	 * copy and its current status differs by reference from the requested one, e.g. a title
	 * already in that status triggers no save. The save carries a freshly constructed
	 * TitleActionSource.
	 */
	public static void updateProcessingStatus(Long titleId, TitleProcessingStatus processingStatus) {
		try {
			ITitleManager titleManager = getTitleManager();
			if (titleManager == null || processingStatus == null) {
				return;
			}

			Title masterTitle = null;
			if (!titleManager.isExisting(titleId)) {
				return;
			}
			masterTitle = titleManager.get(titleId);

			// Only a title that is not a copy gets its processing status updated
			if (!masterTitle.isCopy() && masterTitle.getProcessingStatus() != processingStatus) {	
				titleManager.saveProcessingStatus(masterTitle.getId(),processingStatus,new TitleActionSource());
			}
		} catch (Exception ex) {
			logger.error("Failed to update Processing Status",ex);
		}
	}
	
	/**
	 * Looked up on every call rather than cached, so a manager registered later is still found.
	 */
	private static ITitleManager getTitleManager() {
		return ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}
	
	private static boolean isContentProcessingTemplate(String templateName)
	{
		boolean result = false;
		if (templateName != null && !templateName.isEmpty())
		{
			result = getContentProcessingTemplates().contains(templateName);
		}
		return result;
	}
	
	private static Set<String> getContentProcessingTemplates()
	{
		long t1 = System.currentTimeMillis();
		
		Set<String> result = new HashSet<String>();
		
		try {
			ITitleTemplateProvider service = ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);
			Set<String> contentProcessingTemplates = new HashSet<String>(service.getTemplateNamesByCategory("ContentProcessing"));
			contentProcessingTemplates.addAll(service.getTemplateNamesByCategory("LocalContentProcessing"));
			for (String templateName : contentProcessingTemplates) {
				result.add(templateName);
			}
		} catch (Exception ex) {
			logger.error("Failed to get Content Processing Templates",ex);
		}
		
		long t2 = System.currentTimeMillis();
		logger.debug("Time taken to getContentProcessingTemplates - time:"
				+ (t2 - t1) + " ms");
		return result;

	}
}
