/*
 * Generic JPA base for typed data access objects; each subclass passes its entity class and a
 * shared persistence context to the constructor. Every operation gets its EntityManager from
 * getEntityManager, which throws IllegalStateException unless the context is present and reports
 * itself initialized. So the context must be initialized before any call. getFromClause supplies
 * the "FROM <class>" fragment that findAll and subclass queries extend with an alias.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dto.IPersistable;

import java.io.Serializable;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public abstract class PersistenceDAO<EC extends IPersistable, EKC extends Serializable>
                      implements DataAccessInterface<EC, EKC>
{
    private Class<EC> entityClass;
    private JPAPersistenceContext context;

    protected PersistenceDAO(Class<EC> entityClass, JPAPersistenceContext persistenceContext)
    {
        this.entityClass = entityClass;
        this.context = persistenceContext;
    }

    @Override
    public EC create(EC entity)
    {
        getEntityManager().persist(entity);
        return entity;
    }

    @Override
    public EC update(EC entity)
    {
        return (EC) getEntityManager().merge(entity);
    }

    /**
     * The entity is looked up first, so a key with no row is ignored instead of reaching remove.
     */
    @Override
    public void delete(EKC key)
    {
        EC entity = find(key);

        if (entity != null)
            getEntityManager().remove(entity);
    }


    @Override
    public EC find(EKC key)
    {
        return getEntityManager().find(getEntityClass(), key);
    }


    @Override
    public List<EC> findAll()
    {
        // Builds "SELECT entity FROM <fully qualified class name> entity".
        String queryString = (new StringBuilder ("SELECT entity ")).append (getFromClause ()).append (" entity").toString ();
        Query query = getEntityManager().createQuery(queryString);                                               
        return query.getResultList();
    }

    /**
     * Returns null without locking anything when no entity has the key.
     */
    @Override
    public EC lock(EKC key)
    {
        EC entity = find(key);

        // Lock the entity with the context's lock mode and reload it with DB values
        if (entity != null)
        {
            getEntityManager().lock(entity, getPersistenceContext().getLockMode());
            refresh (entity) ;
        }
        return entity;
    }
    
    protected void refresh (EC entity)
    {
        getEntityManager().refresh(entity);
    }


    public JPAPersistenceContext getPersistenceContext()
    {
        return context;
    }

    /**
     * Turns a no-row result into null; a result with several rows still throws from
     * getSingleResult.
     */
    protected Object getSingleResultOrNull (Query query)
    {
        Object entity = null;

        try
        {
            entity = query.getSingleResult();
        }
        catch (NoResultException e)  {}

        return entity;
    }

    protected EntityManager getEntityManager()
    {
        if (context != null && context.isInitialized ())
            return context.getEntityManager ();

        final String msg = "The Persistence Context has not been initialized, cannot perform data operation.";
        throw new IllegalStateException(msg);
    }

    protected Class<EC> getEntityClass ()
    {
        return entityClass;
    }

    /**
     * Uses the fully qualified name, e.g. "FROM
     * com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO" for the node definition subclass;
     * callers must append a space and an alias.
     */
    protected String getFromClause ()
    {
        return new StringBuilder ("FROM ").append (getEntityClass().getName()).toString ();
    }

}
