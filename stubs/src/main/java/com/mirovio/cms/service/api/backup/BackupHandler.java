/* Stand-in for the platform's backup handler, which applies backup settings to the Kubernetes
 * cluster (config map data and the schedules and enable flags of the backup cron jobs). No cluster
 * is commanded here: each change is only logged. */
package com.mirovio.cms.service.api.backup;

import java.io.IOException;

import org.apache.log4j.Logger;

public final class BackupHandler {

    private static final Logger LOGGER = Logger.getLogger(BackupHandler.class);

    private BackupHandler() {
    }

    public static void updateConfigMapDataWithKey(String configMap, String dataKey, String key, String value)
            throws IOException, InterruptedException {
        LOGGER.info("config map " + configMap + " / " + dataKey + ": " + key + " = " + value);
    }

    public static void updateCronjobsSchedule(String cronJob, String schedule) throws IOException, InterruptedException {
        LOGGER.info("cron job " + cronJob + " schedule = " + schedule);
    }

    public static void changeCronjobsEnableStatus(String cronJob, String enabled) throws IOException, InterruptedException {
        LOGGER.info("cron job " + cronJob + " enabled = " + enabled);
    }
}
