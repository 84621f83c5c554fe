/*
 * Stores, looks up and deletes TitleProperty rows through Hibernate, keyed by name, title id and
 * the optional asset list and context ids. Each public method caches its own @Transactional
 * annotation and then hands its arguments to a matching advice method. That advice method gets the
 * container TransactionManager over JNDI and runs a body method either inside the caller's
 * transaction or inside a new one that it begins, commits or rolls back. The body methods get the
 * current Hibernate session and call private query helpers, which build HQL that treats a null
 * asset list or context id as "column is null". Store and remove first check the key fields, then
 * use the lookup query to find the existing row for that key before writing or deleting.
 */
package com.sysavio.watchpoint.pmm.core;

import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;

import java.lang.annotation.Annotation;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Instances hold no fields; the only shared state is the static logger and the cached annotations.
 */
public class TitlePropertyManager {

    private static Logger logger = Logger.getLogger(TitlePropertyManager.class);

    // Cached @Transactional annotations of the public methods, looked up on first use
    private static Annotation retrieveAnnotation;
    private static Annotation retrieveAllAnnotation;
    private static Annotation storeAnnotation;
    private static Annotation removeAnnotation;

    /**
     * Returns a new manager on every call rather than a shared one; this works because instances
     * carry no state and the annotation cache is static.
     */
    public static TitlePropertyManager getInstance() {
        return new TitlePropertyManager();
    }

