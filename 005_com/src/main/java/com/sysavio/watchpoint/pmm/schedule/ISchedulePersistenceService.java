package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.workflow.core.service.Service;

import java.io.Serializable;

/**
 * A service that manages persistence for Schedule and related entities.
 */
public interface ISchedulePersistenceService extends Service {

    /**
     * Marks the schedule as persistent
     * @param scheduleItem
     */
    public void save(Schedule scheduleItem);
    
    /**
     * Returns the Schedule with the given identifier.
     */
    public Schedule get(Serializable id); 
    
    /**
     * Removes the given Schedule from persistence.
     */
    public void delete(Schedule scheduleItem);

}
