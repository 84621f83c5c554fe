package com.sysavio.watchpoint.pmm.job.callback;

import java.util.Date;
import java.util.Map;

/**
 * What a scheduled job runs when it fires: the job's parameters and the time it was meant to fire.
 */
public interface IJobCallback {

    void executeJob(Map<String, Object> parameters, Date scheduledFireTime);
}
