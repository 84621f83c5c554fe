/*
 * Gives JPA access to connection types stored in the studio database; it declares no queries of
 * its own, so all its operations come from PersistenceDAO, bound to ConnectionType with Long keys.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.ConnectionTypeDAI;
import com.sysavio.watchpoint.studio.dto.ConnectionType;

/**
 * Connection types in the studio database.
 */
public class ConnectionTypePDAO extends PersistenceDAO<ConnectionType, Long> implements ConnectionTypeDAI {

	public ConnectionTypePDAO(JPAPersistenceContext persistenceContext) {
		super(ConnectionType.class, persistenceContext);
	}
}
