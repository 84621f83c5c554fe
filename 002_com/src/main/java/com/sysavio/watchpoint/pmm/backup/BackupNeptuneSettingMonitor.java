package com.sysavio.watchpoint.pmm.backup;

import com.mirovio.cms.service.api.backup.BackupHandler;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.neptune.configuration.service.INeptuneSettingChangeListener;

import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Neptune app setting changes listener, it applies the updated backup settings to kube resources.
 */
public class BackupNeptuneSettingMonitor implements INeptuneSettingChangeListener {

    /** Logger for the Backup Neptune module */
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(BackupNeptuneSettingMonitor.class));

    /** The configmap used to config the DB, ES Application and logging backup/ restore */
    public static final String BACKUP_RESTORE_CONFIGMAP_NAME = "cms-common-backup-restore-configmap";
    /**
     * ES snapshot retention is kept in a separate configmap from the common backup/restore
     * settings.
     */
    public static final String ES_SNAPSHOT_BACKUP_CONFIGMAP_NAME = "cms-es-snapshot-retention-configmap";

    /** The data key name in the backup restore configmap */
    public static final String BACKUP_RESTORE_CONFIGMAP_DATA_KEY_NAME = "backup_setting.yaml";
    /**
     * This key inside the ES retention configmap holds the application and logging retention days.
     */
    public static final String ES_SNAPSHOT_BACKUP_CONFIGMAP_DATA_KEY_NAME = "es-retention.conf";

    /** The setting holding the full db backup cron schedule */
    public static final String DB_FULL_BACKUP_CRONJOB_SETTING = "full_edb_backup_cron";

    /**
     * Updates run one after another. If one throws, the rest are skipped and earlier ones stay
     * applied. Missing settings reach the handler as null from map.get. All three postgres
     * full-backup cronjobs take the same DB_FULL_BACKUP_CRONJOB_SETTING value.
     */
    @Override
    public void settingsChanged(Map<String, String> map) {

        try {

            // Set maximum_retention_days
            BackupHandler.updateConfigMapDataWithKey(BACKUP_RESTORE_CONFIGMAP_NAME, BACKUP_RESTORE_CONFIGMAP_DATA_KEY_NAME, "maximum_retention_days", map.get("maximum_retention_days_cron"));

            // Set full_db_backup_retention_number
            BackupHandler.updateConfigMapDataWithKey(BACKUP_RESTORE_CONFIGMAP_NAME, BACKUP_RESTORE_CONFIGMAP_DATA_KEY_NAME, "full_db_backup_retention_number", map.get("full_db_backup_maximum_retention_number_cron"));

            //Set commonbackup_schedule
            BackupHandler.updateCronjobsSchedule("cms-common-backup", map.get("commonbackup_inc_cron"));
            // The schedule is written first, then the enable flag for the same cronjob.
            BackupHandler.changeCronjobsEnableStatus("cms-common-backup", map.get("commonbackup_enable"));

            //Set ES application snapshot backup schedule
            BackupHandler.updateCronjobsSchedule("cms-es-snapshot-backup-retention-application", map.get("es_application_backup_inc_cron"));
            // This is the same schedule-then-enable order, applied to the ES application snapshot
            // cronjob.
            BackupHandler.changeCronjobsEnableStatus("cms-es-snapshot-backup-retention-application", map.get("es_application_backup_enable"));
            //Set logging snapshot backup schedule
            BackupHandler.updateCronjobsSchedule("cms-es-snapshot-backup-retention-logging", map.get("es_logging_backup_inc_cron"));
            // This is the same schedule-then-enable order, applied to the ES logging snapshot
            // cronjob.
            BackupHandler.changeCronjobsEnableStatus("cms-es-snapshot-backup-retention-logging", map.get("es_logging_backup_enable"));

            // Set ES application snapshot retention days
            BackupHandler.updateConfigMapDataWithKey(ES_SNAPSHOT_BACKUP_CONFIGMAP_NAME, ES_SNAPSHOT_BACKUP_CONFIGMAP_DATA_KEY_NAME, "es_application_retention_days", map.get("es_application_backup_maximum_retention_days_cron"));
            // Set ES logging snapshot retention days
            BackupHandler.updateConfigMapDataWithKey(ES_SNAPSHOT_BACKUP_CONFIGMAP_NAME, ES_SNAPSHOT_BACKUP_CONFIGMAP_DATA_KEY_NAME, "es_logging_retention_days", map.get("es_logging_backup_maximum_retention_days_cron"));

            // Set postgres fullbackup schedule
            // Set metadata-manager postgres schedule
            BackupHandler.updateCronjobsSchedule("cms-pg-metadata-manager-fullbackup", map.get(DB_FULL_BACKUP_CRONJOB_SETTING));
            // Set workflow postgres schedule
            BackupHandler.updateCronjobsSchedule("cms-pg-workflow-fullbackup", map.get(DB_FULL_BACKUP_CRONJOB_SETTING));
            // Set epg postgres schedule
            BackupHandler.updateCronjobsSchedule("cms-pg-epg-fullbackup", map.get(DB_FULL_BACKUP_CRONJOB_SETTING));

        } catch (IOException e) {
            // The error is logged and not rethrown, so the listener returns normally after a
            // partial update.
            logger.error("Failed to apply backup neptune setting changes to kube resources.", e);
        } catch (InterruptedException e) {
            logger.error("Failed to apply backup neptune setting changes to kube resources and thread interrupted!", e);
            // This restores the interrupt flag that was cleared when InterruptedException was
            // caught, so code further up the stack can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
