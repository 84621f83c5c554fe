/*
 * Reads and writes resource types through JPA, mostly by binding one argument to a named query and
 * returning the list, single row, count or flag it yields. Single-row lookups turn a missing row
 * into null. Saving a resource type first reconciles its parameters with the rows already stored.
 * A stored parameter that matches a new one by name and type lends it its id, and the rest are
 * removed; only then is the entity merged. Refreshing a resource type also reloads each of its
 * parameters and messages one by one.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.ResourceTypeDAI;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.ResourceTypeParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.log4j.Logger;

public class ResourceTypePDAO extends PersistenceDAO<ResourceType, Long> implements ResourceTypeDAI {
	private static final Logger logger = Logger.getLogger(ResourceType.class);
	
	public ResourceTypePDAO(JPAPersistenceContext persistenceContext) {
		super(ResourceType.class, persistenceContext);
	}

	/**
	 * Merge a entity.
	 * @param entity the entity to merge.
	 * @return the merged entity.
	 */
	@Override
    public ResourceType update(ResourceType entity) {
	    // Loop over the persisted data and see if the parameter we found matches it, if not, delete it from
	    // the database, if yes, copy over its ID.
	    List<ResourceTypeParameter> currentParameters = getParametersById(entity.getId());
	    // Keys are built from name plus type, so a new parameter can be matched to a stored one
	    // even though the new one has no id yet.
	    Map<ParameterMapKey, ResourceTypeParameter> parameterMap = buildParameterMap(entity);
	    
	    // One probe key is reused for every lookup by swapping its parameter; this works because
	    // HashMap.get reads the probe's hashCode and equals only during the call and does not keep
	    // the probe.
	    ParameterMapKey mapKey = new ParameterMapKey(null);
	    for (ResourceTypeParameter currentParameter : currentParameters) {
	        mapKey.parameter = currentParameter;
            ResourceTypeParameter parameter = parameterMap.get(mapKey);
	        if (parameter != null) {
	            // Copying the stored id makes the later merge update that row instead of inserting
	            // another. Example: stored (id 7, name "host", type T) and new (no id, "host", T)
	            // leaves the new parameter with id 7.
	            parameter.setId(currentParameter.getId());
	        } else {
	            // A stored parameter with no counterpart of equal name and type is removed, and
	            // this happens before the merge.
	            getEntityManager().remove(currentParameter);
	        }
	    }
	    
	    // The inherited update runs last, so the ids copied above are already on the entity's
	    // parameters.
	    return super.update(entity);
    }

	@Override
    protected void refresh(ResourceType entity) {
        super.refresh(entity);
        // After the parent is refreshed, each parameter and then each message is refreshed
        // individually; a null set is skipped rather than iterated.
        if (entity.getParameters() != null) {
            Set<ResourceTypeParameter> parameters = entity.getParameters();
            for (ResourceTypeParameter parameter : parameters) {
                getEntityManager().refresh(parameter);
            }
        } 

        if (entity.getMessages() != null) {
            Set<Message> messages = entity.getMessages();
            for (Message message : messages) {
                getEntityManager().refresh(message);
            }
        }
    }


    @Override
	public List<ResourceType> findAllViewable() {
	    String queryName = "ResourceType.Viewable";
        Query query = getEntityManager().createNamedQuery(queryName);
        return query.getResultList();
    }

    @Override
    public ResourceType findBySystemId(String systemId) {
        String queryName = "ResourceType.BySystemId";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("systemId", systemId);
        ResourceType resourceType = null;
        
        // getSingleResult throws NoResultException when nothing matches; that case is logged at
        // debug level with the exception and turned into a null return, while other exceptions
        // from the query, such as more than one match, are not caught.
        try {
            resourceType = (ResourceType)query.getSingleResult();
        } catch (NoResultException nre) {
            String msg = new StringBuilder()
                    .append("Cannot find a Resource Type with System Id: ").append(systemId)
                    .append(", return null.").toString();
            logger.debug(msg, nre);
            resourceType = null;
        }
        return resourceType;
    }

    @Override
    public ResourceType findByName(String name) {
        String queryName = "ResourceType.ByName";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("name", name);
        ResourceType resourceType = null;
        // Same null-on-missing handling as findBySystemId, keyed by name instead.
        try {
            resourceType = (ResourceType)query.getSingleResult();
        } catch (NoResultException nre) {
            String msg = new StringBuilder()
            .append("Cannot find a Resource Type with Name: ").append(name)
            .append(", return null.").toString();
            logger.debug(msg, nre);
            resourceType = null;
        }
        return resourceType;
    }


	@Override
    public ResourceType findByPath(String path) {
		String queryName = "ResourceType.ByPath";
		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("path", path);
		ResourceType result = null;
		// Unlike the two lookups above, a missing match returns null without any logging.
		try {
			result = (ResourceType)query.getSingleResult();
		} catch (NoResultException e) {
			// allow null result when no result found
		}
		return result;
	}


	@Override
	public List<ResourceType> findByProjectName(String projectName) {
		String queryName = "ResourceType.ByProjectName";
		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("projectName", projectName);
		List<ResourceType> result = null;
		try {
			result = query.getResultList();
		} catch (NoResultException e) {
			// allow null result when no result found
		}
		return result;
	}


	@Override
    public int getCountByName(String name) {
	    String queryName = "ResourceType.CountByName";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("name", name);

        // The count is cast to Long and narrowed with intValue, so a count beyond the int range
        // would wrap.
        Long count = (Long) query.getSingleResult();
        return count.intValue();
    }

    @Override
    public int getCountBySystemId(String systemId) {
        String queryName = "ResourceType.CountBySystemId";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("systemId", systemId);
        
        Long count = (Long) query.getSingleResult();
        return count.intValue();
    }

    @Override
    public List<Message> getMessagesById(long resourceTypeId) {
        String queryName = "ResourceType.MessagesById";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("id", resourceTypeId);
        return query.getResultList();
    }

    @Override
    public List<Message> getMessagesByUid(Set<String> uids) {
        // Null or empty input returns a new empty list without touching the database.
        if (uids == null || uids.size() == 0) {
            return new ArrayList<>();
        }
        
        StringBuilder queryBuf = new StringBuilder();
        // The constructor expression builds new Message objects that hold only id and name, rather
        // than fully loaded entities.
        queryBuf.append("SELECT NEW ").append(Message.class.getName()).append("(msg.id, msg.name) ");
        queryBuf.append("FROM ").append(Message.class.getName()).append(" msg ");
        queryBuf.append("WHERE msg.uid IN ( ");
        boolean first = true;
        // Each non-blank uid is bound as its own named parameter
        List<String> boundUids = new ArrayList<>();
        for (String uid : uids) {
            // Null and blank uids are skipped. If every uid is blank the IN list would be empty,
            // so an empty list is returned after this loop without querying.
            if (uid != null && uid.trim().length() != 0) {
                if (!first) {
                    queryBuf.append(", ");
                } else {
                    first = false;
                }
                // The index is the number of uids bound so far, read before the add, so names run
                // uid0, uid1 and so on and line up with the binding loop below. Example: uids "a",
                // " ", "b" in that iteration order give IN ( :uid0, :uid1 ) with uid0 = "a" and
                // uid1 = "b".
                queryBuf.append(":uid").append(boundUids.size());
                boundUids.add(uid);
            }
        }
        if (boundUids.isEmpty()) {
            return new ArrayList<>();
        }
        queryBuf.append(" ) ");
        
        Query query = getEntityManager().createQuery(queryBuf.toString());
        for (int i = 0; i < boundUids.size(); i++) {
            query.setParameter("uid" + i, boundUids.get(i));
        }
        return query.getResultList();
    }

    @Override
    public boolean isOutOfTheBox(long resourceTypeID) {
        String queryName = "ResourceType.OutOfTheBoxById";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("id", resourceTypeID);
        // The single result is cast to Boolean and unboxed into the primitive return value.
        return (Boolean)query.getSingleResult();
    }

    /**
     * Helper method to build a map of persistent parameters.
     * @param resourceType the ResourceType to extract all respective parameters.
     * @return the map we built of persistent parameters.
     */
    private Map<ParameterMapKey, ResourceTypeParameter> buildParameterMap(ResourceType resourceType) {
        // Parameters come from getAllParameters; if two share a name and type they get equal keys,
        // so the later one in iteration order replaces the earlier.
        Map<ParameterMapKey, ResourceTypeParameter> parameterMap = new HashMap<>();
        Set<ResourceTypeParameter> parameters = resourceType.getAllParameters();
        for (ResourceTypeParameter parameter : parameters) {
            parameterMap.put(new ParameterMapKey(parameter), parameter);
        }
        return parameterMap;
    }

    /**
     * Helper method to get parameter list.
     * @param resourceTypeId the ID of the ResourceType to get parameters.
     * @return the list of parameters.
     */
    private List<ResourceTypeParameter> getParametersById(long resourceTypeId) {
        String queryName = "ResourceType.ParametersById";
        Query query = getEntityManager().createNamedQuery(queryName);
        query.setParameter("id", resourceTypeId);
        return query.getResultList();
    }

    /**
     * Helper class to create a key that maps to a ResourceTypeParameter.
     */
    private class ParameterMapKey {
	    /**
	     * Not final, so update can reuse one probe key by reassigning this field.
	     */
	    ResourceTypeParameter parameter;
	    ParameterMapKey(ResourceTypeParameter parameter) {
	        this.parameter = parameter;
	    }

	    @Override
        public int hashCode() {
	        // A null parameter or a null name falls back to identity hashing.
	        if (parameter == null || parameter.getName() == null) {
	            return super.hashCode();
	        }
	        
	        // Name and type hashes are combined with fixed weights, so keys holding the same name
	        // and the same type instance always hash alike, as equals requires.
	        return parameter.getName().hashCode() * 4 - parameter.getType().hashCode() * 3 + 373;
        }

        @Override
        public boolean equals(Object obj) {
	        if (!(obj instanceof ParameterMapKey)) {
	            return false;
	        }
	        
	        ResourceTypeParameter paramObj = ((ParameterMapKey)obj).parameter;
	        // Two keys that both hold no parameter are compared by identity.
	        if (parameter == null && paramObj == null) {
	            return super.equals(obj);
	        }
	        
	        String name = parameter.getName();
	        // Type is compared by reference and name by equals; the ids play no part, so a stored
	        // parameter and an unsaved one can match.
	        if (parameter.getType() == paramObj.getType() &&
	                name != null && name.equals(paramObj.getName())) {
	            return true;
	        }
	        return false;
        }
	}
}
