/*
 * Request parameter names for the schedule pages; toString gives either the query fragment, such
 * as "&month=", or the bare name.
 */
package com.sysavio.watchpoint.pmm.web.schedule;

public enum ScheduleRequest {
    STARTDATE("&startDate="),
    STARTDATE_PARAMETER("startDate"),
    MONTH("&month="),
    MONTH_PARAMETER("month"),
    YEAR("&year="),
    YEAR_PARAMETER("year");
    
    private String key;
    
    ScheduleRequest(String key) {
        this.key = key;
    }
    
    public String toString() {
        return key;
    }
}
