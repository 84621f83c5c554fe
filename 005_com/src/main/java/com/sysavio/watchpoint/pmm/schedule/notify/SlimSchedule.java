package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.TitleListType;

import java.io.Serializable;
import java.util.Date;

/**
 * What a schedule notice keeps of its schedule (the notices are shared across the cluster, so they
 * hold no titles): id, kind, date, partner context and source partner.
 */
public class SlimSchedule implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final TitleListType type;
    private final Date date;
    private final Long contextID;
    private final Long sourcePartnerID;

    public SlimSchedule(Schedule schedule) {
        this.id = schedule.getId();
        this.type = schedule.getType();
        this.date = schedule.getDate();
        this.contextID = schedule.getContextID();
        this.sourcePartnerID = schedule.getSourcePartnerID();
    }

    public Long getId() {
        return id;
    }

    public TitleListType getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public Long getContextID() {
        return contextID;
    }

    public Long getSourcePartnerID() {
        return sourcePartnerID;
    }
}
