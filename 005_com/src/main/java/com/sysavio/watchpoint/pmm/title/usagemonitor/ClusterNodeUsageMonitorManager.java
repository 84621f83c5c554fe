/*
 * Listens for Hazelcast cluster membership events and reactivates the license monitor each time a
 * member leaves; member additions and attribute changes are ignored. The cluster service is
 * fetched once in the constructor and used only to log the local member's host.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;

import org.apache.log4j.Logger;

public class ClusterNodeUsageMonitorManager implements MembershipListener
{
	
	LicenseMonitorService licenseMonitor;
	private static final Logger logger = Logger.getLogger(ClusterNodeUsageMonitorManager.class);
	private IClusterService hzcs;
	
	public ClusterNodeUsageMonitorManager(LicenseMonitorService licenseMonitorService)
	{
		this.licenseMonitor = licenseMonitorService;
		this.hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
	}
	
	public void memberAdded(MembershipEvent membersipEvent)
	{
	}

	/**
	 * Any exception from activate is logged here, so none reaches the code that delivers the
	 * membership event.
	 */
	public void memberRemoved(MembershipEvent membersipEvent)
	{
		logger.debug("Member Removed:" + hzcs.getLocalMember().getAddress().getHost());
		try
		{
			licenseMonitor.activate();
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		
	}
	
	public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent)
	{
	}
}
