/*
 * Builds notifications for distribution (pitch) schedules bound to one site. The base
 * getNotification calls isTitleDelayed for each title and addMessage once if any title is late. A
 * title counts as late unless its distribution records show it DISTRIBUTED to the site, or, for a
 * logical site, to every child site, checked recursively. The day offset comes from the
 * pitch_schedule_offset setting.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A distribution schedule (pitch) notification generator.
 */
public class PitchNotificationGenerator extends AbstractNotificationGenerator {

	/**
	 * Shared by every instance; resolves the warning text by key.
	 */
	private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("partner");
	
	private ISiteManager siteManager = (ISiteManager) InjectionUtil
			.injectInstance("cms/SiteManager/local",
					ISiteManager.class);
	
	/**
	 * The site resolved from the schedule's context id; it drives both the delay check and the
	 * site name in the message.
	 */
	private Site site;
	
	public PitchNotificationGenerator(Site site) {
		this.site = site;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sysavio.watchpoint.pmm.schedule.notify.
	 * AbstractNotificationGenerator#getType()
	 */
	protected String getType() {
		return "pitch";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sysavio.watchpoint.pmm.schedule.notify.
	 * AbstractNotificationGenerator#getNoficiationOffset()
	 */
	@Override
	protected NotificationSetting getNoficiationOffset() {

		Map<String, String> progSettings = getConfiguration();
		// Integer.parseInt throws NumberFormatException when the setting is missing or not
		// numeric. Example: offset -3 with a schedule on the 10th gives a deadline of the 7th, so
		// warnings start on the 7th.
		return new NotificationSetting(Integer.parseInt(progSettings.get(PROP_PITCHER_STATUS_OFFSET)));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sysavio.watchpoint.pmm.schedule.notify.
	 * AbstractNotificationGenerator
	 * #addMessage(com.sysavio.watchpoint.pmm.schedule.notify.Notification,
	 * java.util.Collection)
	 */
	@Override
	protected void addMessage(Notification n, Collection<Title> titles) {
		// Title values are joined with ", ", and a title with no metadata value is shown by its
		// id.
		String titleNames = super.constructMessage(titles);

		SlimSchedule schedule = n.getSchedule();
		// A new formatter per call, since SimpleDateFormat instances are not thread-safe.
		String date = new SimpleDateFormat("yyyy-MM-dd").format(schedule.getDate());

		// The three arguments fill the message in order: site name, schedule date, title names.
		String msg = messageUtil.getMessageValue("warnTitlesNotDistributedSuccessfully", new Object[]{site.getName(), date, titleNames});
		n.addMessage(msg);
	}

	@Override
	protected boolean isTitleDelayed(Title title) {
		// One site-manager lookup per title, returning its records for every site.
		List<DistributionSiteTitle> distributeTitles = siteManager
				.getDistributionSiteTitles(title.getId());
		return !isSiteTitleDistributed(site, distributeTitles);
	}
	
	/**
	 * Returns true only when the title is distributed to this site, or to each child of a logical
	 * site. Example: a logical site with children A (DISTRIBUTED) and B (pending) gives A true,
	 * then B false, and the loop stops with false.
	 */
	private boolean isSiteTitleDistributed(Site site,
			List<DistributionSiteTitle> distributeTitles) {
		boolean isDistributed = true;
		// No records at all means not distributed, whatever the site type.
		if(distributeTitles.isEmpty()) {
			return false;
		}
		if(SiteType.LOGICAL.equals(site.getType())) {
			// A logical site without children can never count as distributed.
			if(site.getSiteChildren().isEmpty()) {
				return false;
			}
			Site childSite;
			for (Iterator i = site.getSiteChildren().iterator(); i.hasNext();) {
				childSite = (Site) i.next();
				isDistributed = isSiteTitleDistributed(childSite, distributeTitles);
				if(!isDistributed) {
					break;
				}
			}
		} else {
			// Only records for this site's id are checked. If none match, the title counts as
			// not distributed here.
			isDistributed = false;
			for (DistributionSiteTitle siteTitles : distributeTitles) {
				// With several matching records, any one that is not DISTRIBUTED ends the loop
				// with false; all must be DISTRIBUTED for true.
				if (site.getId().equals(siteTitles.getDistributionSite().getId())) {
						isDistributed = DistributionStatus.DISTRIBUTED.equals(siteTitles.getStatus());
						if (!isDistributed) {
							break;
						}
				}
			}
		}
		return isDistributed;
	}
}
