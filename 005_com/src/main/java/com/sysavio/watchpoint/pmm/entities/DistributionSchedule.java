package com.sysavio.watchpoint.pmm.entities;

import java.util.Date;

/**
 * A pitch schedule: the titles of a source partner offered to a distribution partner context on a
 * pitch date.
 */
public class DistributionSchedule extends Schedule {

    private static final long serialVersionUID = -1630929455226340873L;

    // the name of the destination partner, set for the XML export
    private String partner;

    public DistributionSchedule() {
        setType(TitleListType.PITCH);
    }

    public DistributionSchedule(Long sourcePartnerID, Long contextID, Date pitchDate) {
        this();
        setSourcePartnerID(sourcePartnerID);
        setContextID(contextID);
        setDate(pitchDate);
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }
}
