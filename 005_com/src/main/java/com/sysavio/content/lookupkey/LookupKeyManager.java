package com.sysavio.content.lookupkey;

import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.content.lookupkey.service.LookupKeyValidationException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.metadata.ClassMetadata;

public class LookupKeyManager implements ILookupKeyManager
{
	private static final int NAME_SIZE = 50;
	private static final int DESCRIPTION_SIZE = 255;
	
	/**
	 * Gets a Lookup Key from the DB.
	 *
	 * @param id the id of the lookup key.
	 * @return LookupKey
	 */
	public LookupKey get(long id) 
	{
		Session session = getSession();
		
		// load may return a proxy without reaching the database, so a missing id may only fail
		// when the entity is first used.
		return session.load(LookupKey.class, id);
	}

    /**
     * Saves a Lookup Key to the Database
     * 
     * @param lookupKey LookupKey
     */
    public LookupKey save(LookupKey lookupKey) throws LookupKeyValidationException
    {
		// Every rule is checked before throwing, so the caller gets all messages at once.
		List<String> validationMessages = new ArrayList<String>();
		
		if(isBlank(lookupKey.getName()))
		{
			validationMessages.add("Name is required.");
		} 
		else
		{
			if(lookupKey.getName().length() > NAME_SIZE)
			{
				validationMessages.add("The maximum Name size is " + NAME_SIZE);
			}
		}
		
		if(isBlank(lookupKey.getDescription()))
		{
			validationMessages.add("Description is required.");
		}
		else
		{
			if(lookupKey.getDescription().length() > DESCRIPTION_SIZE)
			{
				validationMessages.add("The maximum Description size is " + DESCRIPTION_SIZE);
			}
		}		
		
		// Runs even when the name is blank; String.valueOf inside getByName turns null into the
		// text "null" for the query.
		LookupKey lookupKeyDB = getByName(lookupKey.getName());
		
		// A new key (null id) may not reuse an existing name. An existing key must find itself by
		// name, so renaming it is reported as an error.
		if(lookupKey.getId() == null && lookupKeyDB != null)
		{
			// Trying to add a new lookup key with the same name
			validationMessages.add("The LookupKey Name must be unique.");
		}
		else if(lookupKey.getId() != null && (lookupKeyDB == null || !lookupKey.getId().equals(lookupKeyDB.getId())))
		{
			// Trying to update the name of an existing lookup key
			validationMessages.add("The LookupKey Name cannot be changed.");
		}
		
		
        if (!validationMessages.isEmpty())
        {
            throw new LookupKeyValidationException(validationMessages);
        } 
        else
        {
    		try
    		{
    			Session session = getSession();

				// Detach the loaded copy so it does not clash with the instance being saved.
				if(lookupKeyDB != null)
				{
					// The same row may already be attached to the session from the name lookup,
					// and saveOrUpdate of a second instance with the same id would conflict.
					session.evict(lookupKeyDB);
				}
				
    			// Save the LookupKey
    			session.saveOrUpdate(lookupKey);
    			
    		}
    		catch (Exception e)
    		{
    			// Persistence failures are wrapped unchecked, so callers see only
    			// LookupKeyValidationException as the checked failure.
    			throw new RuntimeException("Failed to save LookupKey: " + lookupKey , e);
    		}
    		
    		return lookupKey;
        }
    }

	
	/**
	 * Retreives all the Lookup Keys.
	 *
	 * @return the list of Lookup Keys
	 */
	public List<LookupKey> getLookupKeys() 
	{
		return getLookupKeys("name", true);
	}		
	

