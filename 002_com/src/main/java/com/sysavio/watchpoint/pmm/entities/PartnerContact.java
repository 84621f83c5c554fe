/*
 * Holds a partner's contact details as a serializable bean: an id, first and last names, an email
 * address and a back reference to the owning Partner, which reaches the contact through
 * getContact.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * The contact person of a partner.
 */
public class PartnerContact implements Serializable {

    private static final long serialVersionUID = 955724142213020934L;

    private Long id;
    private String firstName;
    private String lastName;
    /**
     * The address is stored exactly as given. No format check happens here.
     */
    private String email;
    // the partner the contact belongs to (the partner's row holds the link)
    private Partner partner;

    public PartnerContact() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Sets only this side of the link and does not call Partner.setContact, so code that connects
     * the two must set both sides.
     */
    public void setPartner(Partner partner) {
        this.partner = partner;
    }
}
