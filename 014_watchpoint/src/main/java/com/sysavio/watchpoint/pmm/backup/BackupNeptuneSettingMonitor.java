/*
 * Applies a changed settings map to backup resources. It copies two retention values into config
 * map entries, sets the common backup cron job's schedule and enabled flag, and then gives all
 * three full database backup jobs one shared schedule. The calls run in order, so an exception
 * from one skips every update after it, while earlier updates stay applied.
 */
package com.sysavio.watchpoint.pmm.backup;

import com.mirovio.cms.service.api.backup.BackupHandler;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.neptune.configuration.service.INeptuneSettingChangeListener;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

public class BackupNeptuneSettingMonitor implements INeptuneSettingChangeListener {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(BackupNeptuneSettingMonitor.class));

    /**
     * Settings key whose value schedules each of the full database backup jobs below.
     */
    private static final String DB_FULL_BACKUP_CRONJOB_SETTING = "full_edb_backup_cron";

    @Override
    public void settingsChanged(Map<String, String> map) {
        try {
            // Setting keys and config map keys differ; for example, setting
            // maximum_retention_days_cron feeds the entry maximum_retention_days.
            BackupHandler.updateConfigMapDataWithKey("maximum_retention_days",
                    map.get("maximum_retention_days_cron"));
            BackupHandler.updateConfigMapDataWithKey("full_db_backup_retention_number",
                    map.get("full_db_backup_maximum_retention_number_cron"));
            BackupHandler.updateCronjobsSchedule("cms-common-backup", map.get("commonbackup_inc_cron"));
            BackupHandler.changeCronjobsEnableStatus("cms-common-backup", map.get("commonbackup_enable"));

            // all full db backup cron jobs share one schedule setting
            BackupHandler.updateCronjobsSchedule("cms-pg-metadata-manager-fullbackup", map.get(DB_FULL_BACKUP_CRONJOB_SETTING));
            BackupHandler.updateCronjobsSchedule("cms-pg-workflow-fullbackup", map.get(DB_FULL_BACKUP_CRONJOB_SETTING));
            BackupHandler.updateCronjobsSchedule("cms-pg-epg-fullbackup", map.get(DB_FULL_BACKUP_CRONJOB_SETTING));

        } catch (IOException e) {
            logger.error("Failed to apply backup neptune setting changes to kube resources.", e);
        } catch (InterruptedException e) {
            logger.error("Failed to apply backup neptune setting changes to kube resources and thread interrupted!", e);
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here to let code further up the stack see the interruption.
            Thread.currentThread().interrupt();
        }
    }

}
