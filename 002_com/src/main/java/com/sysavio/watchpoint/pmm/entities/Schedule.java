package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A dated list of titles for one context (a partner or site): a planner or pitch schedule of a
 * source partner, or a distribution schedule. Deleting a schedule only makes it inactive.
 */
public class Schedule implements Serializable, IAssetList {

    private static final long serialVersionUID = 945766837270361987L;

    private Long id;
    private Date date;
    private Long contextID;
    private ScheduleStatus status;
    private List<Title> titles;
    private TitleListType type;
    private Long sourcePartnerID;
    private Boolean isActive = Boolean.TRUE;

    public Schedule() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public List<Title> getTitles() {
        return titles;
    }

    public void setTitles(List<Title> titles) {
        this.titles = titles;
    }

    public void removeTitle(Title title) {
        if (titles != null) {
            titles.remove(title);
        }
    }

    @Override
    public TitleListType getType() {
        return type;
    }

    public void setType(TitleListType type) {
        this.type = type;
    }

    public Long getSourcePartnerID() {
        return sourcePartnerID;
    }

    public void setSourcePartnerID(Long sourcePartnerID) {
        this.sourcePartnerID = sourcePartnerID;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }
}
