/*
 * Listens for Hazelcast cluster membership changes and, when a member leaves while this node is
 * master, starts the schedule notifier. The master check goes through the cluster service fetched
 * once in the constructor. Joining members and attribute changes are only logged or ignored.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MemberAttributeEvent;
import com.hazelcast.core.MembershipEvent;
import com.hazelcast.core.MembershipListener;

import org.apache.log4j.Logger;

public class ClusterNodeNotificationsManager implements MembershipListener {

	IScheduleNotifier  notifier;

	private static Logger logger = Logger
			.getLogger(ClusterNodeNotificationsManager.class.getName());

	IClusterService hzcs = null;

	public ClusterNodeNotificationsManager(ScheduleNotifierService notifier) {

		// Stored as an IScheduleNotifier; only start() is used, from memberRemoved.
		this.notifier = notifier;

		// Looked up once from the cluster configuration path; every membership callback reuses it
		// to ask whether this node is master.
		hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);

	}

	@Override
	public void memberAdded(MembershipEvent event) {

		logger.debug("member added: " + event.getMember());

		if (hzcs.isMaster()) {
		}
	}

	@Override
	public void memberRemoved(MembershipEvent event) {

		logger.debug("member removed: " + event.getMember());
		// Only the master restarts the notifier after a member is lost, so the other nodes stay
		// idle.
		if (hzcs.isMaster()) {
			notifier.start();
		}
	}

	@Override
	public void memberAttributeChanged(MemberAttributeEvent event) {
	}

}
