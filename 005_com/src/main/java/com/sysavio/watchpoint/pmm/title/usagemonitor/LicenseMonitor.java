/*
 * Lazily created singleton that keeps license usage counts, the maximum token number and threshold
 * names in two named maps fetched from the cluster service. Counts are stored as Longs under fixed
 * keys. Threshold levels are stored as their display names. The maximum master-title count is not
 * stored; it is worked out on each call from the injected license manager's compact flag.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.Serializable;
import java.util.Map;

public class LicenseMonitor implements Serializable {
    private static final long serialVersionUID = 9205625153237001373L;

    private static Map<String, Long> licenseMonitorMap;

    private static Map<String, String> licenseThresHoldMap;

    private static  final String MASTER_TITLE_COUNT_KEY="License_MasterTitleCount";
    
    private static final String TOKEN_USAGE_COUNT_KEY="License_TokenUsageCount";
    
    private static final String MAX_TOKEN_KEY="License_MaxToken";
    
    private static  final String MASTER_TITLE_THRESHOLD="License_MasterTitleThreshold";
    
    private static final String TOKEN_USAGE_THRESHOLD="License_TokenUsageThreshold";

    public static final Long COMPACT_MAX_TITLE_COUNT=20000L;
    
    public static final Long ENTERPRISE_MAX_TITLE_COUNT=0L;
	
	private static ILicenseManager licenseManager;

    /**
     * Assigns the static maps and the license manager. It runs once, when getInstance first loads
     * LicenseMonitorHolder. Until then, those statics are null.
     */
    private LicenseMonitor() {
        licenseMonitorMap = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance()
            .getMap("LicenseMonitor");

        licenseThresHoldMap = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance()
                .getMap("LicenseThresHold");
        
        licenseManager=(ILicenseManager)InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
    }

    /**
     * Initialization-on-demand holder: the JVM's class initialization builds the instance once, on
     * first access, even when the first calls are concurrent.
     */
    private static class LicenseMonitorHolder {
        public static final LicenseMonitor licenseMonitorInstance = new LicenseMonitor();
    }

    public enum LicenseThresHold {
    	
    	/**
    	 * Each level carries a display name, and that name is what the threshold map stores.
    	 */
    	GOOD("Good"), INFORMATION("Information"), WARNING("Warning"), CRITICAL("Critical");
        
    	private String thresHoldName;
        
    	LicenseThresHold(String thresHoldName){
            this.thresHoldName=thresHoldName;
        }

		public String getThresHoldName() {
			return thresHoldName;
		}
     }
    
    public static LicenseMonitor getInstance(){
        return LicenseMonitorHolder.licenseMonitorInstance;
    }

    /**
     * An unset count reads as Long.MAX_VALUE, so it compares above any limit. Token usage behaves
     * the same way.
     */
    public Long getMasterTitleCount() {
        return licenseMonitorMap.getOrDefault(MASTER_TITLE_COUNT_KEY, Long.MAX_VALUE);
    }

    public void setMasterTitleCount(Long masterTitleCount){
        licenseMonitorMap.put(MASTER_TITLE_COUNT_KEY,masterTitleCount);
    }
	
    public Long getTokenUsage() {
        return licenseMonitorMap.getOrDefault(TOKEN_USAGE_COUNT_KEY, Long.MAX_VALUE);
    }
    
    public void setTokenUsage(Long tokenUsage){
        licenseMonitorMap.put(TOKEN_USAGE_COUNT_KEY,tokenUsage);
    }
    
    /**
     * A compact license gives 20000 and any other gives 0.
     */
    public Long getMaxMasterTitleCount() {
    	return licenseManager.isCMSCompact() ? COMPACT_MAX_TITLE_COUNT : ENTERPRISE_MAX_TITLE_COUNT;
    }
 
    /**
     * Unlike the counts, an unset maximum reads as -1.
     */
    public Long getMaxToken() {
        return licenseMonitorMap.getOrDefault(MAX_TOKEN_KEY, -1L);
    }
    
    public void setMaxToken(Long maxToken) {
        licenseMonitorMap.put(MAX_TOKEN_KEY,maxToken);
    }
    
    /**
     * Only the name is stored; for example, WARNING becomes "Warning". A null level throws
     * NullPointerException. The matching getter returns that string, or null if it was never set.
     */
    public void setMasterTitleThreshold(LicenseThresHold thresHold){
        licenseThresHoldMap.put(MASTER_TITLE_THRESHOLD,thresHold.getThresHoldName());
    }

    public String getMasterTitleThresholdName(){
        return licenseThresHoldMap.get(MASTER_TITLE_THRESHOLD);
    }

    public void setTokenUsageThreshold(LicenseThresHold thresHold){
        licenseThresHoldMap.put(TOKEN_USAGE_THRESHOLD,thresHold.getThresHoldName());
    }

    public String getTokenUsageThresholdName(){
        return licenseThresHoldMap.get(TOKEN_USAGE_THRESHOLD);
    }
	
}
