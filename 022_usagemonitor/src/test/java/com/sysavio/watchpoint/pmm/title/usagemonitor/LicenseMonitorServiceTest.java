package com.sysavio.watchpoint.pmm.title.usagemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.sysavio.watchpoint.pmm.dao.hibernate.LocalDatabase;
import com.sysavio.watchpoint.pmm.util.AESEncrytionDecrytionUtil;

import org.junit.Test;

/**
 * The licence monitor's recount on the cluster master: when the token meter refuses to count (here no
 * usage key is configured, and no usage record unless the installer wrote one), the monitor records all
 * tokens as used. Runs on the service layer's persistence on the local PostgreSQL database cms; skipped
 * when it does not answer.
 */
public class LicenseMonitorServiceTest {

    @Test
    public void refusedTokenCountRecordsAllTokensAsUsed() throws Exception {
        assumeTrue(System.getProperty(AESEncrytionDecrytionUtil.KEY_PROPERTY) == null
                && System.getenv(AESEncrytionDecrytionUtil.KEY_ENV) == null);
        LocalDatabase.start();
        try {
            assumeTrue(Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).isMaster());
            LicenseMonitor.getInstance().setTokenUsage(0L);

            new LicenseMonitorService().recountLicense();

            assertEquals(Long.valueOf(Long.MAX_VALUE), LicenseMonitor.getInstance().getTokenUsage());
        } finally {
            LocalDatabase.stop();
        }
    }
}
