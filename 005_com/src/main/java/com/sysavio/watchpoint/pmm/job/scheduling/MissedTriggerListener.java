package com.sysavio.watchpoint.pmm.job.scheduling;

import com.sysavio.watchpoint.pmm.job.callback.IJobCallback;

import java.util.Map;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

/**
 * Quartz trigger listener of the job scheduler: a job trigger that misfired (the scheduler was down
 * or busy at the fire time) is logged, and the missed run is handed to the job's callback with the
 * time it was due.
 */
public class MissedTriggerListener implements TriggerListener {

    public static final String NAME = "MissedTriggerListener";

    private static final Logger logger = Logger.getLogger(MissedTriggerListener.class);

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void triggerFired(Trigger trigger, JobExecutionContext context) {
    }

    @Override
    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        return false;
    }

    /** The trigger is still the misfired one: its next fire time is the missed one. */
    @Override
    @SuppressWarnings("unchecked")
    public void triggerMisfired(Trigger trigger) {
        logger.warn("Job trigger " + trigger.getFullName() + " of job " + trigger.getFullJobName()
                + " misfired; it was due at " + trigger.getNextFireTime());
        try {
            JobDetail job = QuartzScheduleManager.getInstance().getScheduler().getJobDetail(trigger.getJobName(),
                    trigger.getJobGroup());
            IJobCallback callback = (IJobCallback) job.getJobClass().getDeclaredConstructor().newInstance();
            callback.executeJob((Map<String, Object>) job.getJobDataMap(), trigger.getNextFireTime());
        } catch (Exception e) {
            logger.error("Missed run of job " + trigger.getFullJobName() + " failed", e);
        }
    }

    @Override
    public void triggerComplete(Trigger trigger, JobExecutionContext context, int triggerInstructionCode) {
    }
}
