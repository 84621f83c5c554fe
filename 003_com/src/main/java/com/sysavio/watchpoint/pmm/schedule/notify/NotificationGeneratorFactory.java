/*
 * Chooses a notification generator by the runtime type of a schedule. Planners get a planner
 * generator, distribution schedules get a pitch generator bound to their site, and any other type
 * is rejected with an exception.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;

public class NotificationGeneratorFactory {

    private ISitePartnerManager sitePartnerManager = (ISitePartnerManager) InjectionUtil
        .injectInstance("/cms/SitePartnerManager/local", ISitePartnerManager.class);
	protected NotificationGeneratorFactory() {

	}

	static public NotificationGeneratorFactory newInstance() {
		return new NotificationGeneratorFactory();
	}

	public INotificationGenerator newGenerator(Schedule schedule) {
		if (schedule instanceof Planner) {
			return new PlannerNotificationGenerator();
		}
		if (schedule instanceof DistributionSchedule) {
            // The site is looked up from the schedule's context ID on each call, and each call
            // builds a fresh generator, which reads its configuration in the base constructor.
            Site site = sitePartnerManager.getSiteByContextId(schedule.getContextID());
			return new PitchNotificationGenerator(site);
		}
		throw new UnsupportedOperationException(
				"Notification generator for schedule " + schedule + " " + schedule.getClass()
						+ " is not available");
	}
}
