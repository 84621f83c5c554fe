package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.ProtectionKey;

import java.util.List;
import java.util.Set;

/**
 * Interface for reading, creating, updating, and deleting operations on {@link ProtectionKey} instances.
 * Extends the generic {@link DataAccessInterface}. 
 * 
 *
 */
public interface ProtectionKeyDAI extends DataAccessInterface<ProtectionKey, Long> {

	/**
	 * Find all {@link ProtectionKey} objects persisted in the data source 
	 * that are associated with a specific list of names.
	 * 
	 * @param names the list of protection key names to lookup
	 * @return the list of matching keys
	 */
	List<ProtectionKey> findByNames(Set<String> names);

	
	/**
	 * Find a {@link ProtectionKey} object persisted in the data source that matches a specific name.
	 * @param name the name of the protection key to lookup
	 * @return the matching key
	 */
	ProtectionKey findByName(String name);
}
