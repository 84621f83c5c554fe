/*
 * Gives Hibernate access to content classes and content class partner rows, working on one session
 * held per instance. init must run first: it builds the static SessionFactory from
 * resources/hibernate.cfg.xml the first time, then opens this instance's session, and
 * beginTransaction, commit and closeSession bracket the work done on it. The query methods read
 * result rows as Object arrays and map them to ContentClass or ContentClassPartner objects.
 * saveContentClassPartner writes partners back through saveOrUpdate. Any failure inside a query or
 * save is logged and rethrown as ContentClassPersistenceException.
 */
package com.sysavio.cms.partner;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.hibernate.ContentClassHibernateFactory;
import com.sysavio.content.contentclass.hibernate.ContentClassPartnerEntity;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class ContentClassServiceHibernate
{
    private static Logger logger = Logger.getLogger(ContentClassServiceHibernate.class);
    
    /**
     * Null until the first init call on any instance; getCurrentSession also relies on it being
     * built.
     */
    private static SessionFactory sessionFactory;
    /**
     * Set by init; getCurrentSession opens one lazily only if it is still null.
     */
    private Session session = null;
    /**
     * Assigned by beginTransaction, so commit or rollback before it would call a method on null
     * and throw NullPointerException.
     */
    private Transaction tx = null;
    
    /**
     * Initialize hibernate configuration
     */
    public void init() 
    {
        // The factory is static, so it is built once and shared by every instance of this class.
        if (sessionFactory == null) {
            Configuration config =  new Configuration();
            config.configure("resources/hibernate.cfg.xml");
            sessionFactory = config.buildSessionFactory();
        }
        // Every init call opens a fresh session and stores it in the field, replacing whatever
        // session the field held before.
        session = sessionFactory.openSession(); 
    }
    
    public void beginTransaction() 
    {
        tx = session.beginTransaction();
    }
    
    public void commit() 
    {
        tx.commit();
    }
    
    public void rollback() 
    {
        tx.rollback();
    }
    
    public void closeSession() 
    {
        // The guard lets closeSession run from a finally block even when init never got as far as
        // opening a session.
        if (session != null) {
            session.close();
        }
    }
    
    /**
     * Returns all content classes without their metadata, or null if there are none.
     * 
     * @throws ContentClassPersistenceException
     */
    public List<ContentClass> getAllContentClassesWithoutMetadata() throws ContentClassPersistenceException
    {
        try {
        Session session = getCurrentSession();
        // HQL names the mapped entity, not a table; the column order here is the row layout
        // createContentClassList reads by index.
        String sql = "select id, typeId, name, description, specialUsageId, isDefault from ContentClassEntity";
        Query query = session.createQuery(sql);
        List resultSet = query.list();
        // No rows gives null, not an empty list, so callers must check for null.
        if (resultSet == null || resultSet.isEmpty()) {
            return null;
        } else {
            return createContentClassList(resultSet);
        }
        } catch (Exception e) {
            String msg = "Unable to get a list of content classes";
            logger.error(msg, e);
            throw new ContentClassPersistenceException(msg, e);
        }
    }
       
    private Session getCurrentSession() {
        if (session == null) {
            session = sessionFactory.openSession();
        }
        return session;
    }
    


    public List<ContentClassPartner> getAllContentClassPartnersWithoutMetadata() throws ContentClassPersistenceException
    {
        List<ContentClassPartner> partners = new ArrayList<ContentClassPartner>();
        try
        {
            Session session = getCurrentSession();
            // Native SQL against the table itself; the addScalar calls fix both columns as LONG,
            // which is what makes the Long casts on each row hold.
            String sql = "select content_class_id, partner_id from pmm_content_class_partner";
            SQLQuery query = session.createSQLQuery(sql);
            query.addScalar("content_class_id", StandardBasicTypes.LONG);
            query.addScalar("partner_id", StandardBasicTypes.LONG);
            List resultSet = query.list();
            if (resultSet == null || resultSet.isEmpty()) 
            {
                // An empty list, never null, so a caller can loop over the result without a null
                // check.
                return partners;
            }
            else
            {
                for (Object resultObject : resultSet)
                {
                    Object[] row = (Object[]) resultObject;
                    Long contentClassId = (Long)row[0];
                    Long partnerId = (Long)row[1];
                    partners.add(new ContentClassPartner(contentClassId, partnerId));
                }
            }
        
        }
        catch (Exception e) 
        {
            String msg = "Unable to get a list of content class partners";
            logger.error(msg, e);
            throw new ContentClassPersistenceException(msg, e);
        }
        return partners;
    }
    
    public List<ContentClass> getPartnerContentClassesWithoutMetadata(long partnerId) throws ContentClassPersistenceException
    {
        try {
            // Runs on the session from HibernateContext, not on this instance's session field.
            Session session = HibernateContext.getContext().getCurrentSession();
            String sql = "select c.id, c.typeId, c.name, c.description, c.specialUsageId, c.isDefault from ContentClassEntity c, ContentClassPartnerEntity p  where c.id = p.contentClassId and p.partnerId = ?";
            Query query = session.createQuery(sql);
            // Binds partnerId to the single positional parameter, index 0.
            query.setLong(0, partnerId);
            List resultSet = query.list();
            if (resultSet == null || resultSet.isEmpty()) {
                return null;
            } else {
                return createContentClassList(resultSet);
            }
        } catch (Exception e) {
            String msg = "Unable to get a list of content classes";
            logger.error(msg, e);
            throw new ContentClassPersistenceException(msg, e);
        }
    }
    
    
    /**
     * Expects each row as an Object array of id, type code, name, description, special usage code
     * and default flag, in that order.
     */
    private List<ContentClass> createContentClassList(List resultSet) {
        if (resultSet == null) {
            return null;
        }
        
        List<ContentClass> contentClasses = new ArrayList<ContentClass>();
        for (int i = 0; i < resultSet.size(); i++) {
            Object[] row = (Object[])resultSet.get(i);
            ContentClass contentClass = new ContentClass();
            contentClass.setId((Long)row[0]); 
            // Type codes map 0 to Package, 1 to Series and 2 to Category; any other code, for
            // example 7, also falls back to Package.
            int type = (Integer)row[1];
            switch (type)
            {
                case 0:
                    contentClass.setType(ContentClass.Type.Package);
                    break;
                case 1:
                    contentClass.setType(ContentClass.Type.Series);
                    break;
                case 2:
                    contentClass.setType(ContentClass.Type.Category);
                    break;
                default:
                    contentClass.setType(ContentClass.Type.Package);
                    
            }
            String name = (String)row[2];
            contentClass.setName(name);
            String desc = (String)row[3];
            contentClass.setDescription(desc);
            // Special usage code 1 gives PreRoll and 2 gives PostRoll; 0 or any other value gives
            // None.
            int spec = (Integer)row[4];
            switch (spec)
            {
                case 1:
                    contentClass.setSpecialUsage(ContentClass.SpecialUsage.PreRoll);
                    break;
                case 2:
                    contentClass.setSpecialUsage(ContentClass.SpecialUsage.PostRoll);
                    break;
                default:
                    contentClass.setSpecialUsage(ContentClass.SpecialUsage.None);
                
            }
            contentClass.setDefault((Boolean)row[5]);
            contentClasses.add(contentClass);
        }
        return contentClasses;
    }
    
    
    public ContentClassPartner getContentClassPartnerMetadata(long contentClassId, long partnerId) throws ContentClassPersistenceException
    {
        try {   
            ContentClassPartnerEntity entity = null;
            Session session = getCurrentSession();
            // The entity built from the two ids serves as the composite identifier passed to
            // session.get.
            ContentClassPartnerEntity example = new ContentClassPartnerEntity(contentClassId, partnerId);
            entity = session.get(ContentClassPartnerEntity.class, example);
            if (entity == null)
            {
                return null;
            }
            else
            {
                // Evicting detaches the loaded entity, so the later saveOrUpdate of a newly built
                // entity with the same key does not meet an instance of that key still attached to
                // the session.
                session.evict(entity);
                return ContentClassHibernateFactory.createContentClassPartner(entity);
            }

        } catch (Exception e) {
            String msg = "Unable to get content class partner with contentClassId = " + contentClassId + "and partnerId = " + partnerId;
            logger.error(msg, e);
            throw new ContentClassPersistenceException(msg, e);
        }
    }


    
    public void saveContentClassPartner(ContentClassPartner partner) throws ContentClassPersistenceException
    {
    
        // A null partner is ignored without an error.
        if (partner == null)
        {
            return;
        }

        try
        {
            Session session = getCurrentSession();
            ContentClassPartnerEntity entity = ContentClassHibernateFactory.createContentClassPartnerEntity(partner);
            // saveOrUpdate decides between insert and update from the entity's identifier; the
            // write reaches the database when the session flushes, at the latest on commit.
            session.saveOrUpdate(entity);
        }
        catch (Exception e)
        {
            String msg = "Unable to save a content class partner with contentClassId = " + 
                    partner.getContentClassId() + "and partnerId = " + partner.getPartnerId();
            logger.error(msg, e);
            throw new ContentClassPersistenceException(msg, e);
        }
    }
    
}
