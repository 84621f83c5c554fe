/*
 * Creates or refreshes copies of titles. copyTitle builds a new Title carrying the original's
 * partner and content class, while overwriteTitle reuses an existing copy. That copy must have
 * been made from the same original. Both go through the private copyTitle, which validates first,
 * copies status, location and times, and then either overwrites the copy's existing root asset or
 * has the service copy the original's asset. Service failures are rethrown as TitleCopyException
 * with context.
 */
package com.sysavio.watchpoint.pmm.title.copy;

import com.sysavio.metadatamanager.AssetCopyException;
import com.sysavio.metadatamanager.IAssetCopyService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.TitleCopyException;

class TitleCopier {

    private final IAssetCopyService assetCopyService;

    TitleCopier(IAssetCopyService assetCopyService) {
        this.assetCopyService = assetCopyService;
    }

    public Title copyTitle(Title original, boolean referenceOriginal) throws TitleCopyException {
        // A null copy makes the private method create a fresh Title.
        return copyTitle(original, null, referenceOriginal);
    }

    public void overwriteTitle(Title original, Title copy) throws TitleCopyException {
        if (copy == null) {
            throw new IllegalArgumentException("The copy title to overwrite cannot be null.");
        }
        // Overwriting always references the original, so the original must have an id and must not
        // itself be a copy.
        copyTitle(original, copy, true);
    }

    private Title copyTitle(final Title original, Title copy, boolean referenceOriginal) throws TitleCopyException {

        // Validation runs before any field is set, so a rejected call leaves an existing copy
        // unchanged.
        validateCopy(original, copy, referenceOriginal);

        if (copy == null) {
            copy = new Title();
            copy.setPartnerId(original.getPartnerId());
            copy.setContentClassId(original.getContentClassId());
        }

        if (referenceOriginal) {
            // Set the original id and version on the copy.
            copy.setOriginalId(original.getId());
            copy.setOriginalVersion(original.getAsset().getVersion());
        }

        copy.setStatus(original.getStatus());
        copy.setExternalLocation(original.getExternalLocation());
        copy.setLastModifiedTime(original.getLastModifiedTime());
        copy.setCreateDate(original.getCreateDate());

        // If the target copy asset already exists, overwrite it.  Otherwise create a new copy.
        if (copy.getAsset() != null) {
            // In the overwrite path the service receives only the copy's asset id, not the
            // original's asset.
            long copiedAssetId = copy.getAsset().getId();
            try {
                copy.setAsset(assetCopyService.overwriteAssetCopy(copiedAssetId));
            } catch (AssetCopyException e) {
                String msg = new StringBuilder("Failed to overwrite the root asset[").append(copiedAssetId)
                        .append("] when overwriting copied title[").append(copy.getId())
                        .append("], error: ").append(e.getLocalizedMessage()).toString();
                throw new TitleCopyException(msg, e);
            }
        } else {
            try {
                copy.setAsset(assetCopyService.copyAsset(original.getAsset(), referenceOriginal));
            } catch (AssetCopyException e) {
                String msg = new StringBuilder("Failed to copy the title root asset when creating title copy, error: ")
                        .append(e.getLocalizedMessage()).toString();
                throw new TitleCopyException(msg, e);
            }
        }

        return copy;
    }

    private void validateCopy(final Title original, final Title copy, boolean referenceOriginal) throws TitleCopyException {

        // Inactive titles are refused in every mode.
        if (original.getIsActive() == false) {
            throw new TitleCopyException(new StringBuilder("Failed to copy title[")
                    .append(original.getId())
                    .append("], cannot copy an inactive title.").toString());
        }
        // A copy of a copy may exist, but only when it does not reference its source.
        if (referenceOriginal && original.isCopy()) {
            String msg = new StringBuilder("The copied title cannot reference the original title[")
                    .append(original.getId())
                    .append("] since the original title is also a copy.").toString();
            throw new TitleCopyException(msg);
        }
        if (referenceOriginal && original.getId() == null) {
            String msg = new StringBuilder("The copied title cannot reference the original title since it does not have a valid identifier.").toString();
            throw new TitleCopyException(msg);
        }
        // When overwriting a copy, ensure that the original is correct.  Only allow overwriting a copy from its original.
        if (copy != null) {
            // A copy with no original id, or one pointing at another title, is refused; a copy
            // with originalId 5 can only be overwritten from title 5.
            Long copiedId = copy.getOriginalId();
            if (copiedId == null || !copiedId.equals(original.getId())) {
                String msg = new StringBuilder("Copied title[").append(copy.getId())
                    .append("] cannot be overwritten by title[").append(original.getId())
                    .append("] since it was not originally copied from this title.").toString();
                throw new TitleCopyException(msg);
            }
        }

    }

}
