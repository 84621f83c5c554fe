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

/**
 * Adds lazy-collection loading to the inherited create, update and find so returned Resource Types
 * carry their messages before they leave this DAO.
 */
public class ResourceTypePDAO extends PersistenceDAO<ResourceType, Long> implements ResourceTypeDAI {

	// Setup logger for this class
	private static final Logger logger = Logger.getLogger(ResourceType.class);

	/***
	 *   Class used internally for creating hash maps of 
	 *   parameter objects.
	 *   
	 ***/
	private class ParameterMapKey {
		ResourceTypeParameter parameter;		
	    ParameterMapKey(ResourceTypeParameter parameter) {
	    	this.parameter = parameter;
	    }
	    @Override
	    public int hashCode() {
	    	// A null parameter or a null name falls back to identity hashing, so such keys only
	    	// ever match themselves.
	    	if( parameter == null || parameter.getName() == null ) {
	    		return super.hashCode();
	    	}
	    	// Name and type both feed the hash, so the same name with a different type lands in a
	    	// different bucket. getType is called without a null check here.
	    	return (parameter.getName().hashCode() * 4) - (parameter.getType().hashCode() * 3) + 373;
	    }
	    @Override
	    public boolean equals( Object obj ) {
	    	if( obj instanceof ParameterMapKey == false ) {
	    		return false;
	    	}
	    	ResourceTypeParameter paramObj = ((ParameterMapKey) obj).parameter;
	    	// Two keys that both hold null compare by identity, so distinct null-holding keys are
	    	// never equal.
	    	if( parameter == null && paramObj == null ) {
	    		return super.equals(obj);
	    	}
	    	String name = parameter.getName();
	    	// Type is compared with ==, so it only matches when both parameters return the same
	    	// reference. A null name never matches.
	    	if( parameter.getType() == paramObj.getType() && name != null && name.equals(paramObj.getName()) ) {
	    		return true;
	    	}
	    	return false;
	    }
	}
  
	// -----------------------------------------------------------------
    /***
     ** Constructor takes the persistence context that's bound to this DAO
     ** instance. This needs to be done before calling any object 
     ** persistence functions.
     **
     ***/
    public ResourceTypePDAO(JPAPersistenceContext persistenceContext) {
    	super(ResourceType.class, persistenceContext);
    }
    
	// -----------------------------------------------------------------
    @Override
    public ResourceType create(ResourceType entity) {
       // The entity returned from the inherited create has its collections loaded before it is
       // handed back.
       return fetchLazyLoadedCollections(super.create(entity));
    }

    // -----------------------------------------------------------------
    /***
     ** @see ResourceTypeDAI.update
     ** 
     ***/
    @Override
    public ResourceType update(ResourceType entity) {
    	// get the current set of parameters
    	List<ResourceTypeParameter> currentParameters = getParametersById(entity.getId());

    	// get the set of parameters to be associated with the new Resource Type.
    	// The parameters need to be keyed on their name and type.
		Map<ParameterMapKey,ResourceTypeParameter> parameterMap = buildParameterMap(entity);

		// For each of the current parameters, see if its in the new set.
		// If there's a match, copy the id from the current to the new set.
		// If there's no match, delete the current parameter.
		ParameterMapKey mapKey = new ParameterMapKey(null);
    	// Stored rows are walked once. Each one either passes its id to the matching new
    	// parameter, so the merge updates that row rather than inserting a copy, or is removed
    	// from the entity manager.
    	for( ResourceTypeParameter currentParameter : currentParameters ) {
    		// One key object is reused for every lookup. This works because the map only reads the
    		// key during get.
    		mapKey.parameter = currentParameter;
    		ResourceTypeParameter parameter = parameterMap.get(mapKey);
    		if( parameter != null ) {
    			// got a match, keep the parameter id.
    			parameter.setId(currentParameter.getId());
    		} else {
    			// no match, current parameter needs to be removed
    			getEntityManager().remove(currentParameter);
    		}
    	}
    	
       	// Perform the merge
        return fetchLazyLoadedCollections(super.update(entity));
    }

	// -----------------------------------------------------------------
    /***
     ** Find a copy of this object based on the id passed. The copy
     ** will be fully synchronized with what exists in the persistence
     ** store.
     **
     ***/
    @Override
    public ResourceType find(Long key) {
        // A null from the inherited find passes straight through, because the loader ignores null.
        return fetchLazyLoadedCollections(super.find(key));
    }
    
