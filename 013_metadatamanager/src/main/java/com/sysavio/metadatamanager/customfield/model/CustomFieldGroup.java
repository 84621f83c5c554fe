package com.sysavio.metadatamanager.customfield.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Hibernate POJO for a group of custom fields of one asset path (table mdm_custom_field_group).
 */
@XmlRootElement(name = "customFieldGroup")
public class CustomFieldGroup implements Serializable {

    private static final long serialVersionUID = 1L;
    private Long id;
    private String uuid;
    private String name;
    private String displayName;
    private String assetPath;
    private Date createDate = new Date();
    private List<CustomField> customFieldList = new ArrayList<CustomField>();

    @XmlElement
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @XmlElement
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @XmlElement
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @XmlElement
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

    @XmlElement(name = "customField")
    public List<CustomField> getCustomFieldList() {
        return customFieldList;
    }

    public void setCustomFieldList(List<CustomField> customFieldList) {
        this.customFieldList = customFieldList;
    }

    /**
     * XPath of the element that holds the group's fields: every custom field sits under the one
     * CustomFields element of its asset, whatever its group (see CustomField.getParentFieldPath).
     */
    public String getGroupXpath() {
        return "/Fields/CustomFields";
    }

    /**
     * Groups are the same when their ids are; groups not yet stored are the same only as
     * themselves.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CustomFieldGroup))
            return false;
        CustomFieldGroup other = (CustomFieldGroup) obj;
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
