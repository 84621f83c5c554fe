package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A user who may act for a partner.
 */
public class PartnerUser implements Serializable {

    private static final long serialVersionUID = 121191419931415927L;

    private Long id;
    private Long partnerId;
    private String userName;
    /** True for a link a child partner inherits from its parent partner. */
    private Boolean inheritedFlag;

    public PartnerUser() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Boolean getInheritedFlag() {
        return inheritedFlag;
    }

    public void setInheritedFlag(Boolean inheritedFlag) {
        this.inheritedFlag = inheritedFlag;
    }

}
