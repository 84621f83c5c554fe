/*
 * Stores one name/value pair tied to both a title id and an asset id, with the asset's type as
 * free text and a last-update date. It is a serializable bean with only the implicit no-argument
 * constructor.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * A named value stored for one asset of a title, such as the path of its thumbnail, still image or
 * key frames.
 */
public class TitleAssetProperty implements Serializable {

    private static final long serialVersionUID = -2671950341270338119L;

    private Long id;
    /**
     * The title and the asset are held as plain ids, not object references, so this class never
     * loads either one.
     */
    private Long titleId;
    private Long assetId;
    /**
     * The asset type is an unchecked String, not an enum, so any text is accepted.
     */
    private String assetType;
    private String name;
    private String value;
    /**
     * The class never sets this date itself; it changes only when a caller uses setUpdateDate.
     */
    private Date updateDate;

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

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
