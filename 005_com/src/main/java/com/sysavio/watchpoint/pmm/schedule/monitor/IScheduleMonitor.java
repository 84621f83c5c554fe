package com.sysavio.watchpoint.pmm.schedule.monitor;

/**
 * JMX view (com.sysavio.watchpoint:type=ScheduleMonitor) of the schedule notices: how many pitch
 * schedules and planners have current notices.
 */
public interface IScheduleMonitor {

    int getPitchSchedule();

    int getPlanner();
}
