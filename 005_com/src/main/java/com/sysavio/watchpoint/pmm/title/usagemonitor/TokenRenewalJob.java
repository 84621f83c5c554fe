package com.sysavio.watchpoint.pmm.title.usagemonitor;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Yearly Quartz job of the licence monitor (see LicenseMonitorService): the purchased tokens are
 * per year, so the token usage starts again from 0.
 */
public class TokenRenewalJob implements Job {

    private static final Logger logger = Logger.getLogger(TokenRenewalJob.class);

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        logger.info("Renewing the yearly token usage");
        try {
            TokenCountHelper.getInstance().cleanupTokenUsage();
        } catch (RuntimeException e) {
            throw new JobExecutionException("Failed to renew the token usage", e);
        }
    }
}
