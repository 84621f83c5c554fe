package com.sysavio.watchpoint.pmm.schedule;

/**
 * Codes of the schedule validation messages; a code is also the key of its text in the web
 * application's message resources.
 */
public enum ScheduleValidationCode {

    /*
     * A title of the schedule is not licensed on the pitch date; the title id is the argument.
     */
    LICENSE_EXPIRES("VAL-SCHEDULE-001");

    private String code;

    private ScheduleValidationCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String toString() {
        return code;
    }
}
