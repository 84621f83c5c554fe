/*
 * Declares the title writes made from the user interface. Every method can throw
 * TitleValidationException and takes the caller's source component, entity and id. The draft
 * variants return the Title rather than a SaveResult, and the batch update returns nothing.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * "PMM UI Service": creates and updates titles from the user interface.
 */
public interface IPMMUIService extends Service {

    SaveResult createTitle(Title title, String sourceComponentName, String sourceEntityName, String sourceId,
            String meRequestKey) throws TitleValidationException;

    /**
     * Besides the title, it takes a request key, an action and the asset ids joined in one string.
     */
    SaveResult updateTitleMetadata(Title title, Long requestKey, String action, String listOfAssetIds,
            String sourceComponentName, String sourceEntityName, String sourceId, String meRequestKey)
            throws TitleValidationException;

    Title createTitleAsDraft(Title title, String sourceComponentName, String sourceEntityName, String sourceId)
            throws TitleValidationException;

    /**
     * Takes one Title of updates together with a list of title ids, not one title per id.
     */
    void batchUpdateTitleMetadata(Title updates, List<Long> titleIds, boolean currentState,
            String sourceComponentName, String sourceEntityName, String sourceId) throws TitleValidationException;

    Title updateTitleMetadataAsDraft(Title title, String sourceComponentName, String sourceEntityName,
            String sourceId) throws TitleValidationException;
}
