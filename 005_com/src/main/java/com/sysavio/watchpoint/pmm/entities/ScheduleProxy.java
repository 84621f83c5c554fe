package com.sysavio.watchpoint.pmm.entities;

/**
 * A planner or pitch schedule read for lists and calendars only: the schedule's own columns
 * without its titles. Queries find it only when they name it.
 */
public class ScheduleProxy extends Schedule {

    private static final long serialVersionUID = 4120375286409843551L;

    public ScheduleProxy() {
    }
}
