/*
 * Contract of the pitch schedule store: get reads one schedule by id, and save stores one or
 * throws ValidationException when it fails its checks.
 */
package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.workflow.core.service.Service;

/**
 * Stores the pitch (distribution) schedules.
 */
public interface IDistSchedulePersistenceService extends Service {

    DistributionSchedule get(Long id);

    void save(DistributionSchedule schedule) throws ValidationException;
}
