/*
 * Collects, for one schedule, the ids of titles that have a problem and the messages about it. The
 * constructor wraps the schedule in a SlimSchedule and copies its title list. Callers then add ids
 * and messages in any order. getTitles matches the copied titles against the added ids and keeps
 * the schedule's order.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * A warning about a schedule: the titles of the schedule that have a problem, and the messages
 * that describe it.
 */
public class Notification implements Serializable {

    private static final long serialVersionUID = -3406176232310398271L;

    private final SlimSchedule schedule;

    private final List<Title> scheduleTitles = new ArrayList<Title>();

    /**
     * LinkedHashSet drops a repeated id and keeps insertion order, though getTitles follows
     * schedule order instead.
     */
    private final Set<Long> titleIds = new LinkedHashSet<Long>();

    private final List<String> messages = new ArrayList<String>();

    public Notification(Schedule schedule) {
        this.schedule = new SlimSchedule(schedule);
        // With no title list the copy stays empty, so getTitles returns nothing whatever ids are
        // added.
        if (schedule.getTitles() != null) {
            scheduleTitles.addAll(schedule.getTitles());
        }
    }

    public SlimSchedule getSchedule() {
        return schedule;
    }

    public void addTitleId(Long titleId) {
        titleIds.add(titleId);
    }

    /**
     * Returns the live set, so a caller's changes alter this notification.
     */
    public Set<Long> getTitleIds() {
        return titleIds;
    }

    /**
     * The titles of the schedule that the notification is about.
     */
    public Collection<Title> getTitles() {
        List<Title> titles = new ArrayList<Title>();
        for (Title title : scheduleTitles) {
            // Ids not among the schedule's titles are skipped; e.g. titles 1, 2, 3 with ids {3, 9}
            // give only title 3.
            if (titleIds.contains(title.getId())) {
                titles.add(title);
            }
        }
        return titles;
    }

    public void addMessage(String message) {
        messages.add(message);
    }

    /**
     * Live list, in the order messages were added.
     */
    public List<String> getMessages() {
        return messages;
    }
}
