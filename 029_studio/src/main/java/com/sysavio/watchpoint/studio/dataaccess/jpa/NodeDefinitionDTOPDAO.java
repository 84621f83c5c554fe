package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.NodeDefinitionDTODAI;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.lock.ILock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Query;

/**
 * Data access for NodeDefinitionDTO. Most finders run named queries whose rows are Object arrays
 * mapped by column position in buildNodeDefinitions, so the named queries' column order must match
 * that mapping.
 */
public class NodeDefinitionDTOPDAO extends PersistenceDAO<NodeDefinitionDTO, Long>
                                   implements NodeDefinitionDTODAI
{
    public NodeDefinitionDTOPDAO (JPAPersistenceContext persistenceContext)
    {
        super (NodeDefinitionDTO.class, persistenceContext);
    }

    /**
     * Find all NodeDefinitionDTOs in the system.
     *
     * @return - all NodeDefinitionDTOs in the system.
     */
    @Override
    public List<NodeDefinitionDTO> findAll()
    {
        String queryName = "NodeDefinitionDTO.All";
        Query query = getEntityManager ().createNamedQuery (queryName);
        // The result rows are projections, not entities, so they go through buildNodeDefinitions
        // rather than being returned as they are.
        return buildNodeDefinitions (query.getResultList ());
    }

    /**
     * Find NodeDefinitionDTOs that have the specified ResourceType
     *
     * @param resourceTypeId - the ID of the ResourceType
     *
     * @return - all NodeDefinitionDTOs in the system with the given ResourceType
     */
    @Override
    public List<NodeDefinitionDTO> findByResourceType (long resourceTypeId)
    {
        String queryName = "NodeDefinitionDTO.ByResourceType";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("resourceTypeId", resourceTypeId);
        return buildNodeDefinitions (query.getResultList ());
    }

    /**
     * Finds subset of NodeDefinitionDTOs that are based on a specified ResourceType
     * and are of type NodeDefinitionType.SINGLE.
     *
     * @param resourceTypeId - ID of the ResourceType for which want NodeDefinitions
     *
     * @return - the single NodeDefinitions of the given ResourceType
     */
    @Override
    public List<NodeDefinitionDTO> findSingleNodeDefinitionsByResourceType (long resourceTypeId)
    {
        String queryName = "NodeDefinitionDTO.SingleNodeDefinitionsByResourceType";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("resourceTypeId", resourceTypeId);
        return buildNodeDefinitions (query.getResultList ());
    }

    /**
     * Find all NodeDefinitions that use the specified NodeDefinition as a parent.
     *
     * @param nodeDefinitionId - parent NodeDefinition ID
     *
     * @return - all NodeDefinitions that use the specified NodeDefinition as a parent
     */
    @Override
    public List<NodeDefinitionDTO> findByParentUsage (long nodeDefinitionId)
    {
        String queryName = "NodeDefinitionDTO.ByParentUsage";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("nodeDefinitionId", nodeDefinitionId);
        return buildNodeDefinitions (query.getResultList ());
    }

    /**
     * Find all the Superstate NodeDefinitions that contain exactly the Messages passed in.
     *
     * @param messages - contains Messages to search on
     *
     * @return - Superstate NodeDefinitions that contain the Messages passed in (only IDs are set)
     */
    @Override
    public List<NodeDefinitionDTO> findSuperStateNodeDefinitionsByMessages (Set<Message> messages)
    {
        List<NodeDefinitionDTO> nodeDefinitions;
        if (messages != null && !messages.isEmpty ())
        {
            StringBuilder queryBuf = new StringBuilder ();

            // Each result row is a pair of node definition ID and message ID, one row per message
            // the node definition holds, which buildNodeDefMessageMapping groups by node
            // definition.
            queryBuf.append ("SELECT nd.id, message.id ");
            queryBuf.append (getFromClause ()).append (" nd, ");
            queryBuf.append ("IN (nd.messages) message ");
            queryBuf.append ("WHERE nd.id in (");

            // Adding nested set conditions due to additional test done
            // below once the query results are retrieved. This test is
            // still necessary because the generated query does not
            // retrieve exactly what it is expected, but having the
            // nested conditions reduces the size of the data returned
            boolean first = true;
            // Each message adds one nested subquery, ANDed with the ones before it, so a node
            // definition passes only if it has every message passed in. For three messages the
            // shape is "nd.id in (... and nd.id in (... and nd.id in (...)))".
            for (Message message : messages)
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    queryBuf.append (" and nd.id in (");
                }
                queryBuf.append ("SELECT nd.id ");
                queryBuf.append (getFromClause ()).append (" nd, ");
                queryBuf.append ("IN (nd.messages) message ");
                // The message ID is a long and is appended straight into the query text, so no
                // quoting is needed. nd.type = 1 narrows the match to one node definition type.
                queryBuf.append ("WHERE nd.type = 1 AND message.id = ").append (message.getId ());
            }

            // Closing the brackets...
            for (int i=1; i < messages.size (); i++)
            {
                queryBuf.append (")");
            }
            queryBuf.append (")");

            Query query = getEntityManager ().createQuery (queryBuf.toString ());

            // This is the "post processing" test. It now leaves us with only the group that has the same
            // set of messages passed in.
            Map<Long, Set<Long>> ndMessagesMap = buildNodeDefMessageMapping (query.getResultList ());
            nodeDefinitions = new ArrayList<NodeDefinitionDTO> ();
            for (Map.Entry<Long, Set<Long>> ndMessagesMapEntry : ndMessagesMap.entrySet ())
            {
                Long nodeDefID = ndMessagesMapEntry.getKey ();
                Set<Long> mappedMessages = ndMessagesMapEntry.getValue ();

                // The subqueries only guarantee a superset of the messages, so node definitions
                // that also hold other messages are removed here by comparing the full sets.
                if (isSameSetOfMessages (mappedMessages, messages))
                {
                    // Only the ID is set on the returned DTOs. Callers that need more have to load
                    // the node definition.
                    NodeDefinitionDTO nodeDefinition = new NodeDefinitionDTO ();
                    nodeDefinition.setId (nodeDefID);
                    nodeDefinitions.add (nodeDefinition);
                }
            }

        }
        else
        {
            // Nothing passed in so nothing to do
            nodeDefinitions = new ArrayList<NodeDefinitionDTO> ();
        }

        return nodeDefinitions;
    }

    /**
     * Finds set of Node Definitions that are of type NodeDefinitionType.SINGLE and
     * have the given Message.
     *
     * @param id - the ID of the Message
     *
     * @return - the single NodeDefinitions that have the given Message
     */
    @Override
    public List<NodeDefinitionDTO> findSingleNodeDefinitionsByMessage (long id)
    {
        String queryName = "NodeDefinitionDTO.SingleNodeDefinitionsByMessage";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("id", id);
        return buildNodeDefinitions (query.getResultList ());
    }

    /**
     * Get the total Count of all NodeDefinitions using the specified NodeDefinition as a parent.
     *
     * @param nodeDefinitionId - parent NodeDefinition ID
     *
     * @return - Total Count of all NodeDefinitions using the specified NodeDefinition as a parent
     */
    @Override
    public int getCountByParentUsage (long nodeDefinitionId)
    {
        String queryName = "NodeDefinitionDTO.CountByParentUsage";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("nodeDefinitionId", nodeDefinitionId);
        Long count = (Long) query.getSingleResult ();
        // The count comes back as a Long and is narrowed to int. A count above Integer.MAX_VALUE
        // would wrap around.
        return count.intValue ();
    }

    /**
     * Get the total Count of all NodeDefinitions using the specified ResourceType.
     *
     * @param resourceTypeId - parent ResourceType ID
     *
     * @return - Total Count of all NodeDefinitions using the specified ResourceType.
     */
    @Override
    public int getCountByResourceType (long resourceTypeId)
    {
        String queryName = "NodeDefinitionDTO.CountByResourceType";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("resourceTypeId", resourceTypeId);
        Long count = (Long) query.getSingleResult ();
        return count.intValue ();
    }

    /**
     * Get the total Count of all NodeDefinitions using the specified Message.
     *
     * @param messageId - parent Message ID
     *
     * @return - total Count of all NodeDefinitions using the specified Message.
     */
    @Override
    public int getCountByMessage (long messageId)
    {
        String queryName = "NodeDefinitionDTO.CountByMessage";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("messageId", messageId);
        Long count = (Long) query.getSingleResult ();
        return count.intValue ();
    }

    /**
     * Find all the NodeDefinitionDTOs that belong to the list of keys passed in. Only the IDs and names are set.
     *
     * @param keys - contains keys (IDs) to search on
     *
     * @return - a list of NodeDefinitionDTOs that belong to the list of keys passed in
     */
    @Override
    public List<NodeDefinitionDTO> findByKeys (Collection<Long> keys)
    {
        List<NodeDefinitionDTO> nodeDefinitions;
        // With null or empty keys no query is run, which also avoids writing an empty "IN ( )"
        // list.
        if (keys != null && keys.size () != 0 )
        {
            StringBuilder queryBuf = new StringBuilder ();

            queryBuf.append ("SELECT nd.id, nd.name ");
            queryBuf.append (getFromClause ()).append (" nd ");
            queryBuf.append ("WHERE nd.id IN ( ");

            boolean first = true;
            for (Long key : keys)
            {
                if (!first)
                {
                    queryBuf.append (", ");
                }
                else
                {
                    first = false;
                }
                // The keys are Longs, so each one goes into the IN list as a numeric literal. For
                // keys 3 and 7 the list is "IN ( 3, 7 )".
                queryBuf.append (key.toString ());
            }
            queryBuf.append (" ) ");

            Query query = getEntityManager ().createQuery (queryBuf.toString ());

            // Each row holds only ID and name, so the type, resource type and lock fields stay
            // unset. The resource type is an empty ResourceType.
            nodeDefinitions = buildNodeDefinitions (query.getResultList ());
        }
        else
        {
            // Nothing passed in so nothing to do
            nodeDefinitions = new ArrayList<NodeDefinitionDTO> (); 
        }

        return nodeDefinitions;
    }

    /**
     * Get the total Count of NodeDefinitions by name.
     *
     * @param name = NodeDefinition's name
     *
     * @return - the Count of NodeDefinitions by name.
     */
    @Override
    public int getCountByName (String name)
    {
        String queryName = "NodeDefinitionDTO.CountByName";
        Query query = getEntityManager ().createNamedQuery (queryName);
        query.setParameter ("name", name);
        Long count = (Long) query.getSingleResult ();
        return count.intValue ();
    }

    /**
     * Delete the NodeDefinition (by ID) from the NodeDefinitionParentMap table
     * 
     * @param nodeDefinitionId - ID of the NodeDefinition to delete
     */
    @Override
    public void deleteNodeDefinitionReferences (long nodeDefinitionId)
    {
        // This is native SQL run against the table directly, outside the entity model. Entities
        // already loaded in the persistence context are not updated by it.
        String sqlQuery = "DELETE TB_NODEDEFINITIONPARENTMAP WHERE NODEDEFINITIONID= :nodeDefinitionId";
        Query query = getEntityManager ().createNativeQuery (sqlQuery);
        query.setParameter ("nodeDefinitionId", nodeDefinitionId);
        query.executeUpdate ();
    }

    /**
     * Maps each row by position: 0 id, 1 name, 2 type, 3 to 5 resource type id, name and
     * out-of-the-box flag, 6 lock. A short row fills only its leading fields, and columns after 6
     * are ignored. A non-null result is always returned, empty if data is null.
     */
    private List<NodeDefinitionDTO> buildNodeDefinitions (List<?> data)
    {
        List<NodeDefinitionDTO> nodeDefinitions = new ArrayList<NodeDefinitionDTO> ();
        if (data != null)
        {
            for (Object dataObject : data)
            {
                Object[] columns = (Object[])dataObject;

                NodeDefinitionDTO nodeDefinition = new NodeDefinitionDTO ();
                // A ResourceType is always attached so that columns 3 to 5 can be set on it. It
                // stays empty when the row has fewer columns.
                nodeDefinition.setResourceType(new ResourceType ());

                for (int i=0; i < columns.length; i++)
                {
                    switch (i)
                    {
                        case 0:
                            nodeDefinition.setId ((Long) columns[0]);
                            continue;
                        case 1:
                            nodeDefinition.setName ((String) columns[1]);
                            continue;
                        case 2:
                            nodeDefinition.setType ((NodeDefinitionType) columns[2]);
                            continue;
                        case 3:
                            nodeDefinition.getResourceType ().setId ((Long) columns[3]);
                            continue;
                        case 4:
                            nodeDefinition.getResourceType ().setName ((String) columns[4]);
                            continue;
                        case 5:
                            nodeDefinition.getResourceType ().setOutOfTheBox ((Boolean) columns[5]);
                            continue;
                        case 6:
                            nodeDefinition.setLock((ILock) columns[6]);
                            continue;
                        default:
                            continue;
                    }
                }

                nodeDefinitions.add (nodeDefinition);
            }

        }

        return nodeDefinitions;
    }

    /**
     * Groups the (node definition ID, message ID) rows into a map from node definition ID to the
     * set of its message IDs. Duplicate rows collapse because a set is used.
     */
    private Map<Long, Set<Long>> buildNodeDefMessageMapping (List<?> data)
    {
        Map<Long, Set<Long>> ndMessagesMap = new HashMap<Long, Set<Long>> ();

        if (data != null)
        {
            for (Object dataObject : data)
            {
                Object[] columns = (Object[])dataObject;
    
                Long nodeDefID = (Long) columns[0];
                Long messageID = (Long) columns[1];
    
                Set<Long> messages = ndMessagesMap.get (nodeDefID);
                if (messages == null)
                {
                    messages = new HashSet<Long> ();
                    ndMessagesMap.put (nodeDefID, messages);
                }
                messages.add (messageID);
            }

        }

        return ndMessagesMap;
    }

    /**
     * Equal size plus every passed message ID being contained proves the two sets are equal, since
     * messageIDs holds no duplicates. Two passed Messages that share an ID would never match,
     * because the sizes would then differ.
     */
    private boolean isSameSetOfMessages (Set<Long> messageIDs, Set<Message> messages)
    {
        // Smallest test
        if (messageIDs.size () == messages.size ())
        {
            for (Message message : messages)
            {
                if (!messageIDs.contains (message.getId ()))
                {
                    return false;
                }
            }
        }
        else
        {
            return false;
        }

        return true;
    }

}
