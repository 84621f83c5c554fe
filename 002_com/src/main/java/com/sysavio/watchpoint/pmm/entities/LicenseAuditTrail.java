package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * The trail of an audited usage figure: the encrypted usage and a hash of the usage and the time, to tell tampered rows.
 */
public class LicenseAuditTrail implements Serializable {

    private static final long serialVersionUID = 88285129863156224L;

    private Long id;
    private String type;
    private String usage;
    private String hash;
    private Date createDate;

    public LicenseAuditTrail() {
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

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

}
