package com.sysavio.watchpoint.pmm.dao.hibernate;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;

/**
 * This class is a generic class that has implemented many basic
 * create, read update, and delete operation methods.
 * 
 * @param <DO>
 *            The class of the Data Object to be handled by this data access
 *            object (DO).
 * @param <DOK>
 *            The class of the Data Object Key to be handled by this data access
 *            object.
 */
public abstract class HibernateDAO<DO, DOK extends Serializable> 
implements DataAccessInterface<DO, DOK> {


    /**
     * The class of the persistent Entity to be managed by the DataAccessObject.
     */
    private Class<DO> persistentClass;
    
    /**
     * The session is fixed at construction. Every operation runs in it, and none of them opens,
     * flushes or closes it.
     */
    private Session session;

    /**
     * Creates a new instance of the HibernateDAO class.
     * @param pClass
     *            The class of the Entity that is to be managed by an instance
     *            of the DataAccessObject class.
     * @param session 
     *            Session in which the DAO operates in.
     */
    public HibernateDAO(Class<DO> pClass, Session session)
    {
        this.persistentClass = pClass;
        this.session = session;
    }

    /**
     * Subclasses should call this method to enable access to the Session.
     * 
     * @return
     *          The Hibernate Session.
     */
    protected Session getSession()
    {
    	return session;
    }

    /**
     * This method returns the class denoting the type of Entity that this data
     * access object manages.
     * @return
     *         The entity class.
     */
    public Class<DO> getPersistentClass()
    {
        return persistentClass;
    }
    
    /**
     * Creates the specified Entity in the underlying data store.
     * @param entity
     *            The transient Entity to be created in the data store.
     * @return
     *         The created Entity.
     */
    public DO create(DO entity)
    {
        // create and update differ only in their log text; both go through persist.
        Logger log = new TitleWoContextLogger(Logger.getLogger(getClass()));
        log.debug("Creating new entity in the DB...");
        DO createdEntity = persist(entity);
        log.debug("Successfully created new entity in DB.");
        return createdEntity;
    }

    /**
     * Performs an update of the specified Entity in the underlying data store.
     * @param entity
     *            The transient Entity to be updated in the data store.
     * @return
     *         The updated Entity.
     */
    public DO update(DO entity)
    {
        Logger log = new TitleWoContextLogger(Logger.getLogger(getClass()));
        log.debug("Updating existing entity in the DB...");
        DO updatedEntity = persist(entity);
        log.debug("Successfully updated entity in DB.");
        return updatedEntity;
    }

    /**
     * Persists an entity based upon it's current state, it's state instance or its state associations.
     * 
     * @param entity
     *            The DO to persist.
     * @return
     *         the DO persisted.
     */
    protected DO persist(DO entity)
    {
        // saveOrUpdate inserts a transient entity and reattaches a detached one. The same instance
        // passed in is returned.
        getSession().saveOrUpdate(entity);
        return entity;
    }

    /**
     * Performs a delete of the Entity identified by the specified key from the underlying data store.
     * @param entityKey
     *            The key of the Entity to be deleted from the data store.
     */
    public void delete(DOK entityKey)
    {
        Logger log = new TitleWoContextLogger(Logger.getLogger(getClass()));
        // A null key fails on toString before the session is used.
        log.debug("Deleting existing entity in the DB with key: " + entityKey.toString());
        DO entity = findByKey(entityKey);
        getSession().delete(entity);
        log.debug("Successfully deleted existing entity in the DB with key: " + entityKey.toString());
    }

    /**
     * Retrieves the Entity identified by the specified key from the underlying data store.
     * @param key
     *            The key of the Entity to be retrieved from the data store.
     * @return
     *         The Entity identified by the specified key.
     */
    @SuppressWarnings("unchecked")
    public DO findByKey(DOK key)
    {
        Logger log = new TitleWoContextLogger(Logger.getLogger(getClass()));
        log.debug("Finding Entity in the DB with key: " + key.toString());

        // load may return an uninitialized proxy without querying. A missing row then shows up as
        // an exception when the proxy is first used, never as null. ContextHDAO overrides this
        // with get to obtain null instead.
        DO entity = getSession().load(getPersistentClass(), key);
        log.debug("Found Entity in the DB with key: " + key.toString());
        return entity;
    }

    /**
     * Retrieves all the Entities from the underlying data store.
     * @return
     *         A list of all the Entities.
     */
    public List<DO> findAll()
    {
        Logger log = new TitleWoContextLogger(Logger.getLogger(getClass()));
        log.debug("Finding all entities in the DB...");
        // No criteria means no restriction, so every row of the entity's table is loaded into one
        // list.
        List<DO> entityList = findByCriteria();
        log.debug("Successfully found all entities(" + entityList.size() + ") in the DB.");
        return entityList;
    }

    /**
     * Queries for a 'unique' value.<br>
     * Uses the {@link Session#createCriteria(Class)} method to retrieve
     * the DO that matches given expressions.
     * 
     * @param criterion
     *            Varargs param for the criterion to pass to the
     *            {@linkplain Session#createCriteria(Class) <b>Criteria</b>}
     *            object.
     * @return unique object.
     */
    protected DO findUniqueByCriteria(Criterion... criterion)
    {
        // Returns null when nothing matches, and throws when more than one row does.
        return (DO) createCriteria(criterion).uniqueResult();
    }

    protected DO findUniqueByCriteria(Criteria criteria)
    {
        return (DO) criteria.uniqueResult();
    }

    @SuppressWarnings("unchecked")
    protected List<DO> findByCriteria(Criterion... criterion)
    {

        List<DO> list = createCriteria(criterion).list();

        return list;
    }

    
    @SuppressWarnings("unchecked")
    protected List<DO> findByCriteria(Criteria criteria)
    {
        // The criteria must have been built for this DAO's entity class, because the cast to
        // List<DO> is unchecked.
        List<DO> list = criteria.list();
        return list;
    }

    /**
     * Uses the {@link Session#createCriteria(Class)} method to build a
     * Criteria that matches given expressions.
     * 
     * @param criterion
     *            Varargs param for the criterion to pass to the
     *            {@linkplain Session#createCriteria(Class) <b>Criteria</b>}
     *            object.
     * @return the Criteria object.
     */
    protected Criteria createCriteria(Criterion... criterion)
    {
        // Restrictions added to a Criteria are combined with AND, so all given criteria must hold.
        // An empty argument list matches every row.
        Criteria criteria = getSession().createCriteria(getPersistentClass());

        for (Criterion c : criterion)
            criteria.add(c);

        return criteria;
    }

}
