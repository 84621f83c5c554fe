package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;

/**
 * This service notifies the partner of movement to various schedule statuses.  Implementations of this
 * service should exist for Pitch Schedule and Pitch Response Schedule
 */
public interface IScheduleNotifier extends Service {

    /**
     * The defacto builder method, given all the inputs, it builds as much as it can, to a complete
     * Notification object.
     * @param schedule
     * @return The Notification object, or null if enough info wasn't provided to construct one.
     */
    public Notification getNotification(Schedule schedule);

    public ScheduleStatistics getScheduleStatistics();

    public Collection<Notification> getCurrentNotifications();
}
