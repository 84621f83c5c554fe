/*
 * Reads and deletes node definitions through JPA. Most finders run a named query, bind its
 * parameters and either return the results unchanged or pass projection rows through
 * buildNodeDefinitions, which builds partly filled DTOs by column position. Two finders build JPQL
 * text at run time. findByKeys builds an IN list of ids. findSuperStateNodeDefinitionsByMessages
 * builds nested subqueries, then uses buildNodeDefMessageMapping and isSameSetOfMessages to keep
 * only exact message-set matches. Every call goes through the inherited getEntityManager, which
 * throws IllegalStateException until the persistence context is initialized.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.NodeDefinitionDTODAI;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.NoResultException;
import javax.persistence.Query;

/**
 * @see NodeDefinitionDTODAI
 * 
 */
public class NodeDefinitionDTOPDAO extends PersistenceDAO<NodeDefinitionDTO, Long>
		implements NodeDefinitionDTODAI {

	/**
	 * Constructor.
	 *
	 * @param persistenceContext The persistence context for this DAO to
	 *                           use for database usage.
	 */
	public NodeDefinitionDTOPDAO(JPAPersistenceContext persistenceContext) {
		// The entity class given here is what the inherited getFromClause turns into "FROM " plus
		// the fully qualified NodeDefinitionDTO name, which the hand-built queries below use.
		super(NodeDefinitionDTO.class, persistenceContext);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<NodeDefinitionDTO> findAll() {
		final String queryName = "NodeDefinitionDTO.All";
		final Query query = getEntityManager().createNamedQuery(queryName);
		// The named query yields Object[] projection rows rather than entities, so they must go
		// through buildNodeDefinitions before being returned as DTOs.
		return buildNodeDefinitions(query.getResultList());
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<NodeDefinitionDTO> findByResourceType(final long resourceTypeId) {
		final String queryName = "NodeDefinitionDTO.ByResourceType";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("resourceTypeId", resourceTypeId);
		return buildNodeDefinitions(query.getResultList());
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<NodeDefinitionDTO> findSingleNodeDefinitionsByResourceType(final long resourceTypeId) {
		final String queryName = "NodeDefinitionDTO.SingleNodeDefinitionsByResourceType";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("resourceTypeId", resourceTypeId);
		return buildNodeDefinitions(query.getResultList());
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<NodeDefinitionDTO> findSingleNodeDefinitionsByResourceTypeAndMessageType(final long resourceTypeId,
			final boolean incoming) {
		final String queryName = "NodeDefinitionDTO.SingleNodeDefinitionsByResourceTypeAndMessageType";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("resourceTypeId", resourceTypeId);
		query.setParameter("incoming", incoming);
		query.setParameter("type", NodeDefinitionType.MessageNode);
		// The result list is returned as the named query produces it, not through
		// buildNodeDefinitions, so its elements are whatever that query selects.
		return query.getResultList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<NodeDefinitionDTO> findByParentUsage(final long nodeDefinitionId) {
		final String queryName = "NodeDefinitionDTO.ByParentUsage";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("nodeDefinitionId", nodeDefinitionId);
		return query.getResultList();
	}

	@Override
	public NodeDefinitionDTO findByPath(final String path) {
		final String queryName = "NodeDefinitionDTO.ByPath";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("path", path);
		NodeDefinitionDTO result = null;
		try {
			// getSingleResult throws NoResultException when no row matches, and the catch turns
			// that into a null return; a NonUniqueResultException for several matches is not
			// caught and propagates.
			result = (NodeDefinitionDTO)query.getSingleResult();
		} catch (NoResultException e) {
			// not found, null is returned
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<NodeDefinitionDTO> findSuperStateNodeDefinitionsByMessages(
			final Set<Message> messages) {
		// Querying Node Definitions by their messages isn't an easy task
		// since we have many-to-many relationship of a Node Definition
		// to a set of messages. We need all the messages passed match the Node Definition 
		// messages. Hence we gotta do a little of work.

		if ((messages == null) || (messages.isEmpty())) {
			// A null or empty set returns a new empty list without any query, since the loop below
			// needs at least one message to open the subquery chain.
			return new ArrayList<NodeDefinitionDTO>();
		}

		// search for the mapping of Node Definitions to their message ids
		final StringBuilder queryBuf = new StringBuilder();
		// The outer select returns one (node definition id, message id) pair for every message of
		// each node definition that passes all nested filters, not only the requested messages.
		queryBuf.append("SELECT nd.id, message.id ");
		queryBuf.append(getFromClause()).append(" nd, ");
		queryBuf.append("IN (nd.messages) message ");
		queryBuf.append("WHERE nd.id in (");
		boolean first = true;
		for (final Message message : messages) {
			if (first) {
				first = false;
			}
			else {
				// Each further message opens another nested subquery, so a node definition must be
				// of type 1 and hold every requested message. For message ids 7 and 9 the text
				// becomes "WHERE nd.id in (SELECT ... message.id = 7 and nd.id in (SELECT ...
				// message.id = 9))".
				queryBuf.append(" and nd.id in (");
			}
			queryBuf.append("SELECT nd.id ");
			queryBuf.append(getFromClause()).append(" nd, ");
			queryBuf.append("IN (nd.messages) message ");
			queryBuf.append("WHERE nd.type = 1 AND message.id = ").append(message.getId());
		}
		for (int i = 1; i < messages.size(); i++) {
			queryBuf.append(")");
		}
		queryBuf.append(")");
		final Query query = getEntityManager().createQuery(queryBuf.toString());

		// Because the outer rows list all of a candidate's messages, the map holds each
		// candidate's complete message id set, which the size check below relies on.
		final Map<Long, Set<Long>> ndMessagesMap = buildNodeDefMessageMapping(query.getResultList());
		final List<NodeDefinitionDTO> nodeDefinitions = new ArrayList<NodeDefinitionDTO>(); 
		for (final Map.Entry<Long, Set<Long>> ndMessagesMapEntry : ndMessagesMap.entrySet()) {
			final Long nodeDefID = ndMessagesMapEntry.getKey();
			final Set<Long> mappedMessages = ndMessagesMapEntry.getValue();
			// we already know that mappedMessages is a subset,
			// need to check for the same sizing.
			if (isSameSetOfMessages(mappedMessages, messages)) {
				// Each returned DTO carries only its id; every other field keeps whatever a new
				// NodeDefinitionDTO holds.
				final NodeDefinitionDTO nodeDefinition = new NodeDefinitionDTO();
				nodeDefinition.setId(nodeDefID);
				nodeDefinitions.add(nodeDefinition);
			}
		}

		return nodeDefinitions;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<NodeDefinitionDTO> findSingleNodeDefinitionsByMessage(final long id) {
		final String queryName = "NodeDefinitionDTO.SingleNodeDefinitionsByMessage";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("id", id);
		return buildNodeDefinitions(query.getResultList());
	}

	@Override
	public int getCountByParentUsage(final long nodeDefinitionId) {
		final String queryName = "NodeDefinitionDTO.CountByParentUsage";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("nodeDefinitionId", nodeDefinitionId);
		final Long count = (Long)query.getSingleResult();
		// The Long count is narrowed with intValue, so a count above Integer.MAX_VALUE would wrap.
		return count.intValue();
	}

	@Override
	public int getCountByResourceType(final long resourceTypeId) {
		final String queryName = "NodeDefinitionDTO.CountByResourceType";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("resourceTypeId", resourceTypeId);
		final Long count = (Long)query.getSingleResult();
		return count.intValue();
	}

	@Override
	public int getCountByMessage(final long messageId) {
		final String queryName = "NodeDefinitionDTO.CountByMessage";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("messageId", messageId);
		final Long count = (Long)query.getSingleResult();
		return count.intValue();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<NodeDefinitionDTO> findByKeys(final Collection<Long> keys) {
		// Returns early because an empty key collection would produce an IN clause with nothing
		// inside it.
		if ((keys == null) || (keys.size() == 0)) {
			return new ArrayList<NodeDefinitionDTO>();
		}

		final StringBuilder queryBuf = new StringBuilder();
		queryBuf.append("SELECT nd.id, nd.name ");
		queryBuf.append(getFromClause()).append(" nd ");
		queryBuf.append("WHERE nd.id IN ( ");

		boolean first = true;
		for (final Long key : keys) {
			if (!first) {
				queryBuf.append(", ");
			}
			else {
				first = false;
			}
			// Keys are appended as decimal literals, so keys 3 and 8 give "WHERE nd.id IN ( 3, 8 )
			// ". A null key throws NullPointerException here.
			queryBuf.append(key.toString());
		}
		queryBuf.append(" ) ");
		final Query query = getEntityManager().createQuery(queryBuf.toString());
		// Only id and name are selected, so buildNodeDefinitions fills those two fields and leaves
		// the attached ResourceType empty.
		return buildNodeDefinitions(query.getResultList());
	}

	@Override
	public int getCountByName(final String name) {
		final String queryName = "NodeDefinitionDTO.CountByName";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("name", name);
		final Long count = (Long)query.getSingleResult();
		return count.intValue();
	}

	@Override
	public void deleteNodeDefinitionReferences(final long nodeDefinitionId){
		// This is native SQL on the parent map table, so it bypasses entity mappings and any
		// loaded entities. Under JPA, executeUpdate needs an active transaction or it throws
		// TransactionRequiredException.
		final String sqlQuery = "DELETE from TB_NODEDEFINITIONPARENTMAP WHERE NODEDEFINITIONID= :nodeDefinitionId";
		final Query query = getEntityManager().createNativeQuery(sqlQuery);
		query.setParameter("nodeDefinitionId", nodeDefinitionId);
	    query.executeUpdate();
	}

	/**
	 * Maps each Object[] row by position: 0 id, 1 name, 2 type, 3 to 5 resource type id, name and
	 * out-of-the-box flag. Shorter rows leave later fields unset, and columns past index 5 are
	 * ignored.
	 */
	private List<NodeDefinitionDTO> buildNodeDefinitions(final List<?> data) {
		final List<NodeDefinitionDTO> nodeDefinitions = new ArrayList<NodeDefinitionDTO>();
		if (data != null) {
			for (final Object dataObject : data) {
				final Object[] columns = (Object[])dataObject;
				final NodeDefinitionDTO nodeDefinition = new NodeDefinitionDTO();
				// A new ResourceType is attached before the column loop, so getResourceType() is
				// non-null for every built DTO even when the row has no resource type columns.
				nodeDefinition.setResourceType(new ResourceType());
				for (int i = 0; i < columns.length; i++) {
					switch (i) {
						case 0:
							nodeDefinition.setId((Long)columns[0]);
							break;
						case 1:
							nodeDefinition.setName((String)columns[1]);
							break;
						case 2:
							nodeDefinition.setType((NodeDefinitionType)columns[2]);
							break;
						case 3:
							nodeDefinition.getResourceType().setId((Long)columns[3]);
							break;
						case 4:
							nodeDefinition.getResourceType().setName((String)columns[4]);
							break;
						case 5:
							nodeDefinition.getResourceType().setOutOfTheBox((Boolean)columns[5]);
							break;
					}
				}
				nodeDefinitions.add(nodeDefinition);
			}
		}
		return nodeDefinitions;
	}

	/**
	 * Groups (node definition id, message id) rows into one id set per node definition; HashMap
	 * ordering makes the order of the later result list unspecified.
	 */
	private Map<Long, Set<Long>> buildNodeDefMessageMapping(final List<?> data) {
		final Map<Long, Set<Long>> ndMessagesMap = new HashMap<Long, Set<Long>>();
		if (data != null) {
			for (final Object dataObject : data) {
				final Object[] columns = (Object[])dataObject;
				final Long nodeDefID = (Long)columns[0];
				final Long messageID = (Long)columns[1];
				Set<Long> messages = ndMessagesMap.get(nodeDefID);
				if (messages == null) {
					messages = new HashSet<Long>();
					ndMessagesMap.put(nodeDefID, messages);
				}
				messages.add(messageID);
			}
		}
		return ndMessagesMap;
	}

	private boolean isSameSetOfMessages(final Set<Long> messageIDs, final Set<Message> messages) {
		// The nested query already guarantees the candidate holds every requested message, so
		// equal sizes plus containment mean equal sets. Requested {7, 9} against a stored {7, 9,
		// 12} fails on size, 3 against 2.
		if (messageIDs.size() == messages.size()) {
			for(final Message message : messages) {
				if (!messageIDs.contains(message.getId())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<NodeDefinitionDTO> findByMessageUID(final String messageUID, final NodeDefinitionType type) {
		final String queryName = "NodeDefinitionDTO.ByMessageUID";
		final Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("messageUID", messageUID);
		query.setParameter("type", type);
		// Like findSingleNodeDefinitionsByResourceTypeAndMessageType, this returns the named
		// query's results without the positional row mapping.
		return query.getResultList();
	}
}
