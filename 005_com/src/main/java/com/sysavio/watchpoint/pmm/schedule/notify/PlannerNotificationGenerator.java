/*
 * Builds notifications for planner schedules. A title counts as late while its status is neither
 * READY nor APPROVED, and the day offset comes from the planner_schedule_offset setting. The
 * message holds the schedule date, the source partner's name and the late titles' metadata values.
 * The partner name is looked up first in the container cache, then through partner management; if
 * neither finds it, an exception ends the notification.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.schedule.ScheduleRuntimeException;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Map;

/**
 * A planner notification generator.
 */
public class PlannerNotificationGenerator extends AbstractNotificationGenerator {

	/**
	 * Shared by every instance; resolves the warning text by key.
	 */
	private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("partner");

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sysavio.watchpoint.pmm.schedule.notify.
	 * AbstractNotificationGenerator#getType()
	 */
	protected String getType() {
		return "planner";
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

		String titleNames = super.constructMessage(titles);

		SlimSchedule schedule = n.getSchedule();
		String date = new SimpleDateFormat("yyyy-MM-dd").format(schedule.getDate());
		// May throw ScheduleRuntimeException, which then leaves getNotification with no
		// notification returned.
		String s = getSource(schedule);

		// The three arguments fill the message in order: date, partner name, title names.
		String msg = messageUtil.getMessageValue("warnAssetsForPlannerAreLate", new Object[] { date, s, titleNames });
		n.addMessage(msg);
	}

	/**
	 * Resolves the source partner name.
	 * 
	 * @param schedule
	 *            the {@link SlimSchedule} being processed
	 * @return partner name
	 */
	private String getSource(SlimSchedule schedule) {
		long partnerId = schedule.getSourcePartnerID();

		// lookup source in the cache
		ICacheService<IContainer>  cache = (ICacheService<IContainer> ) ServiceRegistry.getDefault()
				.lookup("Container Cache");

		// first try the cache if available
		if (cache != null) {
			// Scans every cached key, so the cost grows with the cache size; only PARTNER
			// containers with the same id match.
			for (Serializable key : cache.getKeys()) {
				IContainer container = cache.get(key);
				long id = container.getContainerId();
				if (container.getContainerType() == ContainerType.PARTNER
						&& id == partnerId) {
					return container.getContainerName();
				}
			}
		}

		// otherwise get the partner from the partner management service
		IPartnerManagement pm = ServiceRegistry
				.getDefault().lookup(IPartnerManagement.class);

		// Reached when the cache is absent or holds no matching partner container.
		Partner partner = pm.getPartner(partnerId);

		if (partner != null) {
			return partner.getName();
		} else {
			throw new ScheduleRuntimeException("Cannot find partner "
					+ partnerId);
		}

	}

	@Override
	protected boolean isTitleDelayed(Title title) {
		// Any other status, including null, marks the title as late.
		return (title.getStatus() != TitleStatus.READY)
				&& (title.getStatus() != TitleStatus.APPROVED);
	}

	@Override
	protected NotificationSetting getNoficiationOffset() {
		Map<String, String> progSettings = getConfiguration();
		// Integer.parseInt throws NumberFormatException when the setting is missing or not
		// numeric.
		return new NotificationSetting(Integer.parseInt(progSettings.get(PROP_PLANNER_STATUS_OFFSET)));
	}
}
