package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.StudioLock;

/**
 * Interface for reading, creating, updating, and deleting operations on {@link StudioLock} instances.
 * Extends the generic {@link DataAccessInterface}. 
 * 
 *
 */
public interface StudioLockDAI extends DataAccessInterface<StudioLock, Long> {
	
}
