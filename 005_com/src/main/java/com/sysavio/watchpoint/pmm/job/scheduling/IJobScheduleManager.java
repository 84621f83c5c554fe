package com.sysavio.watchpoint.pmm.job.scheduling;

import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.workflow.core.service.Service;

import org.quartz.Scheduler;

/**
 * "Job Scheduling service": keeps the Quartz triggers of the rule jobs in step with the jobs.
 */
public interface IJobScheduleManager extends Service {

    Scheduler getScheduler();

    void addSchedule(Job job);

    void updateSchedule(Job job);

    void deleteSchedules(Job job);

    String[] getAllScheduledJobNames();

    int getExecutedJobCount();
}
