package com.sysavio.watchpoint.pmm.entities;

import com.sysavio.metadatamanager.model.Asset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The instances of Title represent operational units
 * in PMM system. It contains a root Asset, the progress items
 * and the status of the Title.
 */
public class Title {
    private Long id;
    private TitleStatus status;
    private String externalLocation;
    private String metadataContent;
    private Asset asset;
    private Collection<IAssetList> titlelists;
    private Collection<ProgressItem> progressItems;
    private Map<String, TitleStatus> assetVersionStatusMap;
    private Long originalId;
    private String originalVersion;
    private Date lastModifiedTime;

    /**
     * Constructor.
     */
    public Title() {
        // Every collection starts empty rather than null, and status starts as DRAFT. Code that
        // iterates or adds without null checks relies on this.
        progressItems = new ArrayList<ProgressItem>();
        titlelists = new ArrayList<IAssetList>();
        status = TitleStatus.DRAFT;
        assetVersionStatusMap = new HashMap<String, TitleStatus>();
    }

    /**
     * Create a shallow copy of an existing Title. The collections and the asset are shared
     * with the source object.
     * 
     * @param title Title to copy.
     */
    public Title(Title title) {
        // The copy shares its collections and root asset with the source. Adding a progress item
        // or changing the status map through one Title changes the other.
        this.id = title.id;
        this.status = title.status;
        this.externalLocation = title.externalLocation;
        this.metadataContent = title.metadataContent;
        this.asset = title.asset;
        this.titlelists = title.titlelists;
        this.progressItems = title.progressItems;
        this.assetVersionStatusMap = title.assetVersionStatusMap;
        this.originalId = title.originalId;
        this.originalVersion = title.originalVersion;
        this.lastModifiedTime = title.lastModifiedTime;
    }
    
    public Title(Long id) {
        // The call to this() must stay so the collections are created before the id is set.
        this();
        this.id = id;
    }
    
    public Title(TitleStatus status) {
        // The DRAFT default from this() is overwritten here, so a null status is kept as given.
        this();
        this.status = status;
    }
    
    public Long getId() {
        return id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The active state lives on the root asset, so a root asset must be set before this is called.
     */
    public Boolean getIsActive() {
        return getAsset().isActive();
    }
    
    public void setIsActive(Boolean isActive) {
        getAsset().setState(isActive);
    }
    
    /**
     * @return the asset
     */
    public Asset getAsset() {
        return asset;
    }

    /**
     * @param asset the asset to set
     */
    public void setAsset(Asset asset) {
        this.asset = asset;
    }
    
    /**
     * @return the externalLocation
     */
    public String getExternalLocation() {
        return externalLocation;
    }

    /**
     * @param externalLocation the externalLocation to set
     */
    public void setExternalLocation(String externalLocation) {
        this.externalLocation = externalLocation;
    }

    /**
     * @return the metadataContent
     */
    public String getMetadataContent() {
        return metadataContent;
    }

    /**
     * @param metadataContent the metadataContent to set
     */
    public void setMetadataContent(String metadataContent) {
        this.metadataContent = metadataContent;
    }

    /**
     * @return the status
     */
    public TitleStatus getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(TitleStatus status) {
        this.status = status;
    }


    /**
     * @return the titlelists
     */
    public Collection<IAssetList> getTitlelists() {
        return titlelists;
    }
    
    /**
     * Get only the active progress items.
     */
    public Collection<ProgressItem> getProgressItems() {
        // This builds a new list on every call. Adding to or removing from the result does not
        // change the Title; use getAllProgressItems for that.
        Collection<ProgressItem> progressItems = new ArrayList<ProgressItem>();
        Iterator<ProgressItem> it = this.progressItems.iterator();
        
        while (it.hasNext()) {
            ProgressItem progress = it.next();
            
            if (progress.getIsActive()) {
                progressItems.add(progress);
            }
        }
        
        return progressItems;
    }
    
    /**
     * Get all of the progress items, including the inactive ones.
     */
    public Collection<ProgressItem> getAllProgressItems() {
        // This returns the backing collection, so changes made through it change the Title.
        return this.progressItems;
    }

    @Override
    public String toString() {
    	// The root asset id is shown as null when no root asset is set.
    	String desc = "[" + id + " | " + (asset != null ? asset.getId() : null) + "] ";
    	if (isCopy())
    		desc += "copied from [" + this.getOriginalId() + " v" + this.getOriginalVersion() + "] ";
    	desc += status;
        return desc;
    }
    
    @Override
    public int hashCode() {
        // Only id is hashed, so equal Titles always hash alike. A null id gives 31 and an id of 5
        // gives 36. Do not change the id while the Title sits in a hash-based collection.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Title))
            return false;
        Title other = (Title) obj;
        // Titles with the same id are equal whatever their other fields hold. Two Titles that both
        // have a null id are also equal to each other.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    public Map<String, TitleStatus> getAssetStatusMap() {
        return assetVersionStatusMap;
    }

    public void setAssetStatusMap(Map<String, TitleStatus> assetStatusMap) {
        this.assetVersionStatusMap = assetStatusMap;
    }

    /**
     * This returns null when no status was recorded for that version.
     */
    public TitleStatus getStatus(String version) {
        return assetVersionStatusMap.get(version);
    }


	public Long getOriginalId() {
		return originalId;
	}


	public void setOriginalId(Long originalId) {
		this.originalId = originalId;
	}


	public String getOriginalVersion() {
		return originalVersion;
	}


	public void setOriginalVersion(String originalVersion) {
		this.originalVersion = originalVersion;
	}
	
	public boolean isCopy() {
		// A Title counts as a copy exactly when originalId is set; originalVersion plays no part
		// in the check.
		return this.getOriginalId() != null;
	}


	public Date getLastModifiedTime() {
		return lastModifiedTime;
	}


	public void setLastModifiedTime(Date lastModifiedTime) {
		this.lastModifiedTime = lastModifiedTime;
	}
	
	public String getVersion() {
		// This returns null when no root asset is set, instead of failing.
		return getAsset() != null ? getAsset().getVersion() : null;
	}
	
	/**
     * Gets the Asset and nested Asset objects as a flat collection, with Files if requested.
     * 
     * @param includeFiles true to include the File objects as well.
     * @return A flat Collection of all nested Asset objects for this Title. An empty
     *         Collection is returned if there are no Assets for this Title.
     */
	public Collection<Asset> getAllAssets(boolean includeFiles) {
		// With no root asset, this returns a new empty list rather than null.
		return asset != null ? asset.getAllAssets(includeFiles) : new ArrayList<Asset>();
	}
	
	public void removeAsset(Asset assetToRemove) {
        // The root check runs first, so assetToRemove must not be null. Removing the root asset
        // always fails, even when nested removal would succeed.
        if (assetToRemove.equals(asset)) {
            throw new IllegalArgumentException("Cannot remove the root asset from the title.");
        }

        if (asset != null) {
            asset.removeAsset(assetToRemove);
        }
    }
}
