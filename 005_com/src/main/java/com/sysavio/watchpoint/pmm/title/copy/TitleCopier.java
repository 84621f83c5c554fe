package com.sysavio.watchpoint.pmm.title.copy;

import com.sysavio.metadatamanager.AssetCopyException;
import com.sysavio.metadatamanager.IAssetCopyService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.TitleCopyException;

/**
 * Responsible for copying a specific title. For internal use by the title copy service.
 */
class TitleCopier
{
    //Service reference used to copy the title assets.
    private final IAssetCopyService assetCopyService;
    
    TitleCopier(IAssetCopyService assetCopyService)
    {
        this.assetCopyService = assetCopyService;
    }
    
    /**
     * Creates a copy of the given title. The given title must be persisted
     * and must not be a copy itself. Returns the copy that was created.
     * 
     * @param  title          The title to copy.
     * @param  referenceOriginal  If true, the copy will reference the original title.
     * @return The copied Title if successful.
     * @throws TitleCopyException    If the title copy failed.
     */
    public Title copyTitle(Title title, boolean referenceOriginal) throws TitleCopyException
    {
        return copyTitle(title, null, referenceOriginal);
    }
    
    /**
     * Overwrites the existing copy of the given title.
     * 
     * @param  title The source title that was copied.
     * @param  copy  The copy of the title to overwrite.
     * @throws  TitleCopyException   If the title cannot be copied or overwritten.
     * @throws  IllegalArgumentException  If the copy is null.
     */
    public void overwriteTitle(Title title, Title copy) throws TitleCopyException
    {
        // A null copy would make copyTitle create a new title instead of overwriting an existing
        // one, so it is rejected here.
        if (copy == null)
            throw new IllegalArgumentException("The copy title to overwrite cannot be null.");
        
        // Overwrites always keep the reference, so the copy stays linked to the same original.
        copyTitle(title, copy, true);
    }
    
    /**
     * Creates or overwrites a copy of the given Title.
     */
    private Title copyTitle(Title title, Title copy, boolean referenceOriginal) throws TitleCopyException
    {
        // Validation runs before anything is touched, so a rejected request leaves the copy
        // unchanged and creates no new title.
        validateCopy(title, copy, referenceOriginal);
        
        //Ensure the copy object exists.
        if (copy == null)
        {
            // A new copy takes the partner and content class of the source only when it is first
            // created; an overwrite keeps the values the copy already has.
            copy = new Title();
            copy.setPartnerId(title.getPartnerId());
            copy.setContentClassId(title.getContentClassId());   
        }
                
        //Copy the basic properties.
        if (referenceOriginal)
        {
            // The copy records both the source id and the source root asset version, so a later
            // overwrite can find its source and tell which version it came from.
            copy.setOriginalId(title.getId());
            copy.setOriginalVersion(title.getAsset().getVersion());
        }
        copy.setStatus(title.getStatus());
        copy.setExternalLocation(title.getExternalLocation());
        copy.setLastModifiedTime(title.getLastModifiedTime());
        copy.setCreateDate(title.getCreateDate());
        
        //Copy metadata in assets and files.
        if (copy.getAsset() != null)
        {
            // A copy that already has a root asset is treated as an overwrite: the asset service
            // rebuilds it from the asset id alone, and the source asset is not passed in.
            long copiedAssetId = copy.getAsset().getId();
            try
            {
                copy.setAsset(assetCopyService.overwriteAssetCopy(copiedAssetId));
            }
            catch(AssetCopyException e)
            {
                String msg = "Failed to overwrite the root asset[" + copiedAssetId + "] when overwriting copied title["
                           + copy.getId() + "], error: " + e.getLocalizedMessage();
                throw new TitleCopyException(msg, e);
            }
        }
        else
        {
            try
            {
                // With no root asset yet, a fresh asset copy is made from the source;
                // referenceOriginal is passed through so the asset link matches the title link.
                copy.setAsset(assetCopyService.copyAsset(title.getAsset(), referenceOriginal));
            }
            catch(AssetCopyException e)
            {
                String msg = "Failed to copy the title root asset when creating title copy, error: "
                           + e.getLocalizedMessage();
                throw new TitleCopyException(msg, e);
            }
        }
        
        return copy;
    }
    
    /**
     * Validates a title copy request.
     */
    private void validateCopy(Title original, Title copy, boolean referenceOriginal) 
                                         throws TitleCopyException
    {
        //Cannot copy an inactive title.
        if (!original.getIsActive())
        {
            // An inactive source is rejected for both new copies and overwrites.
            throw new TitleCopyException("Failed to copy title[" + original.getId() 
                                       + "], cannot copy an inactive title.");
        }
        
        //Cannot refer to copy as original, only other way around.
        if (referenceOriginal && original.isCopy())
        {
            // Copies can only point at a title that is not itself a copy, which keeps every chain
            // of copies one level deep.
            String msg = "The copied title cannot reference the original title[" + original.getId() +
                         "] since the original title is also a copy.";
            throw new TitleCopyException(msg);
        }
        
        //Cannot refer to an original with no ID.
        if (referenceOriginal && (original.getId() == null))
        {
            // A reference needs a persisted source; without an id the copy would have nothing to
            // point back to.
            String msg = "The copied title cannot reference the original title since it does not have"
                       + " a valid identifier.";
            throw new TitleCopyException(msg);
        }
        
        //If overwriting, ensure this is the original title.
        if (copy != null)
        {
            Long originalId = copy.getOriginalId();
            // An overwrite is allowed only from the exact title the copy names as its original; a
            // copy with a null original id can never be overwritten.
            if ((originalId == null) || (!originalId.equals(original.getId())))
            {
                String msg = "Copied title[" + copy.getId() + "] cannot be overwritten by title["
                           + original.getId() + "] since it was not originally copied from this title.";
                throw new TitleCopyException(msg);
            }
        }
    }
    
}
