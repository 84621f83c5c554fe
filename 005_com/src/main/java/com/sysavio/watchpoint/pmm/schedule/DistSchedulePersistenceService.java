/*
 * Reads and saves DistributionSchedule rows through the Hibernate session bound to the current
 * context. save checks the partner context id and the date first and reports every gap together in
 * one ValidationException. Only a schedule that passes both checks reaches the session. start and
 * stop do nothing.
 */
package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * "Distribution Schedule Persistence": stores pitch schedules. A pitch schedule belongs to a partner
 * context and a pitch date; one without them is refused.
 */
public class DistSchedulePersistenceService implements IDistSchedulePersistenceService {

    private static final Logger logger = Logger.getLogger(DistSchedulePersistenceService.class);

    @Override
    public String getServiceName() {
        return "Distribution Schedule Persistence";
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    @Transactional
    public DistributionSchedule get(Long id) {
        // Hibernate's Session.get returns null when no row has the id.
        return getSession().get(DistributionSchedule.class, id);
    }

    @Override
    @Transactional
    public void save(DistributionSchedule schedule) throws ValidationException {
        // Messages are collected rather than thrown one at a time, so a schedule missing both
        // fields reports two messages.
        List<ValidationMessage> messages = new ArrayList<>();
        if (schedule.getContextID() == null) {
            messages.add(new ValidationMessage("The pitch schedule has no partner context."));
        }
        if (schedule.getDate() == null) {
            messages.add(new ValidationMessage("The pitch schedule has no pitch date."));
        }
        if (!messages.isEmpty()) {
            throw new ValidationException("Invalid pitch schedule", messages);
        }
        // saveOrUpdate inserts a schedule that Hibernate sees as new and updates one it sees as
        // already stored.
        getSession().saveOrUpdate(schedule);
        logger.debug("Saved pitch schedule " + schedule.getId());
    }

    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }
}
