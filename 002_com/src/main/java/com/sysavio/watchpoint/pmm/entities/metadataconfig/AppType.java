/*
 * Serializable option record with a name, notes and creation date, held in plain fields with
 * getters and setters and no checks on any value.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * An application type option, keyed by its name.
 */
public class AppType implements Serializable {

    private static final long serialVersionUID = 743381115473700099L;

    /**
     * Serves as the key; the class has no separate id field, so the name alone tells one option
     * from another.
     */
    private String appType;
    private String notes;
    private Date createDate;

    public AppType() {
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

}