	// -----------------------------------------------------------------
    /***
     ** Overridden here so all Resource Types returned will have their
     ** lazy-loaded messages populated.
     ** 
     ***/
    @Override
    public List<ResourceType> findAll() {
        List<ResourceType> resourceTypes = super.findAll();
        if( resourceTypes != null ) {
        	for( ResourceType resourceType : resourceTypes ) {
        		if( resourceType.getMessages() != null ) {
        			// Calling size forces the lazy messages collection to load while the
        			// persistence context is still open.
        			resourceType.getMessages().size();
        		}
        	}
        	// Both paths return the same list, so a null from the inherited findAll comes back as
        	// null.
        	return resourceTypes;
        }
        return resourceTypes;
    }
    
	// -----------------------------------------------------------------
    /***
     ** Refreshes the entity along with its parameters and messages.
     **
     ***/
    @Override
    protected void refresh(ResourceType entity) {
        // The entity itself is refreshed first, then each parameter and message, so child state
        // matches the store even where the entity refresh does not reach the children.
        super.refresh(entity);
        Set<ResourceTypeParameter> parameters = entity.getParameters();
        if( parameters != null ) {
        	for( ResourceTypeParameter parameter : parameters ) {
        		getEntityManager().refresh(parameter);
        	}
        }
        Set<Message> messages = entity.getMessages();
        if( messages != null ) {
        	for( Message message : messages ) {
        		getEntityManager().refresh(message);
        	}
        }       
    }
   
   	// -----------------------------------------------------------------
     /***
     *** @see ResourceTypeDAI.findAllViewable
     **
     ***/
    public List<ResourceType> findAllViewable() {
		
		String queryName = "ResourceType.Viewable";

		Query query = getEntityManager().createNamedQuery(queryName);
        // The result is returned without loading lazy collections, unlike find and findAll.
        return query.getResultList();
    }

	// -----------------------------------------------------------------
    /***
     *** @see ResourceTypeDAI.findBySystemId
     **
     ***/
   public ResourceType findBySystemId(String systemId) {

		String queryName = "ResourceType.BySystemId";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("systemId", systemId);
		ResourceType resourceType = null;
		try {
			// getSingleResult also throws NonUniqueResultException if more than one row matches.
			// Only the no-row case is caught here.
			resourceType = (ResourceType) query.getSingleResult();
		} catch (NoResultException nre) {
			String msg = new StringBuilder()
								.append("Cannot find a Resource Type with System Id: ")
								.append(systemId)
								.append(", return null.").toString();
			// A missing System Id is logged at debug level and turned into a null return instead
			// of an exception.
			logger.debug(msg, nre);
			resourceType = null;
		}
		// This is null when nothing matched, and the loader passes null through unchanged.
		return fetchLazyLoadedCollections(resourceType);
    }
    
   	// -----------------------------------------------------------------
    /***
     *** @see ResourceTypeDAI.findByName
     **
     ***/
   public ResourceType findByName(String name) {

		String queryName = "ResourceType.ByName";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("name", name);
		ResourceType resourceType = null;
		try {
			resourceType = (ResourceType) query.getSingleResult();
		} catch (NoResultException nre) {
			String msg = new StringBuilder()
								.append("Cannot find a Resource Type with Name: ")
								.append(name)
								.append(", return null.").toString();
			logger.debug(msg, nre);
			resourceType = null;
		}
		return fetchLazyLoadedCollections(resourceType);
    }
    
	// -----------------------------------------------------------------
    /***
     *** @see ResourceTypeDAI.getCountByName
     **
     ***/
   public int getCountByName(String name) {

		String queryName = "ResourceType.CountByName";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("name", name);
		// A JPQL COUNT yields a Long. It is narrowed to int, so counts above Integer.MAX_VALUE
		// would wrap.
		Long count = (Long) query.getSingleResult();
		
		return count.intValue();
    }

	// -----------------------------------------------------------------
    /***
     *** @see ResourceTypeDAI.getCountBySystemId
     **
     ***/
   public int getCountBySystemId(String systemId) {

		String queryName = "ResourceType.CountBySystemId";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("systemId", systemId);
		Long count = (Long) query.getSingleResult();
		
		return count.intValue();
    }

	// -----------------------------------------------------------------
    /***
     *** @see ResourceTypeDAI.getMessagesById
     **
     ***/
    public List<Message> getMessagesById(long resourceTypeId) {
		
		String queryName = "ResourceType.MessagesById";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("id", resourceTypeId);
        return query.getResultList();
    }
 
