/*
 * Reacts to cluster membership events by restarting the schedule notifier when a node leaves and
 * this node is the master. The notifier comes from the constructor and the cluster service is
 * looked up once there. Attribute changes are ignored.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;

import org.apache.log4j.Logger;

/**
 * Simple implementation for events from the cluster layer
 *
 */
public class ClusterNodeNotificationsManager implements MembershipListener {

  IScheduleNotifier notifier;

 private static Logger logger = Logger.getLogger( ClusterNodeNotificationsManager.class.getName() );

 IClusterService hzcs = null;

  public ClusterNodeNotificationsManager(ScheduleNotifierService service)
  {
	  notifier = service;
	  hzcs = (IClusterService) Cluster.getService( ClusterConstant.CLUSTER_CONFIG_PATH );
  }

 public void memberAdded(MembershipEvent membersipEvent) {
     logger.debug("member added: "+membersipEvent.getMember());
     hzcs.isMaster();
  }

 public void memberRemoved(MembershipEvent membersipEvent) {
	 logger.debug("member removed: "+membersipEvent.getMember());

	 // only restart the timer and notification generator on the master
	 if( hzcs.isMaster() )
	 {
		// Every node that sees the removal reaches this check, but only the current master
		// restarts the timer and the notification generator.
		notifier.start();
	 }
 }

 public void memberAttributeChanged(MemberAttributeEvent memberAttributeEvent) {
 }

}
