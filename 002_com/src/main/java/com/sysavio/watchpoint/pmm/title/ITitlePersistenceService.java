/*
 * Declares a service contract for saving, loading, deleting and detaching Title entities by a
 * serializable key, along with lookups of copy ids, an original id and the title id linked to an
 * asset.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;
import java.util.Collection;

public interface ITitlePersistenceService extends Service {
    
    void save(final Title title) throws TitlePersistenceException;
    Title get(final Serializable titleKey) throws TitlePersistenceException;
    Title getTitleForUpdate(final Serializable titleId) throws TitlePersistenceException;
    Title get(final Serializable titleKey, final String state) throws TitlePersistenceException;
    Title getWithHistory(final Serializable titleKey) throws TitlePersistenceException;
    boolean delete(final Serializable titleKey) throws TitlePersistenceException;
    /**
     * From here to the end, no method declares TitlePersistenceException, unlike the save, get and
     * delete methods above.
     */
    void detach(Title title);
    boolean isActiveTitle(Serializable titleKey);
    Collection<Long> getCopyIds(final Serializable titleKey);
    Long getOriginalId(final Serializable titleKey);
    
    /**
     * 
     * @param assetId
     * @return titleId
     */
    Long getIdByAssetId(long assetId);
}
