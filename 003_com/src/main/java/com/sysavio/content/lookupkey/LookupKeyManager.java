/*
 * Stores and queries lookup key entities through the Hibernate session that HibernateContext
 * currently has open. save checks that the name and description are present and within their size
 * limits, then checks the name against the stored rows through getByName. It reports every failure
 * in one LookupKeyValidationException before anything is written. The read methods run HQL
 * queries, and delete removes the key's asset-type join rows with native SQL before bulk-deleting
 * the key itself. No method here opens, commits or closes a session or transaction, so callers
 * must run them inside one.
 */
package com.sysavio.content.lookupkey;

import com.sysavio.content.lookupkey.entities.LookupKey;
import com.sysavio.content.lookupkey.service.ILookupKeyManager;
import com.sysavio.content.lookupkey.service.LookupKeyValidationException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class LookupKeyManager implements ILookupKeyManager
{
    /**
     * Resolves error texts from the "content" message bundle, which all instances share.
     */
    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("content");

    /**
     * Maximum name length in characters; longer names are rejected by save.
     */
    private static final int NAME_SIZE = 50;
    private static final int DESCRIPTION_SIZE = 255;

    public LookupKey get(long id)
    {
        Session session = getSession();
        // load may hand back an uninitialised proxy, so a missing id may only surface when the
        // object is first used rather than here.
        return session.load(LookupKey.class, id);
    }

    public LookupKey save(LookupKey lookupKey) throws LookupKeyValidationException
    {
        // Messages are collected rather than thrown one by one, so a caller sees every problem
        // with the key in a single exception.
        List<String> validationMessages = new ArrayList<String>();

        if (isBlank(lookupKey.getName()))
        {
            validationMessages.add(messageUtil.getMessageValue("errLookupKeyNameRequired"));
        }
        else if (lookupKey.getName().length() > NAME_SIZE)
        {
            validationMessages.add(messageUtil.getMessageValue("errLookupKeyMaximuNameSize", new Object[]{NAME_SIZE}));
        }

        if (isBlank(lookupKey.getDescription()))
        {
            validationMessages.add(messageUtil.getMessageValue("errLookupKeyDescriptionRequired"));
        }
        else if (lookupKey.getDescription().length() > DESCRIPTION_SIZE)
        {
            validationMessages.add(messageUtil.getMessageValue("errLookupKeyMaximumDescriptionSize", new Object[]{DESCRIPTION_SIZE}));
        }

        // Runs even when the name failed validation; with a null or unmatched name it yields null.
        LookupKey lookupKeyDB = getByName(lookupKey.getName());

        // A new key (null id) must not reuse an existing name. An existing key must find itself
        // under its own name. For example, key 7 renamed to a name held by key 9, or to a name no
        // row has, fails with the "can not be changed" message.
        if (lookupKey.getId() == null && lookupKeyDB != null)
            validationMessages.add(messageUtil.getMessageValue("errLookupKeyNameMustBeUnique"));
        else if (lookupKey.getId() != null && (lookupKeyDB == null || !lookupKey.getId().equals(lookupKeyDB.getId())))
            validationMessages.add(messageUtil.getMessageValue("errLookupKeyNameCanNotBeChanged"));

        if (!validationMessages.isEmpty())
        {
            throw new LookupKeyValidationException(validationMessages);
        }

        try
        {
            Session session = getSession();
            // The row loaded by getByName may be the same persistent entity as lookupKey. It is
            // detached first so saveOrUpdate does not meet two instances with one identifier in
            // the session.
            if (lookupKeyDB != null)
                session.evict(lookupKeyDB);
            session.saveOrUpdate(lookupKey);
            return lookupKey;
        }
        catch (Exception e)
        {
            // Any Hibernate failure is rethrown unchecked, with the key's string form in the
            // message.
            throw new RuntimeException(MessageFormat.format("Failed to save LookupKey: {0}", lookupKey), e);
        }
    }

    public List<LookupKey> getLookupKeys()
    {
        return getLookupKeys("name", true);
    }

    @SuppressWarnings("unchecked")
    public List<LookupKey> getLookupKeys(String sortByProperty, boolean isAscending)
    {
        // Only "name" or "description", in any letter case, can reach the query text built below;
        // any other value is rejected before a session is used.
        if (!"name".equalsIgnoreCase(sortByProperty) && !"description".equalsIgnoreCase(sortByProperty))
            throw new RuntimeException("Invalid sort property: " + sortByProperty);

        Session session = getSession();

        // The sort column is appended straight into the HQL, which is why it is checked against
        // the fixed list first.
        String queryStr = "FROM com.sysavio.content.lookupkey.entities.LookupKey ORDER BY "+sortByProperty;
        if (isAscending)
            queryStr += " ASC";
        else
            queryStr += " DESC";

        Query query = session.createQuery(queryStr);
        return query.list();
    }

    @SuppressWarnings("unchecked")
    public List<LookupKey> getLookupKeysByAssetType(String assetType)
    {
        Session session = getSession();

        // use HQL query to retrieve the lookup keys for the given asset type
        String queryStr = "SELECT lk FROM com.sysavio.content.lookupkey.entities.LookupKey lk " +
            "INNER JOIN lk.assetTypes AS at WHERE at = :asset_type";
        Query query = session.createQuery(queryStr);
        // Returns each key whose assetTypes collection holds an entry equal to the given value.
        query.setParameter("asset_type", assetType);
        return query.list();
    }

    protected Session getSession()
    {
    	// Every query in this class goes through this session, so they all share the caller's unit
    	// of work.
    	return HibernateContext.getContext().getCurrentSession();
    }

    private boolean isBlank(String word)
    {
        // Whitespace-only strings count as blank, the same as null or "".
        return (word == null || "".equals(word.trim()));
    }

    @SuppressWarnings("unchecked")
    private LookupKey getByName(String name)
    {
        LookupKey lookupKey = null;
        Session session = getSession();
        String queryStr = "SELECT lk FROM com.sysavio.content.lookupkey.entities.LookupKey " +
            "lk WHERE lk.name = :name";
        Query query = session.createQuery(queryStr);
        query.setParameter("name", name);

        List<LookupKey> lookupKeys = query.list();
        // Zero matches, or more than one, both leave the result null.
        if (lookupKeys.size() == 1)
        {
            lookupKey = (LookupKey)lookupKeys.get(0);
        }

        return lookupKey;
    }

    public String getServiceName()
    {
        return "LookupKeyManagerService";
    }

    public void start()
    {
    }

    public void stop()
    {
    }

    public int delete(long id) throws LookupKeyValidationException
    {
        // The join rows are removed first, so no association row is left pointing at a key that no
        // longer exists.
        deleteLookupKeysAssetType(id);

        // delete the lookup key
        Session session = getSession();
		String queryStr = "DELETE FROM com.sysavio.content.lookupkey.entities.LookupKey " +
                "WHERE id = :lookupkyeId";
		Query query = session.createQuery(queryStr);
		query.setParameter("lookupkyeId", id);

		// Returns the number of key rows deleted, which is 0 when no key has this id.
		return query.executeUpdate();
    }

    /**
     * Deletes all the asset types associated to the lookup key with the specified id.
     * @param lookupKeyId the lookup key id.
     */
    private void deleteLookupKeysAssetType(long lookupKeyId) throws LookupKeyValidationException
    {
        Session session = getSession();
        String queryStr = "DELETE FROM cms_lookup_key_asset_type " +
            "WHERE id_lookup_key = :lookupkyeId";
        // Native SQL is used because the target is the join table itself, not a mapped entity.
        Query query = session.createSQLQuery(queryStr);
        query.setParameter("lookupkyeId", lookupKeyId);
        query.executeUpdate();
    }
}
