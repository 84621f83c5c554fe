/*
 * Holds a distribution partner's default pitch schedule, a pitch day and a number of weeks between
 * pitches, with a link to the partner; Partner.getDefaultPitchFrequency reaches it from the other
 * side.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * How often a distribution partner is pitched by default: on a day of the week, every given number
 * of weeks.
 */
public class PitchFrequency implements Serializable {

    private static final long serialVersionUID = -4511982645081635520L;

    private Long id;
    private Partner distributionPartner;
    /**
     * Both counts are primitive ints, so an object that was never set reads 0 for each, and
     * neither setter checks the range.
     */
    private int pitchDay;
    private int weeksBetweenPitch;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Partner getDistributionPartner() {
        return distributionPartner;
    }

    public void setDistributionPartner(Partner distributionPartner) {
        this.distributionPartner = distributionPartner;
    }

    public int getPitchDay() {
        return pitchDay;
    }

    public void setPitchDay(int pitchDay) {
        this.pitchDay = pitchDay;
    }

    public int getWeeksBetweenPitch() {
        return weeksBetweenPitch;
    }

    public void setWeeksBetweenPitch(int weeksBetweenPitch) {
        this.weeksBetweenPitch = weeksBetweenPitch;
    }
}
