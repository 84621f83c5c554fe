package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;

import org.apache.log4j.Logger;

/**
 * 
 *Reactivates the license monitor when a member is removed from the cluster
 */
public class ClusterNodeUsageMonitorManager implements MembershipListener
{
	LicenseMonitorService licenseMonitor;
	private static final Logger logger = Logger.getLogger(ClusterNodeUsageMonitorManager.class);
	private IClusterService hzcs;

	public ClusterNodeUsageMonitorManager(LicenseMonitorService licenseMonitorService)
	{
		licenseMonitor = licenseMonitorService;
		// The cluster service is looked up once at construction and reused for every callback.
		hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
	}

	/*
	 * Call back method when a member is added in the cluster.
	 * @see com.hazelcast.core.MembershipListener#memberAdded(com.hazelcast.core.MembershipEvent)
	 */
	@Override
	public void memberAdded(MembershipEvent membershipEvent)
	{
	}

	/*
	 * Call back method when a member is removed in the cluster.
	 * @see com.hazelcast.core.MembershipListener#memberRemoved(com.hazelcast.core.MembershipEvent)
	 */
	@Override
	public void memberRemoved(MembershipEvent event)
	{
		// The host logged is this node's own address, not the address of the member that left.
		logger.debug("Member Removed:" + hzcs.getLocalMember().getAddress().getHost());
		try
		{
			// Re-running activate registers listeners again and starts a new scheduler each time;
			// any failure is logged so the membership callback never throws.
			licenseMonitor.activate();
		}
		catch (Exception e)
		{
			logger.error(e);
		}

	}

	@Override
	public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent)
	{
	}

}
