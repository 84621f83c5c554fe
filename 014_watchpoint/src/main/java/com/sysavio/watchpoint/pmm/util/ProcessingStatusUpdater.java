/*
 * Sets a title's processing status through the title manager found in the service registry, and
 * collects template names from the content processing categories. updateProcessingStatus returns
 * quietly when the manager or status is null, when the title does not exist or when it is a copy.
 * It saves only when the stored status differs from the new one. Exceptions from the lookups and
 * the save are logged, not thrown, so callers get no failure signal.
 */
package com.sysavio.watchpoint.pmm.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class ProcessingStatusUpdater
{
    // log4j Logger
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(ProcessingStatusUpdater.class));
     
    public static void updateProcessingStatus(Long titleId, TitleProcessingStatus processingStatus)
    {
        try
        {
            ITitleManager titleManager = getTitleManager();
            if (titleManager == null || processingStatus == null)
            	return;
            Title masterTitle = null;
            
            // The existence check comes before get, so an unknown id ends the call without
            // fetching a title.
            if (!titleManager.isExisting(titleId))
            	return;
            
            masterTitle = titleManager.get(titleId);
            // Only non-copy titles get a new status; copy titles keep theirs.
            if (!masterTitle.isCopy())
            {
                // Skips the save when the title already holds this status, so no redundant status
                // change is recorded.
                if (masterTitle.getProcessingStatus() != processingStatus)
                {
                    //Dont update the same status again.
                    titleManager.saveProcessingStatus(masterTitle.getId(), processingStatus, new TitleActionSource());
                }
            }
        }
        catch (Exception ex)
        {
            logger.error("Failed to update Processing Status", ex);
        }
    }

    private static ITitleManager getTitleManager()
    {
        return ServiceRegistry.getDefault().lookup(ITitleManager.class);

    }
    
    /**
     * Null or empty names give false without any lookup; any other name fetches both template
     * categories again on every call.
     */
    private static boolean isContentProcessingTemplate(String templateName)
    {
    	boolean result = false;
    	
    	if(templateName != null && !templateName.isEmpty())
    	{
    		result = getContentProcessingTemplates().contains(templateName);
    	}
    	
    	return result;
    }
    
    /**
     * Returns the union of template names in the two categories, with duplicates collapsed by the
     * set. If the registry lookup or a category query throws, the error is logged and the set
     * comes back empty.
     */
    private static Set<String> getContentProcessingTemplates()
    {
    	long t1 = System.currentTimeMillis();
    	Set<String> result = new HashSet<String>();
    	
    	try
        {
        	ITitleTemplateProvider service = ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);
        	// Copying the first category's names into a new HashSet gives a mutable set that the
        	// second category can be added to.
        	Set<String> contentProcessingTemplates = new HashSet<String>(service.getTemplateNamesByCategory("ContentProcessing"));
        	contentProcessingTemplates.addAll(service.getTemplateNamesByCategory("LocalContentProcessing"));
			
        	for(String templateName : contentProcessingTemplates)
        	{
        		result.add(templateName);
        	}
		}
        catch(Exception ex)
        {
        	logger.error("Failed to get Content Processing Templates", ex);
        }
    	
    	long t2 = System.currentTimeMillis();
    	
    	logger.debug("Time taken to getContentProcessingTemplates - time:"+(t2-t1)+" ms");
    	
    	return result;
    }

}
