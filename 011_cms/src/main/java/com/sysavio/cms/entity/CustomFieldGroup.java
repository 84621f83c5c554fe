/*
 * Serializable bean for a group and its fields; a new instance already carries a random uuid, the
 * current time as create date and an empty field list, so only id, names and asset path start out
 * null.
 */
package com.sysavio.cms.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A group of custom fields of one asset path, as the upgrade stores it in mdm_custom_field_group. Each new group gets a random uuid, which names its entry in the content classes.
 */
public class CustomFieldGroup implements Serializable {

    private static final long serialVersionUID = 577127689953487205L;

    private Long id;
    /**
     * Generated for every instance constructed; setUuid replaces it when the value has to match a
     * stored one.
     */
    private String uuid = UUID.randomUUID().toString();
    private String name;
    private String displayName;
    private String assetPath;
    /**
     * Holds the moment of construction, not of storing.
     */
    private Date createDate = new Date();
    private List<CustomField> customFieldList = new ArrayList<CustomField>();

    public CustomFieldGroup() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public List<CustomField> getCustomFieldList() {
        return customFieldList;
    }

    public void setCustomFieldList(List<CustomField> customFieldList) {
        this.customFieldList = customFieldList;
    }

    /**
     * Creates a new list if setCustomFieldList left it null, then appends; it neither checks for
     * duplicates nor sets the field's group.
     */
    public void addCustomField(CustomField field) {
        if (customFieldList == null) {
            customFieldList = new ArrayList<CustomField>();
        }
        customFieldList.add(field);
    }

}
