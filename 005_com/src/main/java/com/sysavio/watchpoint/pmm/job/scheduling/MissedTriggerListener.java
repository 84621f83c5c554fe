package com.sysavio.watchpoint.pmm.job.scheduling;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

/**
 * Quartz trigger listener of the job scheduler: logs the job triggers that misfired (the scheduler
 * was down or busy at the fire time), so a missed job run can be traced.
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

    @Override
    public void triggerMisfired(Trigger trigger) {
        logger.warn("Job trigger " + trigger.getFullName() + " of job " + trigger.getFullJobName()
                + " misfired; it was due at " + trigger.getPreviousFireTime());
    }

    @Override
    public void triggerComplete(Trigger trigger, JobExecutionContext context, int triggerInstructionCode) {
    }
}
