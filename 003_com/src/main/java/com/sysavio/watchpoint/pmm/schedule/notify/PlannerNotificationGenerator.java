/*
 * Decides whether a planner schedule is late and words its warning. The base getNotification
 * shifts the schedule date by the offset from getNoficiationOffset, tests each title with
 * isTitleDelayed, and then calls addMessage once with the delayed titles. The message holds the
 * schedule date, the source partner name and the titles' metadata values.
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

public class PlannerNotificationGenerator extends AbstractNotificationGenerator {

    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil(
        "partner");

	@Override
	protected String getType() {
		return "planner";
	}

	@Override
    protected void addMessage(Notification notification, Collection<Title> problemTitles) {

        // Comma-joined metadata value for each delayed title, or the title's ID when the value is
        // empty; the base constructor throws when the field name or type is missing, so this is
        // not null here.
        String values = super.constructMessage(problemTitles);

        SlimSchedule schedule = notification.getSchedule();
        String date = new SimpleDateFormat("yyyy-MM-dd").format( schedule.getDate() );
        String source = getSource( schedule );
        String msg = messageUtil.getMessageValue(
            "warnAssetsForPlannerAreLate", new Object[] { date, source,
                values });
        notification.addMessage( msg);
    }

    private String getSource(SlimSchedule schedule) {
        long id = schedule.getSourcePartnerID();
        // read container cache - that is where the information is stored.
        @SuppressWarnings("unchecked")
        ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup("Container Cache");

        // Every cache entry is scanned for a partner container with this ID, and the partner
        // service is asked only when the cache is absent or has no match.
        if (containerCache != null) {
            for (Serializable key : containerCache.getKeys()) {
                IContainer container = containerCache.get(key);
                long containerId = container.getContainerId();
                if (container.getContainerType() == ContainerType.PARTNER && containerId == id) {
                    return container.getContainerName();
                }
            }
        }

        IPartnerManagement pm = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
        final Partner partner = pm.getPartner(id);
        if (partner != null) {
            return partner.getName();
        } else {
            throw new ScheduleRuntimeException("Cannot find partner " + id);
        }
    }

    @Override
    protected boolean isTitleDelayed(Title title) {
        // Any status other than READY or APPROVED counts as delayed, including a null status.
        return ((title.getStatus() != TitleStatus.READY) && (title
                .getStatus() != TitleStatus.APPROVED));
    }

    @Override
    protected NotificationSetting getNoficiationOffset()
    {
        Map<String, String> settings = getConfiguration();
        // This is read again on each call, and a missing or non-numeric value makes parseInt throw
        // NumberFormatException. For example, an offset of -14 on a schedule dated day 30 at
        // midnight gives a deadline of day 16, so checks start on day 16.
        return new NotificationSetting( Integer.parseInt(settings.get(PROP_PLANNER_STATUS_OFFSET )));
    }
}
