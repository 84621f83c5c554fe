package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class representing a title in the WatchPoint Product Database
 *
 *
 */
public class Title implements Serializable
{
    private static final long serialVersionUID = -5335618502714977317L;

    private Long id;

    private Long contentClassId;

    private Long partnerId;

    private TitleStatus status;

    private TitleDistributionStatus distributionStatus;

    private Date distributionDate;

    private TitleProcessingStatus processingStatus;

    /** Stores source file location */
    private String externalLocation;

    /** metadata XML content */
    private String metadataContent;

    private Asset asset = null;

    private Long documentId = 0l;

    private Collection<IAssetList> titlelists;

    private Collection<ProgressItem> progressItems;

    /** Map of the asset version and status **/
    private Map<String, TitleStatus> assetVersionStatusMap;

    private Long originalId;

    private String originalVersion;

    private Date lastModifiedTime;

    private Date retirementDate;

    private Date createDate;

    private static final String FILE_LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
    private static final String FILE_CANNOT_BE_NULL = "file can't be null";


    /**
     * Create a new Title
     */
    public Title()
    {
        this.progressItems = new ArrayList<ProgressItem>();
        this.titlelists = new ArrayList<IAssetList>();
        this.status = TitleStatus.DRAFT;
        this.distributionStatus = TitleDistributionStatus.NONE;
        this.processingStatus = TitleProcessingStatus.NONE;
        this.assetVersionStatusMap = new HashMap<String, TitleStatus>();
        // 0 marks that no asset is attached yet, and getAsset() skips the lookup for it.
        this.documentId = 0l; // asset is not set
    }

    /**
     * Create a new Title. this is used by clone() method.
     */
    public Title(Title title)
    {
        // Shallow copy: collections, maps and the asset are shared with the source, so changing a
        // list or map through one title also changes it on the other.
        this.id = title.id;
        this.contentClassId = title.contentClassId;
        this.partnerId = title.partnerId;
        this.status = title.status;
        this.distributionStatus = title.distributionStatus;
        this.distributionDate = title.distributionDate;
        this.processingStatus = title.processingStatus;
        this.externalLocation = title.externalLocation;
        this.metadataContent = title.metadataContent;
        this.asset = title.asset;
        this.documentId = title.documentId;
        this.titlelists = title.titlelists;
        this.progressItems = title.progressItems;
        this.assetVersionStatusMap = title.assetVersionStatusMap;
        this.originalId = title.originalId;
        this.originalVersion = title.originalVersion;
        this.lastModifiedTime = title.lastModifiedTime;
        this.createDate = title.createDate;
        this.retirementDate = title.retirementDate;
    }

    /**
     * Create a new Title with specified id
     *
     * @param id the ID of the title
     */
    public Title(Long id)
    {
        this();
        this.id = id;
    }

    /**
     * Create a new Title with specified status.
     *
     * @param status the status of the title
     */
    public Title(TitleStatus status)
    {
        this();
        this.status = status;
    }

