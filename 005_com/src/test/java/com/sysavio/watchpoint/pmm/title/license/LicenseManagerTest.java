package com.sysavio.watchpoint.pmm.title.license;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * Master titles may be created only while the licence usage is known to be within the purchased
 * limits: before the licence service has answered (here it always refuses) creation is refused.
 */
public class LicenseManagerTest {

    @AfterClass
    public static void stopCluster() {
        Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).stop();
    }

    @Test(expected = LicenseLimitException.class)
    public void masterTitleIsRefusedWhileTheLicenceIsNotValidated() {
        LicenseManager.getInstance().canCreateMasterTitle(new LicenseFilter.LicenseFilterBuilder().build());
    }
}
