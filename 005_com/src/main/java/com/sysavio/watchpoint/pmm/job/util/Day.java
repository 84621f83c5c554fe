package com.sysavio.watchpoint.pmm.job.util;

/**
 * The days of the week a job rule can name, in the order of java.util.Calendar (Sunday first).
 */
public enum Day {
    SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY
}
