/*
 * Looks up protection keys by name with named JPA queries on the entity manager inherited from
 * PersistenceDAO, either a single key or every key whose name is in a given set.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.ProtectionKeyDAI;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.persistence.Query;

/**
 * Protection keys in the studio database.
 */
public class ProtectionKeyPDAO extends PersistenceDAO<ProtectionKey, Long> implements ProtectionKeyDAI {

	public ProtectionKeyPDAO(JPAPersistenceContext persistenceContext) {
		super(ProtectionKey.class, persistenceContext);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ProtectionKey> findByNames(Set<String> names) {
		// A null or empty set returns a new, mutable empty list without running the query, so the
		// names parameter is never bound to an empty collection.
		if (names == null || names.isEmpty()) {
			return new ArrayList<ProtectionKey>();
		}
		Query query = getEntityManager().createNamedQuery("ProtectionKey.ByNames");
		query.setParameter("names", names);
		return query.getResultList();
	}

	@Override
	public ProtectionKey findByName(String name) {
		Query query = getEntityManager().createNamedQuery("ProtectionKey.ByName");
		query.setParameter("name", name);
		// Null when no key has the name, through the base class helper rather than
		// getSingleResult, which would throw.
		return (ProtectionKey) getSingleResultOrNull(query);
	}
}