	/**
	 * Retrieves a List of all Lookup Keys sorted by the given property.
	 * @param sortByProperty The property to use to sort the List.
	 * @param isAscending true for an ascending sort.
	 * @return List of all LookupKeys
	 */
	public List<LookupKey> getLookupKeys(String sortByProperty, boolean isAscending)
	{
		// Get the session and HQL the LookupKeys
		Session session = getSession();
		// The property is concatenated into HQL, so only the identifier or a mapped property name
		// of LookupKey is allowed.
		if(!isLookupKeyProperty(session, sortByProperty))
		{
			throw new IllegalArgumentException("Invalid sort property: " + sortByProperty);
		}
		String queryStr  = "FROM com.sysavio.content.lookupkey.entities.LookupKey ORDER BY " + sortByProperty;
		
		if(isAscending)
		{
			queryStr += " ASC";
		}
		else
		{
			queryStr += " DESC";
		}

		Query query = session.createQuery(queryStr);
		return query.list();

	}

	

	
	/**
	 * Find LookupKeys associated to an AssetType
	 *
	 * @param assetType the recognized type of an asset
	 * @return List of LookupKeys
	 */
	@Override
	public List<LookupKey> getLookupKeysByAssetType(String assetType)
	{
		// Get the core session and HQL the Lookup Keys.
		Session session = getSession();
		
		// Matches keys whose assetTypes collection contains the given value; a key is only
		// returned if it has that asset type.
		String queryStr = "SELECT lk FROM com.sysavio.content.lookupkey.entities.LookupKey lk " +
						"INNER JOIN lk.assetTypes AS at WHERE at = :assetType";

		Query query = session.createQuery(queryStr);
		query.setParameter("assetType", assetType);
		return query.list();
	}

    /**
     * Gets the current session from Hibernate Context.
     * 
     * @return the session
     */
    protected Session getSession()
    {
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     *  
     * Determines if the string is null, empty or only contains spaces.
     * 
     * @param str the string
     * @return True if string is null, '' or only contains spaces, otherwise false.
     */
    private boolean isBlank(String str)
    {
        return (str == null || str.trim().isEmpty());
    }

    /**
     * Determines if the given name is a mapped property of LookupKey.
     *
     * @param session the session
     * @param property the property name
     * @return True if the name is the identifier or a mapped property, otherwise false.
     */
    private boolean isLookupKeyProperty(Session session, String property)
    {
        if (property == null)
        {
            return false;
        }
        ClassMetadata metadata = session.getSessionFactory().getClassMetadata(LookupKey.class);
        if (metadata == null)
        {
            return false;
        }
        return property.equals(metadata.getIdentifierPropertyName())
            || Arrays.asList(metadata.getPropertyNames()).contains(property);
    }
    
   
	/**
	 * Gets LookupKey by its name
	 * @param name
	 * @return a LookupKey
	 */
	private LookupKey getByName(String name)
	{
		LookupKey lookupKey = null;
		
		Session session = getSession();
		
		String queryStr = "SELECT lk FROM com.sysavio.content.lookupkey.entities.LookupKey lk "
							+ "WHERE lk.name = :name";
		
		Query query = session.createQuery(queryStr);
		query.setParameter("name", String.valueOf(name));
		
		List<LookupKey> lookupKeys = query.list();
		
		// Returns null both when no key and when more than one key has the name.
		if(lookupKeys.size() == 1)
		{
			lookupKey = lookupKeys.get(0);
		}
		
		return lookupKey;
	}


	@Override
	public String getServiceName() 
	{
		return "LookupKeyManagerService";
	}


	@Override
	public void start() 
	{
		// nothing to do.

	}


	@Override
	public void stop() 
	{
		// nothing to do.
	}

	/**
	 * Returns the number of key rows deleted, 0 when the id does not exist.
	 */
	public int delete(long id) throws LookupKeyValidationException
	{
		// Join rows are removed first so the key row can be deleted; the SQL names the table
		// directly because the bulk HQL delete below does not touch the collection.
		deleteLookupKeysAssetType(id);

		Session session = getSession();
		String queryStr = "DELETE FROM com.sysavio.content.lookupkey.entities.LookupKey " +
				"WHERE id = :lookupkyeId";
		Query query = session.createQuery(queryStr);
		query.setParameter("lookupkyeId", id);
		return query.executeUpdate();
	}

	/**
	 * Deletes all the asset types associated to the lookup key with the specified id.
	 */
	private void deleteLookupKeysAssetType(long lookupKeyId)
	{
		Session session = getSession();
		String queryStr = "DELETE FROM cms_lookup_key_asset_type " +
				"WHERE id_lookup_key = :lookupkyeId";
		Query query = session.createSQLQuery(queryStr);
		query.setParameter("lookupkyeId", lookupKeyId);
		query.executeUpdate();
	}
}
