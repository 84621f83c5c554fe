/*
 * Reads and saves Schedule rows through the Hibernate session bound to the current context. delete
 * does not remove a row; it marks the row inactive and saves it again. start and stop do nothing.
 */
package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Schedule;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * "Schedule Persistence": stores planners and pitch schedules. A deleted schedule stays stored but
 * inactive, so the schedule searches (which look at active schedules only) no longer find it.
 */
public class SchedulePersistenceService implements ISchedulePersistenceService {

    private static final Logger logger = Logger.getLogger(SchedulePersistenceService.class);

    @Override
    public String getServiceName() {
        return "Schedule Persistence";
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    @Transactional
    public void save(Schedule scheduleItem) {
        // The same call serves both new and already stored schedules.
        getSession().saveOrUpdate(scheduleItem);
        logger.debug("Saved schedule " + scheduleItem.getId());
    }

    @Override
    @Transactional
    public Schedule get(Serializable id) {
        // Returns null, as Hibernate's Session.get does, when no row has the id.
        return getSession().get(Schedule.class, id);
    }

    @Override
    @Transactional
    public void delete(Schedule scheduleItem) {
        // The flag is set before saving so the stored row becomes inactive; the object passed in
        // is changed as well.
        scheduleItem.setIsActive(false);
        getSession().saveOrUpdate(scheduleItem);
        logger.debug("Deleted schedule " + scheduleItem.getId());
    }

    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }
}
