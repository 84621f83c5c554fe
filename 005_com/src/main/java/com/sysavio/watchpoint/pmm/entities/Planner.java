package com.sysavio.watchpoint.pmm.entities;

import java.util.Date;

/**
 * The titles a source partner announces for one arrival date. The provider id names the partner in
 * the incoming planner, before it is resolved to the source partner.
 */
public class Planner extends Schedule {

    private static final long serialVersionUID = 3184712218931263450L;

    public Planner() {
        setType(TitleListType.PLANNER);
    }

    public Planner(Long sourcePartnerID, Date arrivalDate) {
        this();
        setSourcePartnerID(sourcePartnerID);
        setDate(arrivalDate);
    }

    public Date getArrivalDate() {
        return getDate();
    }

    public void setArrivalDate(Date arrivalDate) {
        setDate(arrivalDate);
    }
}
