package com.sysavio.watchpoint.pmm.title.copy;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.IAssetCopyService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.ITitlePersistenceService;
import com.sysavio.watchpoint.pmm.title.TitleCopyException;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ITitleCopyService implementation.
 * Responsible for creating and identifying title copies.
 */
public class TitleCopyService implements ITitleCopyService
{
    //Service properties.
    private static final String SERVICE_NAME = "Title Copy Service";
    
    //Service references.    
    private final IAssetCopyService assetCopyService;
    /**
     * These references stay null until start() runs; calling any title lookup method before then
     * throws a NullPointerException.
     */
    private ITitleManager titleManager;    
    /**
     * The Title persisence service will provide mapping between the original and copied
     * title, as well as a convenient way to identify copies.
     */
    private ITitlePersistenceService titlePersistenceService;
    
    public TitleCopyService(IAssetCopyService assetCopyService)
    {
        this.assetCopyService = assetCopyService;
    }
    
    /**
     * Creates a copy of the given title. The given title must be persisted
     * and must not be a copy itself. Creates a new title with a corresponding
     * root asset, and returns the copy that was created.
     * 
     * @param titleId  The id of the title to copy.
     * @param referenceOriginal  When true, the copied title's original id is set to the original title; the copy
     *                           will be identified as a copy and cannot be modified or forwarded.  If false, then
     *                           the identifiers are not linked; the copy will behave like a normal master title,
     *                           can be modified and forwarded, and cannot be overwritten by the original title.
     * @return The copied Title if successful.
     * @throws TitleCopyException If there is a problem making the copy.
     */
    @Transactional
    public Title createTitleCopy(long titleId, boolean referenceOriginal) throws TitleCopyException
    {
        // The title is loaded by id and then handed to the same path used when the caller already
        // holds the entity.
        Title title = titleManager.get(titleId);
        return createTitleCopy(title, referenceOriginal);
    }
    
    /**
     * Creates a copy of the given title. The given title must be persisted
     * and must not be a copy itself. Creates a new title with a corresponding
     * root asset, and returns the copy that was created.
     * 
     * @param title  The title to copy.
     * @param referenceOriginal  When true, the copied title's original id is set to the original title; the copy
     *                           will be identified as a copy and cannot be modified or forwarded.  If false, then
     *                           the identifiers are not linked; the copy will behave like a normal master title,
     *                           can be modified and forwarded, and cannot be overwritten by the original title.
     * @return The copied Title if successful.
     * @throws TitleCopyException If there is a problem making the copy.
     */
    public Title createTitleCopy(Title title, boolean referenceOriginal) throws TitleCopyException
    {
        // A new copier is built for each call; it holds only the shared asset copy service, so no
        // state carries over between calls.
        TitleCopier copier = new TitleCopier(assetCopyService);
        return copier.copyTitle(title, referenceOriginal);
    }
    
    /**
     * If the given title is a copy, overwrites the copy with the contents of the
     * original title. When a title is copied, it stores a reference to the
     * id of the original title. This method must refer to a copied title to work.
     * 
     * @param titleCopyId  The id of the copied title to overwrite.
     * @return The overwritten copy title.
     * @throws TitleCopyException  If the title to  be ovewritten is not a copy.
     */
    @Transactional
    public Title overwriteTitleCopy(long titleCopyId) throws TitleCopyException
    {
        Title copy = titleManager.get(titleCopyId);
        
        // A title that is not a copy has no original to copy from, so the request is rejected
        // before the original is looked up.
        if (!copy.isCopy())
        {
            String msg = "Title[" + titleCopyId + "] is not a copy and cannot be overwritten."; 
            throw new TitleCopyException(msg);
        }
        
        //Get the original title.
        Title original = titleManager.get(copy.getOriginalId());
        
        //Overwrite it.
        TitleCopier copier = new TitleCopier(assetCopyService);
        // The copier checks again that this original is really the one the copy came from, and
        // throws if it is not.
        copier.overwriteTitle(original, copy);
        // The same instance loaded above is returned, after it has been changed in place by the
        // copier.
        return copy;
    }
    
    /**
     * Returns all of the titles that have been copied from the title with the given title id.
     * This method looks for all titles referring to the title id as original.
     * 
     * @param titleId  The id of the title to query copies for.
     * @return  The copies of the given title, or an empty collection if no copies exist.
     */
    @Transactional
    public Collection<Title> getTitleCopies(long titleId)
    {
        //Map id to title list.
        Collection<Title> copyTitles = new ArrayList<>();
        Collection<Long> copyIDs = getTitleCopyIds(titleId);
        // getTitleCopyIds may return null when there are no copies; this check turns that case
        // into an empty list.
        if (copyIDs != null)
        {
            for(Long copyTitleID : copyIDs)
            {
                // Each copy is loaded one at a time, so a title with N copies causes N separate
                // lookups.
                copyTitles.add(titleManager.get(copyTitleID));
            }
        }
        return copyTitles;   
    }
    
    /**
     * Returns the id's of all copies of the title with the given Title id. Returns
     * null if the given title has no copies.
     */
    @Transactional
    public Collection<Long> getTitleCopyIds(long titleId)
    {
        // Unlike getTitleCopies, this passes through the persistence result unchanged, so callers
        // must handle null.
        return titlePersistenceService.getCopyIds(titleId);   
    }
    
    /**
     * Returns the original title for the an id if the title
     * is a copy, and null otherwise.
     * 
     * @param titleCopyId  The id of the title to check for original.
     * @return  The original title, or null if the title is not a copy.
     */
    @Override
    @Transactional
    public Title getOriginalTitle(long titleCopyId)
    {
        Long originalID = getOriginalTitleId(titleCopyId);
        // A null original id means the title is not a copy, and no lookup is made.
        return (originalID != null) ? titleManager.get(originalID) : null;
    }
    
    /**
     * Returns the id of the original title for a title copy. If the given
     * title is NOT a copy, this method returns null.
     * 
     * @param titleCopyId The id of the title to check for original.
     * @return The id of the original title, or null if the title is not a copy.
     */
    @Transactional
    public Long getOriginalTitleId(long titleCopyId)
    {
        return titlePersistenceService.getOriginalId(titleCopyId);
    }
    
    //Service methods.
    @Override
    public String getServiceName()
    {
        return SERVICE_NAME;
    }
    
    @Override
    public void start()
    {
        //Cache service references.
        titleManager = getService(ITitleManager.class);
        // Service references are fetched once here and cached; nothing in the shown code fetches
        // them again after the service starts.
        titlePersistenceService = getService(ITitlePersistenceService.class);
    }

    @Override
    public void stop()
    {
        //No cleanup necessary.
    }
    
    private <T extends Service> T getService(Class<T> serviceClass)
    {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        return registry.lookup(serviceClass);
    }
}
