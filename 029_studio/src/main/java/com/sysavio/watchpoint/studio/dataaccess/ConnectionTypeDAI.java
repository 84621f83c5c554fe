package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.ConnectionType;

/**
 * Interface for reading, creating, updating, and deleting operations on {@link ConnectionType} instances.
 * Extends the generic {@link DataAccessInterface}. 
 * 
 *
 */
public interface ConnectionTypeDAI extends DataAccessInterface<ConnectionType, Long> {

}
