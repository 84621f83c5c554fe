/*
 * Serializable record tying one resource file to an asset of a title by their ids, with the kind
 * of resource, its path and its creation date. It keeps plain fields with getters and setters and
 * checks none of them, so any field, the id included, may be null.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * A file made from an asset of a title: key frames, a still image or a thumbnail.
 */
public class TitleAssetResource implements Serializable {

    private static final long serialVersionUID = 3780448245690569L;

    private Long id;
    private Long titleId;
    private Long assetId;
    /**
     * One of the three ResourceType values below, or null when never set.
     */
    private ResourceType resourceType;
    /**
     * Stored exactly as given; no format or existence check is made here.
     */
    private String resourcePath;
    private Date createDate;

    public TitleAssetResource() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }

    public Long getAssetId() {
        return assetId;
    }

    public void setAssetId(Long assetId) {
        this.assetId = assetId;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public void setResourceType(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public enum ResourceType {
        KEY_FRAMES,
        STILL_IMAGE,
        THUMBNAIL
    }

}
