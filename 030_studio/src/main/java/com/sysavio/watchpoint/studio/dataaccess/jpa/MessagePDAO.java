/*
 * Looks up resource-type messages with named JPA queries run on the entity manager inherited from
 * PersistenceDAO. Each method binds its arguments by parameter name to a query looked up by name,
 * then returns a list, a single message or an int count. Parameter names must match the names the
 * named queries declare, or the bind fails at run time.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.MessageDAI;
import com.sysavio.watchpoint.studio.dto.Message;
import java.util.List;
import javax.persistence.Query;

/**
 * Messages of resource types in the studio database.
 */
public class MessagePDAO extends PersistenceDAO<Message, Long> implements MessageDAI {

	public MessagePDAO(JPAPersistenceContext persistenceContext) {
		super(Message.class, persistenceContext);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Message> findUnusedByResourceType(long resourceTypeId) {
		// The unchecked cast of the raw result list holds only while the named query selects
		// Message entities.
		Query query = getEntityManager().createNamedQuery("Message.UnusedByResourceType");
		query.setParameter("resourceTypeId", resourceTypeId);
		return query.getResultList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Message> findUnusedByResourceType(long resourceTypeId, long nodeDefinitionId) {
		// Narrows the same search by a node definition too, binding both ids to the second named
		// query.
		Query query = getEntityManager().createNamedQuery("Message.UnusedByResourceTypeAndNodeDefinition");
		query.setParameter("resourceTypeId", resourceTypeId);
		query.setParameter("nodeDefinitionId", nodeDefinitionId);
		return query.getResultList();
	}

	@Override
	public Message findByUID(String uid) {
		Query query = getEntityManager().createNamedQuery("Message.ByUID");
		query.setParameter("uid", uid);
		// Uses the base class helper rather than Query.getSingleResult, which throws
		// NoResultException when no row has the UID.
		return (Message) getSingleResultOrNull(query);
	}

	@Override
	public int getCountByUID(String uid) {
		Query query = getEntityManager().createNamedQuery("Message.CountByUID");
		query.setParameter("uid", uid);
		// A count comes back as some Number subtype depending on the JPA provider, so it is cast
		// to Number, not Long, and narrowed with intValue to the int the interface returns.
		return ((Number) query.getSingleResult()).intValue();
	}

	@Override
	public int getCountByResourceTypeAndName(long resourceTypeId, String messageName) {
		Query query = getEntityManager().createNamedQuery("Message.CountByResourceTypeAndName");
		query.setParameter("resourceTypeId", resourceTypeId);
		query.setParameter("name", messageName);
		return ((Number) query.getSingleResult()).intValue();
	}
}