    /**
     * @return the id
     */
    public Long getId()
    {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * Get the ID of the document associated with the Title
     *
     * @return The document ID
     */
    public Long getDocumentId()
    {
        // The attached asset's ID takes precedence over the stored documentId.
        return this.asset != null ? this.asset.getId() : this.documentId;
    }

    /**
     * Set the Document ID associated with the Title
     *
     * @param documentId The ID of the associated document
     */
    public void setDocumentId(Long documentId)
    {
        // While an asset is set its ID is the document ID, so a separate value would contradict
        // getDocumentId().
        if (this.asset != null)
        {
            throw new IllegalStateException("Cannot set the title document ID when the root asset is set for the title.");
        }

        this.documentId = documentId;
    }

    public Long getContentClassId()
    {
        return contentClassId;
    }

    public void setContentClassId(Long contentClassId)
    {
        this.contentClassId = contentClassId;
    }

    /**
     * The ID of the partner that released the Asset to the Product Management Module.
     *
     * @return the partner ID
     */
    public Long getPartnerId()
    {
        return partnerId;
    }

    public void setPartnerId(Long partnerId)
    {
        this.partnerId = partnerId;
    }

    /**
     * The status of the Title in Product Management Module.
     *
     * @return the title status
     */
    public TitleStatus getStatus()
    {
        return status;
    }

    /**
     * Set the status of Title
     *
     * @param status Status of title
     */
    public void setStatus(TitleStatus status)
    {
        this.status = status;
    }

    /**
     * The distribution status of the Title; NONE if it has not been set.
     * @return the distribution status
     */
    public TitleDistributionStatus getDistributionStatus()
    {
        // Null is reported as NONE, because setDistributionStatus accepts null.
        if (distributionStatus == null)
            return TitleDistributionStatus.NONE;

        return distributionStatus;
    }

    public void setDistributionStatus(TitleDistributionStatus distributionStatus)
    {
        this.distributionStatus = distributionStatus;
    }


    /**
     *
     * @return the distribution date
     */
    public Date getDistributionDate()
    {
        return distributionDate;
    }

    /**
     *
     * @param distributionDate the distribution date to set
     */
    public void setDistributionDate(Date distributionDate)
    {
        this.distributionDate = distributionDate;
    }
    /**
     * The processing status of the Title.
     *
     * @return this title's process status
     */
    public TitleProcessingStatus getProcessingStatus()
    {
        return processingStatus;
    }

    public void setProcessingStatus(TitleProcessingStatus processingStatus)
    {
        this.processingStatus = processingStatus;
    }

    /**
     * Return the External Location used by Product Management Module.
     *
     * @return the external location
     */
    public String getExternalLocation()
    {
        return externalLocation;
    }

    public void setExternalLocation(String externalLocation)
    {
        this.externalLocation = externalLocation;
    }

    /**
     * Return the Asset's XML metadata.
     *
     * @return metadata XML content
     */
    public String getMetadataContent()
    {
        return metadataContent;
    }

    public void setMetadataContent(String metadataContent)
    {
        this.metadataContent = metadataContent;
    }

    /**
     * Load this asset through the title manager by the document ID
     *
     * @return The loaded asset
     */
    public Asset getAsset()
    {
        // Loads lazily and at most once per instance. Both null and 0 mean no document is
        // attached, and then no lookup happens.
        if (this.asset == null && this.documentId != null && this.documentId != 0)
        {
            ITitleManager titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
            this.asset = titleManager.getAsset(this.documentId);
        }

        return this.asset;
    }

    /**
     * Set the asset of this title
     *
     * @param asset This title's asset
     */
    public void setAsset(Asset asset)
    {
        this.asset = asset;
        // Keeps documentId in step with the asset. Clearing the asset leaves documentId null, not
        // 0, and getAsset() treats both as no document.
        this.documentId = this.asset != null ? this.asset.getId() : null;
    }

    /**
     * Get the version of the asset object
     *
     * @return The version number of this title's asset object
     */
    public String getVersion()
    {
        return getAsset() != null ? getAsset().getVersion() : null;
    }

    /**
     * Whether this Title's asset is in an active state
     *
     * @return True if the title's asset is active, false if it is not
     */
    public Boolean getIsActive()
    {
        // Throws NullPointerException when the title has no asset. setIsActive does the same.
        return getAsset().isActive();
    }

    /**
     * Set the active state
     *
     * @param isActive the isActive to set
     */
    public void setIsActive(Boolean isActive)
    {
        getAsset().setState(isActive);
    }

    /**
     * Get the title lists that this title is added to
     *
     * @return This title's lists
     */
    public Collection<IAssetList> getTitlelists()
    {
        return titlelists;
    }

    /**
     * Return the Collection of active ProgressItems
     *
     * @return the processItems (only returns those marked as ACTIVE)
     */
    public Collection<ProgressItem> getProgressItems()
    {
        // Returns a new list, so adding to or removing from the result does not change this title.
        Collection<ProgressItem> activeProgressItems = new ArrayList<ProgressItem>(this.progressItems.size());
        for (ProgressItem progress : this.progressItems)
        {
            if (progress.getIsActive())
            {
                activeProgressItems.add(progress);
            }
        }
        return activeProgressItems;
    }

    /**
     * Return the complete Collection of ProgressItems, both active and inactive
     *
     * @return the processItems
     */
    public Collection<ProgressItem> getAllProgressItems()
    {
        return new ArrayList<ProgressItem>(this.progressItems);
    }

    /**
     * Set the progress items
     *
     * @param items The items to set as the progress items
     */
    public void setProgressItems(Collection<ProgressItem> items)
    {
        this.progressItems = items;
    }

    /**
     * The Map of Asset version and its status.
     *
     * @return the assetVersionStatusMap
     */
    public Map<String, TitleStatus> getAssetStatusMap()
    {
        return assetVersionStatusMap;
    }

    /**
     * Set the asset status map
     *
     * @param assetStatusMap The asset status map to set
     */
    public void setAssetStatusMap(Map<String, TitleStatus> assetStatusMap)
    {
        this.assetVersionStatusMap = assetStatusMap;
    }

    /**
     * Return the status of the specific version of asset, of this title.
     *
     * @param version the version number.
     * @return the title status of the specific version
     */
    public TitleStatus getStatus(String version)
    {
        // Returns null for a version that is not in the map.
        return assetVersionStatusMap.get(version);
    }

    /**
     * If this title is copied from other title, this field stores the original title id. Return null if not copied.
     *
     * @return the id of the title this title is copied from
     */
    public Long getOriginalId()
    {
        return originalId;
    }

    /**
     * Set the original id
     *
     * @param originalId The id to set as the original id
     */
    public void setOriginalId(Long originalId)
    {
        this.originalId = originalId;
    }

    /**
     * If this title is copied from other title, return the version number of the original title.
     *
     * @return the version number of the original title from which this title is cloned from
     */
    public String getOriginalVersion()
    {
        return originalVersion;
    }

    /**
     * Set the original version
     *
     * @param originalVersion The version to set as the original version
     */
    public void setOriginalVersion(String originalVersion)
    {
        this.originalVersion = originalVersion;
    }

    /**
     * Return TRUE if the title is copied, otherwise FALSE.
     *
     * @return True if this title is copied from another title
     */
     public boolean isCopy()
    {
        return getOriginalId() != null;
    }

    /**
     * Get the date of the last modification
     *
     * @return The last modification date
     */
    public Date getLastModifiedTime()
    {
        return lastModifiedTime;
    }

    /**
     * Set the last modified time
     *
     * @param lastModifiedTime The last modified time
     */
    public void setLastModifiedTime(Date lastModifiedTime)
    {
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * Get the date when this title was retired
     *
     * @return The retirement date of this title
     */
    public Date getRetirementDate()
    {
        return retirementDate;
    }

    /**
     * Set the retirement date
     *
     * @param retirementDate The retirement date to set
     */
    public void setRetirementDate(Date retirementDate)
    {
        this.retirementDate = retirementDate;
    }

    /**
     * Return the date when this object was created
     *
     * @return The created date of this object
     */
    public Date getCreateDate()
    {
        return createDate;
    }

    /**
     * Set the time that this object was created
     *
     * @param createDate The created date
     */
    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    /**
     * Whether this title has been retired
     *
     * @return True if this title has been retired, false if it has not
     */
    public boolean hasBeenRetired()
    {
        return retirementDate != null;
    }

    /**
     * Triggers a lazy asset load; the asset id shows as null when the title has no asset.
     */
    @Override
    public String toString()
    {
        // ID first
        Asset rootAsset = this.getAsset();
        String desc = "[" + this.id + " | " + (rootAsset != null ? rootAsset.getId() : null) + "] ";

        // Copied?
        if (isCopy())
            desc += "copied from [" + getOriginalId() + " v" + getOriginalVersion() + "] ";

        // Status last
        desc +=  this.status;

        return desc;
    }

    /**
     * Titles without an ID hash by identity and titles with an ID hash by ID, which keeps this
     * consistent with equals. Assigning an ID after a title is put in a hash set changes its hash.
     */
    @Override
    public int hashCode()
    {
        // If no ID, then just check object identity
        if (this.id == null)
            return super.hashCode();

        // If ID is set, base it on that
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        // make sure obj is of the correct type
        if(!(obj instanceof Title))
            return false;

        Title other = (Title) obj;
        // Two distinct titles are equal only when both have the same non-null ID. Without IDs,
        // only the same instance is equal.
        if (this.id != null && this.id.equals(other.getId()))
            return true;

        return false;
    }

    /**
     * Get all the assets in this Title's asset tree.
     *
     * @param includeFiles Whether to include file assets
     * @return All the assets in the title's asset tree
     */
    public Collection<Asset> getAllAssets(boolean includeFiles)
    {
        Asset rootAsset = this.getAsset();

        if (rootAsset != null)
        {
            return rootAsset.getAllAssets(includeFiles);
        }
        else
        {
            return new ArrayList<Asset>();
        }
    }

    /**
     * Get the asset whose ID matches 'assetId' from within this Title's asset tree
     *
     * @param assetId The asset ID to search on
     * @return The Asset matching that ID or null if it was not found
     */
    public Asset getAsset(long assetId)
    {
        for (Asset a : getAssetsInBreadthFirstOrder())
        {
            // The ID is unboxed here, so an asset with a null ID throws NullPointerException.
            if (a.getId() == assetId)
                return a;
        }

        return null;
    }

    /**
     * Remove the provided asset from this Title's asset tree
     *
     * @param assetToRemove The asset to removed from this title's asset tree
     */
    public void removeAsset(Asset assetToRemove)
    {
        Asset rootAsset = this.getAsset();

        // Throws NullPointerException if assetToRemove is null.
        if (assetToRemove.equals(rootAsset))
        {
            throw new IllegalArgumentException("Cannot remove the root asset from the title.");
        }
        else if (rootAsset != null)
        {
            rootAsset.removeAsset(assetToRemove);
        }
    }

    /**
     * <p>
     * Returns a {@link List<Asset>} containing all assets present in the entity's asset tree with the provided
     * asset type. The returned list is an empty one, never null.
     * Only assets whose type equals assetType will be in the list.
     * </p>
     * <p>
     * If not assets have assetType as asset type or the asset tree is empty then the returned list is empty.
     * For a note on the entity's asset tree see {@link #getAsset()}.
     * </p>
     *
     * @param assetType {@link Asset#getAssetType()} of the asset you want to retrieve.
     * @return a {@link List<Asset>} with the type which assets type equals "type"
     * @throws IllegalArgumentException if assetType is null.
     */
    public List<Asset> getAssets(String assetType)
    {
        List<Asset> result = new ArrayList<Asset>();
        if (assetType == null)
        {
            throw new IllegalArgumentException("assetType can't be null");
        }
        for (Asset asset : getAssetsInBreadthFirstOrder())
        {
            // Null assets and assets whose type is null never match.
            if (asset != null && assetType.equals(asset.getAssetType()))
            {
                result.add(asset);
            }
        }
        return result;
    }
    //
    // File Support
    //

    /**
     * <p>
     * Returns the first ascendant of the provided file in the entity's Asset tree that is not a file.
     * For a note on the Entity's asset tree see {@link #getAsset()}.
     * </p>
     * <p>
     * If such ascendant is not found then the method returns null.
     * </p>
     *
     * @param file
     * @return the first ascendant of the file that is not a file, or null if there is none.
     * @throws IllegalArgumentException if the provided file is not found on the Asset tree of the entity
     * or the file is null.
     */
    public Asset getAssetContainingFile(File file)
    {
        if (file == null)
        {
            throw new IllegalArgumentException();
        }

        return findFirstNotFileAscendant(file);
    }

    /**
     * Finds the first <strong>not</strong> {@link File} asset that is an ascendant of 'file' on the
     * asset tree.
     *
     * The tree is walked with a stack of assets and a parallel stack holding, for each asset,
     * the nearest ascendant of it that is not a file.
     *
     * @param file not null.
     * @return the first as described in the method description; null if there is no such asset.
     * @throws IllegalArgumentException if the provided file is not found on the Asset tree of the entity
     * or the file is null.
     */
    private Asset findFirstNotFileAscendant(File file)
    {
        if (file == null)
        {
            throw new IllegalArgumentException(FILE_CANNOT_BE_NULL);
        }
        LinkedList<Asset> assetStack = new LinkedList<Asset>();
        assetStack.add(getAsset());
        LinkedList<Asset> firstNotFileAscendantStack = new LinkedList<Asset>();
        // The root has no ascendant, so null is pushed. A file that is the root asset therefore
        // yields null instead of an exception.
        firstNotFileAscendantStack.add(null);

        while (!assetStack.isEmpty())
        {
            // Both stacks are popped together, so the ascendant popped here always belongs to the
            // asset popped with it. Pushes to the two stacks must stay paired one for one.
            Asset asset = assetStack.removeLast();
            Asset firstNotFileAscendant = firstNotFileAscendantStack.removeLast();

            // Matches by identity, or by ID when the file already has a positive ID, so an unsaved
            // file (ID 0 or less) is found only as the same object. A null root asset from
            // getAsset() makes this line throw, because asset is dereferenced.
            if ((asset == file || (file.getId() > 0 && file.getId() == asset.getId())))
            {
                return firstNotFileAscendant;
            }

            Asset firstNotFileAscendantOfChildren;
            if (!assetIsAFile(asset))
            {
                // A non-file asset becomes the nearest non-file ascendant for its children. Below
                // a file the inherited value is passed on, so a file nested under a file still
                // maps to the closest non-file asset above both.
                firstNotFileAscendantOfChildren = asset;
            }
            else
            {
                firstNotFileAscendantOfChildren = firstNotFileAscendant;
            }

            // add all the immediate children of the current node to the stacks if they are not already on it.
            for (Asset child : asset.getImmediateChildren())
            {
                // Skips a child that is already waiting on the stack, so a child reachable from
                // two parents is not queued twice. A child that has already been visited and
                // popped can still be pushed again.
                if (!assetStack.contains(child))
                {
                    assetStack.add(child);
                    firstNotFileAscendantStack.add(firstNotFileAscendantOfChildren);
                }
            }
        }
        // Reaching here means the whole tree was searched without meeting the file, so the caller
        // asked about a file outside this title.
        throw new IllegalArgumentException("file not found on asset tree");
    }

    private boolean assetIsAFile(Asset asset)
    {
        return asset instanceof File;
    }

    /**
     * <p>
     * Adds the provided file to the entity's asset tree as a direct child of the parentAsset. If the file to add
     * has a lookup key equal to null then it won't compete for the key with other files having a key.
     * </p>
     * <p>
     * If there are clashing lookup keys on the direct descendant files of the parent asset (or, if the parent is a
     * file, of its first ascendant that is not a file) then the existing file that has the key will have the key
     * cleared (that is will be set to an empty string). If the added file is original then the existing files
     * that are original will have their file type set to HISTORICAL.
     * </p>
     *
     * @param parentAsset to which the file should be added as a direct child. Not null.
     * @param file
     * @throws IllegalArgumentException if the provided file is null or parentAsset is null.
     */
    public void addFile(Asset parentAsset, File file)
    {
        if (parentAsset == null)
        {
            throw new IllegalArgumentException("parentAsset can't be null");
        }
        if (file == null)
        {
            throw new IllegalArgumentException(FILE_CANNOT_BE_NULL);
        }
        // The sibling files are collected before the new file is attached. Because of this order,
        // the key clearing and HISTORICAL demotion below never touch the file being added.
        List<File> files = getFilesInSiblingSubtreesOfFiles(parentAsset);
        // A null key clears nothing. Any sibling holding the same key has it set to an empty
        // string, so at most one file under that parent keeps a given non-empty key.
        removeClashingLookupKeys(getLookupKey(file), files);
        if (file.isOriginal())
        {
            // When the new file is original, every existing original sibling becomes HISTORICAL,
            // leaving the added file as the only original.
            changeFileTypeToHistoricalIfOriginal(files);
        }
        parentAsset.addChild(file);
    }

    private void changeFileTypeToHistoricalIfOriginal(List<File> files)
    {
        for (File file : files)
        {
            if (file.isOriginal())
            {
                file.setFileType(FileType.HISTORICAL);
            }
        }
    }

    private String getLookupKey(File file)
    {
        if (file == null)
        {
            return null;
        }
        Field lookupKeyField = file.getFirstField(FILE_LOOKUP_KEY_XPATH);
        if (lookupKeyField == null)
        {
            return null;
        }
        return lookupKeyField.getValue();
    }

    private void setLookupKey(File file, String lookupKey)
    {
        Field field = file.getFirstField(FILE_LOOKUP_KEY_XPATH);
        if (field == null)
        {
            // A file with no lookup key field gets one created, so setting a key always leaves the
            // field present, even when the value is empty.
            file.addField(new Field(FILE_LOOKUP_KEY_XPATH,lookupKey));
        }
        else
        {
            field.setValue(lookupKey);
        }
    }

    private void removeClashingLookupKeys(String lookupKey, List<File> files)
    {
        if (lookupKey == null)
        {
            return;
        }
        for (File file : files)
        {
            // Comparing from the non-null key means files without a key never match.
            if (lookupKey.equals(getLookupKey(file)))
            {
                setLookupKey(file, "");
            }
        }
    }

    private List<File> getFilesInSiblingSubtreesOfFiles(Asset asset)
    {
        final Asset parentOfSubtrees;
        if (assetIsAFile(asset))
        {
            // For a file parent, siblings are taken from its nearest non-file ascendant. This
            // throws if the file is not in the tree. If the file is the root asset, the result is
            // null and the next line fails.
            parentOfSubtrees = getAssetContainingFile((File) asset);
        }
        else
        {
            parentOfSubtrees = asset;
        }
        return parentOfSubtrees.getDirectDescendantFiles();
    }

    /**
     * Get the provided asset and all the assets below it in the tree in BREADTH-FIRST order.
     *
     * @param asset The asset to search below
     * @return The asset followed by the assets below it
     */
    private List<Asset> getAssetsInBreadthFirstOrder(Asset asset)
    {
        List<Asset> result = new ArrayList<Asset>();
        result.add(asset);

        int currentIndex = 0;
        while (currentIndex < result.size())
        {
            // The result list also serves as the queue: the index walks forward while children are
            // appended, which gives breadth-first order without a separate queue.
            Asset currentAsset = result.get(currentIndex++);
            for (Asset childAsset : currentAsset.getImmediateChildren())
            {
                // Each asset is added once even when it is reachable through several parents,
                // which also keeps a cycle in the tree from looping forever. The contains check
                // scans the list, so the cost grows quadratically with tree size.
                if (!result.contains(childAsset))
                {
                    result.add(childAsset);
                }
            }
        }

        return result;
    }

    /**
     * Returns a amorphous list of all files in the entity's asset tree. The returned
     * list is an empty one, never null. No order is guaranteed.
     * For a note on the entity's asset tree see {@link #getAsset()}.
     *
     * @return a amorphous list of all files in the entity's asset tree
     */
    public List<File> getAllFiles()
    {
        List<File> result = new ArrayList<File>();
        for (Asset a : getAssetsInBreadthFirstOrder())
        {
            if (assetIsAFile(a))
            {
                result.add((File) a);
            }
        }
        return result;
    }

    public File getFile(final Long fileAssetId)
    {
        if (fileAssetId == null)
        {
            return null;
        }
        for (File f : getAllFiles())
        {
            // Compares with equals because the IDs are Long objects, where == would compare
            // references.
            if (f != null && fileAssetId.equals(f.getId()))
            {
                return f;
            }
        }
        return null;
    }

    /**
     * <p>
     * Updates the lookup key on an existing file in the entity's asset tree.
     * </p>
     * <p>
     * If there are clashing keys on the direct descendant files of the file's first ascendant that is not a
     * file, then the existing file that has the key will have the key cleared (that is will be set to an
     * empty string).
     * </p>
     * <p>
     * For a similar behavior check the Javadoc of {@link #addFile(Asset, File)}.
     * </p>
     * <p>
     * file can't be null.
     * </p>
     *
     * @param file not null
     * @param lookupKey
     * @throws IllegalArgumentException if the provided file is not found on the Asset tree of the entity
     * or the file is null.
     */
    public void updateFileLookupKey(final File file, String lookupKey)
    {
        if (file == null)
        {
            throw new IllegalArgumentException(FILE_CANNOT_BE_NULL);
        }
        // Gathers the siblings before the new key is written. The file itself is among them, so an
        // equal old key on it is cleared first and then overwritten on the next line.
        List<File> files = getFilesInSiblingSubtreesOfFiles(file);
        removeClashingLookupKeys(lookupKey, files);
        setLookupKey(file, lookupKey);
    }

    /**
     * Get the root and all assets of the tree below it in BREADTH-FIRST order.
     *
     * @return All assets in the tree, or an empty list if there is no root asset
     */
    private List<Asset> getAssetsInBreadthFirstOrder()
    {
        Asset rootAsset = this.getAsset();

        if (rootAsset != null)
        {
            return getAssetsInBreadthFirstOrder(rootAsset);
        }
        else
        {
            return new ArrayList<Asset>();
        }
    }

    /*
     * Clones this object and sets the new asset to clone of the asset
     */
    @Override
    public Title clone()
    {
    	Title t = new Title(this);
    	// Replaces the shared asset with a field clone so the two titles' asset trees are
    	// separate. This throws if there is no asset.
    	t.asset = getAsset().fieldsClone();
    	return t;
    }

}
