/*
 * Holds one audited licence usage record as a mutable serializable bean with an id, a type, the
 * usage text and a creation date. Unlike LicenseAuditTrail it has no hash field, and it has no
 * logic of its own.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * An audited licence usage figure (encrypted) of one licence type at one time.
 */
public class LicenseUsageAudit implements Serializable {

    private static final long serialVersionUID = 125090009165132018L;

    private Long id;
    private String type;
    /**
     * The usage is kept as the string it is given. Nothing in this class encrypts or decrypts it.
     */
    private String usage;
    /**
     * Only setCreateDate fills this field; the constructor leaves it null.
     */
    private Date createDate;

    public LicenseUsageAudit() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

}