    /**
     * Returns the one property matching all four key parts, or null when none matches; a null
     * assetListId or contextId matches only rows whose column is null, not every row.
     */
    @Transactional
    public TitleProperty retrieve(String name, long titleId, Long assetListId, Long contextId) {
        try {
            // The enforcer and this method's @Transactional annotation are handed to
            // retrieveAdvice along with the arguments.
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = retrieveAnnotation;
            // Reflection runs only while the cache is empty; getDeclaredMethod must name the exact
            // parameter types, including the primitive long for titleId, or it throws
            // NoSuchMethodException.
            if (annotation == null) {
                annotation = TitlePropertyManager.class
                        .getDeclaredMethod("retrieve", String.class, long.class, Long.class, Long.class)
                        .getAnnotation(Transactional.class);
                retrieveAnnotation = annotation;
            }
            // The advice returns Object, so the cast restores the declared return type.
            return (TitleProperty) retrieveAdvice(this, name, titleId, assetListId, contextId, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable thrown) {
            // Any throwable leaves unchanged, including checked ones from reflection; rethrow
            // never returns, and the throw in front of it only lets the method end without a
            // return value.
            throw TitlePropertyManager.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Returns every property of a title under the given asset list and context ids, or an empty
     * list if there are none; null ids select rows whose column is null.
     */
    @Transactional
    public List<TitleProperty> retrieveAll(long titleId, Long assetListId, Long contextId) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = retrieveAllAnnotation;
            if (annotation == null) {
                annotation = TitlePropertyManager.class
                        .getDeclaredMethod("retrieveAll", long.class, Long.class, Long.class)
                        .getAnnotation(Transactional.class);
                retrieveAllAnnotation = annotation;
            }
            return (List) retrieveAllAdvice(this, titleId, assetListId, contextId, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable thrown) {
            throw TitlePropertyManager.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Builds the HQL clause by clause, so each optional id becomes either a named parameter or an
     * is-null test, because an equality test against null matches no row. For titleId 7,
     * assetListId null and contextId 3, the text becomes "from TitleProperty p where p.titleId =
     * :titleId and assetListId is null and contextId = :contextId", with titleId and contextId
     * bound.
     */
    private List<TitleProperty> retrieveAll(Session session, long titleId, Long assetListId, Long contextId) {
        StringBuffer querySB = new StringBuffer();
        querySB.append("from TitleProperty p where p.titleId = :titleId and ");
        if (assetListId != null) {
            querySB.append("assetListId = :assetListId and ");
        }
        else {
            querySB.append("assetListId is null and ");
        }
        if (contextId != null) {
            querySB.append("contextId = :contextId");
        }
        else {
            querySB.append("contextId is null");
        }
        Query query = session.createQuery(querySB.toString());
        // The bindings below follow the same null checks as the text, so each placeholder that was
        // appended gets a value and no other name is set.
        query.setParameter("titleId", titleId);
        if (assetListId != null) {
            query.setParameter("assetListId", assetListId);
        }
        if (contextId != null) {
            query.setParameter("contextId", contextId);
        }
        // Hibernate returns the matching entities as a raw list, which is returned unchecked.
        return query.list();
    }

    /**
     * Uses the same filter as retrieveAll plus the name. uniqueResult returns null when no row
     * matches and throws when more than one does, so the four key parts are expected to identify a
     * single row.
     */
    private TitleProperty retrieve(Session session, String name, long titleId, Long assetListId, Long contextId) {
        StringBuffer querySB = new StringBuffer();
        querySB.append("from TitleProperty p where p.name = :name and p.titleId = :titleId and ");
        if (assetListId != null) {
            querySB.append("assetListId = :assetListId and ");
        }
        else {
            querySB.append("assetListId is null and ");
        }
        if (contextId != null) {
            querySB.append("contextId = :contextId");
        }
        else {
            querySB.append("contextId is null");
        }

        Query query = session.createQuery(querySB.toString());
        query.setParameter("name", name);
        query.setParameter("titleId", titleId);
        if (assetListId != null) {
            query.setParameter("assetListId", assetListId);
        }
        if (contextId != null) {
            query.setParameter("contextId", contextId);
        }
        return (TitleProperty) query.uniqueResult();
    }

    /**
     * Inserts the property or, when a row with the same name, title, asset list and context
     * already exists, overwrites only that row's value. Callers should use the returned object,
     * which is the stored instance and may not be the argument.
     */
    @Transactional
    public TitleProperty store(TitleProperty property) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = storeAnnotation;
            if (annotation == null) {
                annotation = TitlePropertyManager.class.getDeclaredMethod("store", TitleProperty.class)
                        .getAnnotation(Transactional.class);
                storeAnnotation = annotation;
            }
            return (TitleProperty) storeAdvice(this, property, enforcer, (Transactional) annotation, null);
        } catch (Throwable thrown) {
            throw TitlePropertyManager.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Looks up the stored row with the same key as the argument; the argument's own id and value
     * play no part. getTitleId is unboxed into a long parameter, so checkRequiredFields must run
     * first to rule out a null title id.
     */
    private TitleProperty getPropertyFromDB(TitleProperty property) {
        Session session = getSession();
        TitleProperty propertyInDB = retrieve(session, property.getName(), property.getTitleId(),
                        property.getAssetListId(), property.getContextId());
        return propertyInDB;
    }

    /**
     * Rejects a null name, a name of only whitespace such as "  ", and a null title id with
     * IllegalArgumentException; the asset list and context ids may be null.
     */
    private void checkRequiredFields(TitleProperty property) {
        if (property.getName() == null || property.getName().trim().length() == 0) {
            throw new IllegalArgumentException("name cannot be null or empty");
        }
        if (property.getTitleId() == null) {
            throw new IllegalArgumentException("titleId cannot be null");
        }
    }

    /**
     * saveOrUpdate inserts or updates depending on whether Hibernate treats the entity as new. Any
     * failure is wrapped with the property's text as a RuntimeException, which makes the owning
     * advice roll back.
     */
    private void save(Session session, TitleProperty property) {
        try {
            session.saveOrUpdate(property);
            logger.debug("Saved TitleProperty " + property);
        }
        catch (Exception e) {
            throw new RuntimeException("Failed to save " + property, e);
        }
    }

    /**
     * Takes the current session from HibernateContext; the body methods call this while the
     * transaction set up by their advice is in force.
     */
    private Session getSession() {
        HibernateContext hibernateContext = HibernateContext.getContext();
        return hibernateContext.getCurrentSession();
    }

    /**
     * Deletes the stored row whose name, title, asset list and context ids match the argument; the
     * argument's id and value are not used, and nothing happens when no row matches.
     */
    @Transactional
    public void remove(TitleProperty property) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = removeAnnotation;
            if (annotation == null) {
                annotation = TitlePropertyManager.class.getDeclaredMethod("remove", TitleProperty.class)
                        .getAnnotation(Transactional.class);
                removeAnnotation = annotation;
            }
            removeAdvice(this, property, enforcer, (Transactional) annotation, null);
        } catch (Throwable thrown) {
            throw TitlePropertyManager.<RuntimeException>rethrow(thrown);
        }
    }

    /**
     * Does the actual lookup for retrieve; retrieveAdvice decides whether it runs in the caller's
     * transaction or a new one.
     */
    private static final TitleProperty retrieveBody(TitlePropertyManager titlePropertyManager, String name,
                    long titleId, Long assetListId, Long contextId) {
        Session session = titlePropertyManager.getSession();
        return titlePropertyManager.retrieve(session, name, titleId, assetListId, contextId);
    }

    /**
     * Wraps retrieveBody in transaction handling. It owns a transaction only when none is active,
     * so nested calls join the outer transaction and leave commit and rollback to it.
     */
    private static final java.lang.Object retrieveAdvice(TitlePropertyManager titlePropertyManager,
                    java.lang.String name, long titleId, Long assetListId, Long contextId,
                    com.sysavio.cms.portal.util.transaction.TransactionEnforcer aspectInstance,
                    Transactional transactional, org.aspectj.runtime.internal.AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            // The manager is looked up on every call under the JNDI name java:/TransactionManager;
            // if the lookup fails, the call ends before any query runs.
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // Checked failures such as a NamingException are wrapped with their own message, so
            // this method does not have to declare them.
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        // Example: when retrieve runs while a transaction is already active, getTransaction is
        // non-null and isTransactionOwner is false, so the body runs directly with no begin or
        // commit here.
        if (!isTransactionOwner) {
            return retrieveBody(titlePropertyManager, name, titleId, assetListId, contextId);
        } else {
            try {
                transactionManager.begin();
                Object retVal = retrieveBody(titlePropertyManager, name, titleId, assetListId, contextId);
                // Commit runs only after the body returns, so a failing body skips it and falls
                // through to the rollback below.
                transactionManager.commit();
                return retVal;
            } catch (Exception e) {
                // The failure is logged through TransactionEnforcer's logger before rollback is
                // attempted.
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
                try {
                    transactionManager.rollback();
                } catch (Exception re) {
                    TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", re);
                }
                // Unchecked exceptions pass through as they are; checked ones, such as those from
                // commit, are wrapped in TransactionalException.
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                } else {
                    throw new TransactionalException(e);
                }
            }
        }
    }

    /**
     * Does the list query for retrieveAll inside whatever transaction retrieveAllAdvice has
     * settled on.
     */
    private static final List retrieveAllBody(TitlePropertyManager titlePropertyManager, long titleId,
                    Long assetListId, Long contextId) {
        Session session = titlePropertyManager.getSession();
        return titlePropertyManager.retrieveAll(session, titleId, assetListId, contextId);
    }

    /**
     * Applies the same ownership, commit and rollback rules as retrieveAdvice, with
     * retrieveAllBody as the work.
     */
    private static final java.lang.Object retrieveAllAdvice(TitlePropertyManager titlePropertyManager, long titleId,
                    Long assetListId, Long contextId,
                    com.sysavio.cms.portal.util.transaction.TransactionEnforcer aspectInstance,
                    Transactional transactional, org.aspectj.runtime.internal.AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            return retrieveAllBody(titlePropertyManager, titleId, assetListId, contextId);
        } else {
            try {
                transactionManager.begin();
                Object retVal = retrieveAllBody(titlePropertyManager, titleId, assetListId, contextId);
                transactionManager.commit();
                return retVal;
            } catch (Exception e) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
                try {
                    transactionManager.rollback();
                } catch (Exception re) {
                    TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", re);
                }
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                } else {
                    throw new TransactionalException(e);
                }
            }
        }
    }

    /**
     * Example: storing name "rating" for title 7, with no asset list or context, when such a row
     * already exists with id 40 copies the new value onto row 40, saves it and returns that
     * object; the argument itself is not changed.
     */
    private static final TitleProperty storeBody(TitlePropertyManager titlePropertyManager, TitleProperty property) {
        titlePropertyManager.checkRequiredFields(property);
        TitleProperty propertyInDB = titlePropertyManager.getPropertyFromDB(property);
        Session session = titlePropertyManager.getSession();
        if (propertyInDB != null) {
            propertyInDB.setValue(property.getValue());
            titlePropertyManager.save(session, propertyInDB);
            return propertyInDB;
        } else {
            // Clearing the id makes the argument a new entity, so saveOrUpdate inserts it as a new
            // row instead of aiming at whatever row an existing id named.
            property.setId(null);
            titlePropertyManager.save(session, property);
            return property;
        }

    }

    /**
     * Applies the same transaction rules as retrieveAdvice around storeBody; when this call owns
     * the transaction, a rejected field or failed save rolls it back.
     */
    private static final java.lang.Object storeAdvice(TitlePropertyManager titlePropertyManager, TitleProperty property,
                    com.sysavio.cms.portal.util.transaction.TransactionEnforcer aspectInstance,
                    Transactional transactional, org.aspectj.runtime.internal.AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        // When the transaction was joined, the insert or update from storeBody commits or rolls
        // back only when the outer owner ends that transaction.
        if (!isTransactionOwner) {
            return storeBody(titlePropertyManager, property);
        } else {
            try {
                transactionManager.begin();
                Object retVal = storeBody(titlePropertyManager, property);
                // The new or updated row is committed before the object is returned to the caller.
                transactionManager.commit();
                return retVal;
            } catch (Exception e) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
                try {
                    transactionManager.rollback();
                } catch (Exception re) {
                    TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", re);
                }
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                } else {
                    throw new TransactionalException(e);
                }
            }
        }
    }

    /**
     * Needs a valid name and title id even to delete, because the lookup key is built from them;
     * session.delete acts on the loaded instance, not on the argument.
     */
    private static final void removeBody(TitlePropertyManager titlePropertyManager, TitleProperty property) {
        titlePropertyManager.checkRequiredFields(property);
        TitleProperty propertyInDB = titlePropertyManager.getPropertyFromDB(property);
        if (propertyInDB != null) {
            Session session = titlePropertyManager.getSession();
            session.delete(propertyInDB);
        }
    }

    /**
     * Uses the same transaction rules as the other advice methods; remove has no result, so both
     * branches return null to fit the Object return type.
     */
    private static final java.lang.Object removeAdvice(TitlePropertyManager titlePropertyManager,
                    TitleProperty property,
                    com.sysavio.cms.portal.util.transaction.TransactionEnforcer aspectInstance,
                    Transactional transactional, org.aspectj.runtime.internal.AroundClosure aroundClosure) {
        TransactionManager transactionManager = null;
        boolean isTransactionOwner = false;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
        if (!isTransactionOwner) {
            removeBody(titlePropertyManager, property);
            return null;
        } else {
            try {
                transactionManager.begin();
                removeBody(titlePropertyManager, property);
                Object retVal = null;
                transactionManager.commit();
                return retVal;
            } catch (Exception e) {
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
                try {
                    transactionManager.rollback();
                } catch (Exception re) {
                    TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", re);
                }
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                } else {
                    throw new TransactionalException(e);
                }
            }
        }
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to a type parameter is not checked at run time, so the throwable is thrown as
        // is, with its own class and stack trace.
        throw (T) thrown;
    }

}
