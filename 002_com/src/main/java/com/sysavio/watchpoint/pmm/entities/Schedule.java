package com.sysavio.watchpoint.pmm.entities;

import java.util.Date;

/**
 * A dated list of titles for one context (a partner or site): a planner or pitch schedule of a
 * source partner, or a distribution schedule. Deleting a schedule only makes it inactive.
 */
public class Schedule extends AssetList {

    private static final long serialVersionUID = 945766837270361987L;

    private Date date;
    private Long contextID;
    // a new schedule starts as NEW; the status page moves it to APPROVED and back
    private ScheduleStatus status = ScheduleStatus.NEW;
    private Long sourcePartnerID;
    // the provider id of the source partner, set for the XML export; a planner's incoming
    // provider id before it is resolved to the source partner
    private String providerID;

    public Schedule() {
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getContextID() {
        return contextID;
    }

    public void setContextID(Long contextID) {
        this.contextID = contextID;
    }

    public ScheduleStatus getStatus() {
        return status;
    }

    public void setStatus(ScheduleStatus status) {
        this.status = status;
    }

    public void removeTitle(Title title) {
        if (getTitles() != null) {
            getTitles().remove(title);
        }
    }

    public Long getSourcePartnerID() {
        return sourcePartnerID;
    }

    public void setSourcePartnerID(Long sourcePartnerID) {
        this.sourcePartnerID = sourcePartnerID;
    }

    public String getProviderID() {
        return providerID;
    }

    public void setProviderID(String providerID) {
        this.providerID = providerID;
    }
}
