/*
 * Serializable option record for a studio: its display name, the name and code of its
 * organization, a description and a creation date, held in plain fields with getters and setters.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A studio option, keyed by its display name.
 */
public class Studio implements Serializable {

    private static final long serialVersionUID = 597539948898097691L;

    /**
     * Serves as the key; there is no other id field, so two studios differ only by this name.
     */
    private String displayName;
    private String organizationName;
    /**
     * Free text set apart from organizationName; nothing here keeps the two consistent.
     */
    private String organizationCode;
    private String description;
    private Date createDate;

    public Studio() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

}
