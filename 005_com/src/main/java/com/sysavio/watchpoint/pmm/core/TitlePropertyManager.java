/*
 * Reads and writes TitleProperty rows through the thread's current Hibernate session, which
 * HibernateContext supplies and which fails with IllegalStateException until that context is
 * initialized. Single and list lookups match titleId, plus name for the single lookup, and treat a
 * null assetListId or contextId as "column is null". store upserts by first looking up the row
 * with the same key, and remove deletes only a row found that way. The CAS methods bypass entities
 * and run native SQL against PMM_PROPERTIES, reporting whether any row matched the expected value.
 */
package com.sysavio.watchpoint.pmm.core;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;

public class TitlePropertyManager 
{
	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(TitlePropertyManager.class));
	
    public TitlePropertyManager() 
    {
        super();
    }
	
    /**
     * Builds a new instance on each call; the only state is the static logger, so all instances
     * behave the same.
     */
    public static TitlePropertyManager getInstance()
    {
        return new TitlePropertyManager();
    }
    
    @Transactional
    public TitleProperty retrieve(String name, long titleId, Long assetListId, Long contextId) 
    {
        Session session = getSession();
        return retrieve(session, name, titleId, assetListId, contextId);
    }

    @Transactional
    public List<TitleProperty> retrieveAll (long titleId, Long assetListId, Long contextId)
    {
        Session session = getSession();
        return retrieveAll(session, titleId, assetListId, contextId);
    }
    
    private List<TitleProperty> retrieveAll(Session session, long titleId, Long assetListId, Long contextId)
    {
    	StringBuffer querySB = new StringBuffer();
    	
    	querySB.append("from TitleProperty p where p.titleId = :titleId and ");
    	
        // A null id must become "is null", because comparing with a bound null never matches in
        // SQL; e.g. titleId 7, assetListId null, contextId 3 yields "... p.titleId = :titleId and
        // assetListId is null and contextId = :contextId".
        if (assetListId != null)
        {
        	querySB.append("assetListId = :assetListId and ");
        }
        else
        {
        	querySB.append("assetListId is null and ");
        }

        if (contextId != null)
        {
        	querySB.append("contextId = :contextId");
        }
        else
        {
        	querySB.append("contextId is null");
        }
        
        Query query = session.createQuery(querySB.toString());
        query.setParameter("titleId", titleId);
        
        // Parameters are bound only when their clause names them, so these checks must stay in
        // step with the clauses above.
        if (assetListId != null)
        {
        	query.setParameter("assetListId", assetListId);
        }

        if (contextId != null)
        {
        	query.setParameter("contextId", contextId);
        }
        
        return (List<TitleProperty>) query.list();
    }
    
    private TitleProperty retrieve(Session session, String name, long titleId, Long assetListId, Long contextId) 
    {
    	StringBuffer querySB = new StringBuffer();
    	querySB.append("from TitleProperty p where p.name = :name and p.titleId = :titleId and ");
    	
		if (assetListId != null)
		{
		    querySB.append("assetListId = :assetListId and ");
		}
		else
		{
		    querySB.append("assetListId is null and ");
		}
		
		if (contextId != null)
		{
		    querySB.append("contextId = :contextId");
		}
		else
		{
		    querySB.append("contextId is null");
		}
		
		Query query = session.createQuery(querySB.toString());
		query.setParameter("name", name);
		query.setParameter("titleId", titleId);
		
		if (assetListId != null)
		{
		    query.setParameter("assetListId", assetListId);
		}
		
		if (contextId != null)
		{
		    query.setParameter("contextId", contextId);
		}

		// Returns null when no row matches; Hibernate throws if more than one row matches the key.
		return (TitleProperty) query.uniqueResult();
    }
    
    public List<TitleProperty> bulkRetrieve(List<Long> titleIdList, String name) {
    	String queryStr = "FROM TitleProperty tp WHERE tp.name = :name AND tp.titleId IN (:titleIdList)";
    	org.hibernate.query.Query<?> query = getSession().createQuery(queryStr);
    	
    	query.setParameter("name", name);
    	query.setParameterList("titleIdList", titleIdList);
    	
    	return (List<TitleProperty>) query.list();
    	
    }
    
    @Transactional
    public TitleProperty store(TitleProperty property) 
    {
        checkRequiredFields(property);

        // The lookup uses name, titleId, assetListId and contextId as the key; a found row keeps
        // its own id and other fields, and only its value is replaced.
        TitleProperty propertyInDB = getPropertyFromDB(property);
        Session session = getSession();

        if (propertyInDB != null) 
        {
            propertyInDB.setValue(property.getValue());
            save(session, propertyInDB);
            return propertyInDB;
        } 
        else 
        {
            // Clearing the id makes saveOrUpdate insert a new row instead of updating whatever id
            // the caller's object carried.
            property.setId(null);
            save(session, property);
            return property;
        }
    }
    
    @Transactional
    public void insert(TitleProperty property) 
    {
        // Saves as given, without the required-field check or the existing-row lookup that store
        // performs.
        getSession().save(property);
    }

    @Transactional
    public boolean updateByCAS(TitleProperty property)
    {
        checkRequiredFields(property);

        Long titleId = property.getTitleId();
        String name = property.getName();
        String expectedValue = property.getExpectedValue();
        String value = property.getValue();
        int count;

        // Matches only titleid and name, not assetListId or contextId, so every such row holding
        // the expected value is changed; e.g. expected "A" and value "B" returns true once, then
        // false on a repeat because no row still holds "A". A null expectedValue matches no row.
        String sql = "UPDATE PMM_PROPERTIES SET value = :value WHERE titleid = :titleId and name = :name and value = :expectedValue";

        NativeQuery query = getSession().createSQLQuery(sql);
        query.setParameter("titleId", titleId);
        query.setParameter("name", name);
        query.setParameter("expectedValue", expectedValue);
        query.setParameter("value", value);

        count = query.executeUpdate();
        return (count > 0) ? true: false;
    }
    
    @Transactional
    public TitleProperty getPropertyFromDB(TitleProperty property) 
    {
        Session session = getSession();
        // longValue() needs a non-null titleId; store and remove check this first.
        TitleProperty propertyInDB = retrieve(session, property.getName(), property.getTitleId().longValue(), property.getAssetListId(), property.getContextId());
        return propertyInDB;
    }
    
    private void checkRequiredFields(TitleProperty property) 
    {
        // Trimming rejects whitespace-only names as well as empty ones.
        if (property.getName() == null || property.getName().trim().length() == 0) 
        {
            throw new IllegalArgumentException("name cannot be null or empty");
        }

        if (property.getTitleId() == null) 
        {
            throw new IllegalArgumentException("titleId cannot be null");
        }
    }
    
    private void save(Session session, TitleProperty property) 
    {
    	try 
    	{
        	session.saveOrUpdate(property);
        	logger.debug("Saved TitleProperty " + property);
    	}
    	catch (Exception e) 
    	{
            // Any save failure surfaces as an unchecked exception carrying the property's text.
            throw new RuntimeException("Failed to save " + property, e);
        }
    }
    
    private Session getSession() 
    {
    	return HibernateContext.getContext().getCurrentSession();
    }
    
    @Transactional
    public void remove(TitleProperty property) {
        checkRequiredFields(property);

        TitleProperty propertyInDB = getPropertyFromDB(property);
        // Does nothing when no row matches the key.
        if (propertyInDB != null) 
        {
            getSession().delete(propertyInDB);
        }
    }

    @Transactional
    public boolean removeByCAS(TitleProperty property) 
    {
        checkRequiredFields(property);

        Long titleId = property.getTitleId();
        String name = property.getName();
        String expectedValue = property.getExpectedValue();
        int count;

        // Deletes by the same titleid, name and expected-value match as updateByCAS, so it can
        // remove rows across asset lists and contexts.
        String sql = "DELETE FROM PMM_PROPERTIES WHERE titleid = :titleId and name = :name and value = :expectedValue";
        
        NativeQuery query = getSession().createSQLQuery(sql);
        query.setParameter("titleId", titleId);
        query.setParameter("name", name);
        query.setParameter("expectedValue", expectedValue);

        count = query.executeUpdate();
        return (count > 0) ? true: false;
    }
}
