/* Stand-in for the platform's cluster constants: the cluster settings file that Cluster reads.
 * The path is the system property cms.cluster.config, else <product dir>/conf/neptune/cluster.properties. */
package com.ericsson.neptune.clustermgmt.service;

public final class ClusterConstant {

    public static final String CLUSTER_CONFIG_PATH = System.getProperty("cms.cluster.config",
            System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms") + "/conf/neptune/cluster.properties");

    private ClusterConstant() {
    }
}