	// -----------------------------------------------------------------
    /***
     *** @see ResourceTypeDAI.getMessagesByUid
     **
     ***/
    public List<Message> getMessagesByUid(Set<String> uids) {
		
		// A null or empty set returns an empty list without running a query, because an empty IN
		// list would be invalid JPQL.
		if( uids == null || uids.size() == 0 ) {
			return new ArrayList<Message>();
		}
		
		// Build the JPQL query string, binding each uid as a parameter
		StringBuilder queryBuf = new StringBuilder();
		queryBuf.append("SELECT NEW com.sysavio.watchpoint.studio.dto.Message(msg.id, msg.name) ");
		queryBuf.append("FROM com.sysavio.watchpoint.studio.dto.Message msg ");
		queryBuf.append("WHERE msg.uid IN ( ");
		boolean first = true;
		List<String> uidValues = new ArrayList<String>();
		for( String uid : uids ) {
			// Null or blank uids are skipped. If every uid is blank no query is run and an
			// empty list is returned.
			if( uid != null && uid.trim().length() != 0 ) {
				if( !first) {
					queryBuf.append(", ");
				} else {
					first = false;
				}
				// Placeholders are numbered by the count of values kept so far. For example, uids
				// {"a", " ", "b"} give ":uid0, :uid1", bound to "a" and "b".
				queryBuf.append(":uid");
				queryBuf.append(uidValues.size());
				uidValues.add(uid);
			}			
		}
		if( uidValues.isEmpty() ) {
			return new ArrayList<Message>();
		}
		queryBuf.append(" ) ");
		
		Query query = getEntityManager().createQuery(queryBuf.toString());
		// Each numbered placeholder is bound to the value at the same position in uidValues.
		for( int i = 0; i < uidValues.size(); i++ ) {
			query.setParameter("uid" + i, uidValues.get(i));
		}
        return query.getResultList();
    }

	// -----------------------------------------------------------------
    /***
     *** @see ResourceTypeDAI.isOutOfTheBox
     **
     ***/
    public boolean isOutOfTheBox(long resourceTypeID) {
		String queryName = "ResourceType.OutOfTheBoxById";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("id", resourceTypeID);
        // If no row matches, getSingleResult throws NoResultException, which is not caught here.
        return (Boolean) query.getSingleResult();
	}

    // -----------------------------------------------------------------
    /***
     **  Get the parameters uniquely identified by name and type.
     **
     ** @param resourceType  The resource and its new set of parameters
     ** @return A map of parameters uniquely identified by their name and type.
     **
     ***/
    private Map<ParameterMapKey,ResourceTypeParameter> buildParameterMap(ResourceType resourceType) {
    	  	
    	Map<ParameterMapKey,ResourceTypeParameter> parameterMap = new HashMap<ParameterMapKey,ResourceTypeParameter>();
    	
    	// getAllParameters is used here, while refresh and the loader use getParameters. Two
    	// parameters with the same name and type collapse into one entry, and the last one wins.
    	Set<ResourceTypeParameter> parameters = resourceType.getAllParameters();
    	for( ResourceTypeParameter parameter : parameters ) {
    		parameterMap.put(new ParameterMapKey(parameter), parameter);
    	}
    	
    	return parameterMap;
    }

	// -----------------------------------------------------------------
    /***
     **  Get all the parameters associated with the Resource Type.
     **
     ** @param resourceTypeId  The id of the resource type whose params 
     **                        are to be retrieved.
     **
     ***/
    private List<ResourceTypeParameter> getParametersById(long resourceTypeId) {

		String queryName = "ResourceType.ParametersById";

		Query query = getEntityManager().createNamedQuery(queryName);
		query.setParameter("id", resourceTypeId);
        return query.getResultList();
    }

	// -----------------------------------------------------------------
     /***
     *** Lazy loaded refs in ResourceType should be populated before the ResourceType is returned
     **
     ***/
    private ResourceType fetchLazyLoadedCollections(ResourceType resourceType) {
        if( resourceType != null ) {
        	if( resourceType.getMessages() != null ) {
        		// As in findAll, calling size loads the messages inside the open context.
        		resourceType.getMessages().size();
        	}
        	if( resourceType.getParameters() != null ) {
        		// getParameters is only fetched here and nothing is called on it, so that
        		// collection is not forced to load.
        		resourceType.getParameters();
        	}
        }
        return resourceType;
    }

}
