/*
 * Keeps license usage figures (master title count, token usage, total tokens) and their threshold
 * names in two clustered maps, so every cluster node reads the same values. A single instance is
 * created lazily through a holder class, and its constructor fills the static map and
 * license-manager fields. Counts and the token total are stored as Long values, while thresholds
 * are stored as the enum's display name strings.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * A singleton class to keep track of license usage data. Clustered Maps back this class.
 *
 */
public class LicenseMonitor implements Serializable {
    private static final long serialVersionUID = 9205625153237001373L;
    /**
     * Static, but assigned only by the constructor, so it stays null until getInstance has run
     * once.
     */
    private static Map<String, Long> licenseMonitorMap;
    private static Map<String, String> licenseThresHoldMap;
    private static final String MASTER_TITLE_COUNT_KEY = "License_MasterTitleCount";
    private static final String TOKEN_USAGE_COUNT_KEY = "License_TokenUsageCount";
    private static final String MAX_TOKEN_KEY = "License_MaxToken";

    private static final String MASTER_TITLE_THRESHOLD = "License_MasterTitleThreshold";
    private static final String TOKEN_USAGE_THRESHOLD = "License_TokenUsageThreshold";

    public enum LicenseThresHold {
        /**
         * The maps store these display names, not the enum constants, so the name getters return
         * plain strings.
         */
        GOOD("Good"), INFORMATION("Information"), WARNING("Warning"), CRITICAL("Critical");
        private String thresHoldName;

        private LicenseThresHold(String thresHoldName) {
            this.thresHoldName = thresHoldName;
        }

        public String getThresHoldName() {
            return thresHoldName;
        }
    }

    public static final Long COMPACT_MAX_TITLE_COUNT = 20000L;
    /**
     * A zero maximum makes LicenseMonitorService#getPercentage return 0 rather than divide by
     * zero.
     */
    public static final Long ENTERPRISE_MAX_TITLE_COUNT = 0L;

    private static ILicenseManager licenseManager;

    private LicenseMonitor() {
        licenseMonitorMap = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance()
                .getMap("LicenseMonitor");
        licenseThresHoldMap = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance()
                .getMap("LicenseThresHold");
        // Read by getMaxMasterTitleCount to choose between the compact and enterprise limits.
        licenseManager = InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
    }

    // Initialization-on-demand holder
    private static class LicenseMonitorHolder {
        /**
         * Class initialization runs once, on the first getInstance call, so the constructor and
         * its cluster lookups also run only once without explicit locking.
         */
        public static final LicenseMonitor licenseMonitorInstance = new LicenseMonitor();
    }

    /**
     * Returns singleton license monitor object
     *
     * @return singleton license monitor object
     */
    public static LicenseMonitor getInstance() {
        return LicenseMonitorHolder.licenseMonitorInstance;
    }

    public Long getMasterTitleCount() {
        // A missing key reads as Long.MAX_VALUE, so before any recount has stored a value the
        // usage looks maximal.
        return licenseMonitorMap.getOrDefault(MASTER_TITLE_COUNT_KEY, Long.MAX_VALUE);
    }

    public void setMasterTitleCount(Long masterTitleCount) {
        licenseMonitorMap.put(MASTER_TITLE_COUNT_KEY, masterTitleCount);
    }

    public Long getTokenUsage() {
        return licenseMonitorMap.getOrDefault(TOKEN_USAGE_COUNT_KEY, Long.MAX_VALUE);
    }

    public void setTokenUsage(Long tokenUsage) {
        licenseMonitorMap.put(TOKEN_USAGE_COUNT_KEY, tokenUsage);
    }

    public Long getMaxMasterTitleCount() {
        return licenseManager.isCMSCompact() ? COMPACT_MAX_TITLE_COUNT : ENTERPRISE_MAX_TITLE_COUNT;
    }

    public Long getMaxToken() {
        // With no total stored this is -1, so a usage of 5 gives 5*100/-1 = -500 percent, which
        // getCurrentThreshold maps to CRITICAL.
        return licenseMonitorMap.getOrDefault(MAX_TOKEN_KEY, -1L);
    }

    public void setMaxToken(Long maxToken) {
        licenseMonitorMap.put(MAX_TOKEN_KEY, maxToken);
    }

    public void setMasterTitleThreshold(LicenseThresHold threshold) {
        licenseThresHoldMap.put(MASTER_TITLE_THRESHOLD, threshold.getThresHoldName());
    }

    public String getMasterTitleThresholdName() {
        // Null until first set; checkThreshold uses that null to seed the initial threshold.
        return licenseThresHoldMap.get(MASTER_TITLE_THRESHOLD);
    }

    public void setTokenUsageThreshold(LicenseThresHold threshold) {
        licenseThresHoldMap.put(TOKEN_USAGE_THRESHOLD, threshold.getThresHoldName());
    }

    public String getTokenUsageThresholdName() {
        return licenseThresHoldMap.get(TOKEN_USAGE_THRESHOLD);
    }

}
