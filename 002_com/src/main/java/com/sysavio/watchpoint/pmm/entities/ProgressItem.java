/*
 * Records one history entry of a title as a serializable bean. The seven-argument constructor
 * copies the name and value, the title id, the asset version and the three source parts, then
 * stamps the current time. The id, assetListId and isSuccess stay unset until their setters run.
 * The no-argument constructor leaves everything null except isActive.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * One entry of a title's history: a status (the item name) and its value, the asset version it applies to, the component that reported it and, for schedule work, the asset list. Inactive items are kept but no longer shown.
 */
public class ProgressItem implements Serializable {

    private static final long serialVersionUID = 255138818568848477L;

    private Long id;
    private String name;
    private String value;
    private Long titleId;
    private String assetVersion;
    private String sourceComponentName;
    private String sourceEntityName;
    private String sourceId;
    private Long assetListId;
    /**
     * This flag has no default and stays null unless it is set, so readers have to handle true,
     * false and null.
     */
    private Boolean isSuccess;
    /**
     * Both constructors leave this at TRUE, so a new item counts as active until
     * setIsActive(Boolean.FALSE) is called.
     */
    private Boolean isActive = Boolean.TRUE;
    private Date timestamp;

    public ProgressItem() {
    }

    /**
     * The last three arguments match the component name, entity name and ID of an
     * ITitleActionSource, and they are stored in the source fields in that order.
     */
    public ProgressItem(String name, String value, Long titleId, String assetVersion, String sourceComponentName,
            String sourceEntityName, String sourceId) {
        this.name = name;
        this.value = value;
        this.titleId = titleId;
        this.assetVersion = assetVersion;
        this.sourceComponentName = sourceComponentName;
        this.sourceEntityName = sourceEntityName;
        this.sourceId = sourceId;
        // Only this constructor fills the timestamp, using the time of construction; the
        // no-argument constructor leaves it null until setTimestamp is called.
        this.timestamp = new Date();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }

    public String getAssetVersion() {
        return assetVersion;
    }

    public void setAssetVersion(String assetVersion) {
        this.assetVersion = assetVersion;
    }

    public String getSourceComponentName() {
        return sourceComponentName;
    }

    public void setSourceComponentName(String sourceComponentName) {
        this.sourceComponentName = sourceComponentName;
    }

    public String getSourceEntityName() {
        return sourceEntityName;
    }

    public void setSourceEntityName(String sourceEntityName) {
        this.sourceEntityName = sourceEntityName;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public Long getAssetListId() {
        return assetListId;
    }

    public void setAssetListId(Long assetListId) {
        this.assetListId = assetListId;
    }

    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(Boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Shows the title id, the name=value pair and the asset list id, but leaves out the
        // version and the source. For example, title 42 with name Status, value Done and no list
        // prints ProgressItem[title=42, Status=Done, assetList=null].
        return "ProgressItem[title=" + titleId + ", " + name + "=" + value + ", assetList=" + assetListId + "]";
    }

}
