package com.sysavio.watchpoint.pmm.schedule.notify;

import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;

/**
 * A notification generator factory.
 */
public class NotificationGeneratorFactory {
	
	private ISitePartnerManager sitePartnerManager = (ISitePartnerManager) InjectionUtil
			.injectInstance("/cms/SitePartnerManager/local",
					ISitePartnerManager.class);

	protected NotificationGeneratorFactory() {
	}

	/**
	 * Create a new generator.
	 * 
	 * @return a new unconfigured {@link NotificationGeneratorFactory}
	 */
	public static NotificationGeneratorFactory newInstance() {
		return new NotificationGeneratorFactory();
	}

	/**
	 * Creates a notification generator matching the type of the given
	 * schedule.
	 * 
	 * @param schedule
	 *            {@link Schedule}
	 * 
	 * @return the {@link INotificationGenerator} for the schedule
	 */
	public INotificationGenerator newGenerator(Schedule schedule) {

		// Every call builds a fresh generator, and each generator rereads the metadata settings in
		// its constructor.
		if (schedule instanceof Planner) {
			return new PlannerNotificationGenerator();
		} else if (schedule instanceof DistributionSchedule) {
			// A pitch generator is bound to the site found by the schedule's context id.
			Site site = sitePartnerManager.getSiteByContextId(schedule.getContextID());
			return new PitchNotificationGenerator(site);
		} else {
			// Any schedule that is neither a Planner nor a DistributionSchedule is rejected here.
			throw new UnsupportedOperationException("Notification generator for schedule " + schedule + " " + schedule.getClass() + " is not available");
		}

	}
}
