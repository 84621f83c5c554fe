package com.sysavio.watchpoint.pmm.dao;

import com.sysavio.watchpoint.pmm.entities.Context;

/**
 * Reads the partner contexts that jobs and schedules belong to.
 */
public interface IContextDAO {

    Context findByKey(Long key);
}
