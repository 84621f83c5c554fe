/*
 * Stores, loads and deletes users' saved title searches through the Hibernate session that
 * HibernateContext binds to the current context; the public data methods are marked
 * @Transactional. getTitleSearchByUserName builds an HQL query from its flags, optionally
 * filtering by criteria mode and paging by offset and count. As a user action callback, it deletes
 * a user's own saved searches just before the user is deleted, and ignores the other user events.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.criteria.ExpNode;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchPersistenceService;
import com.sysavio.cms.title.search.entities.TitleSearch;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.service.IUserActionCallback;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

@SuppressWarnings("unchecked")
// non static stuff for the hibernate library causes warings
public class TitleSearchPersistenceService implements ITitleSearchPersistenceService, IUserActionCallback {
    private static final Logger logger = Logger.getLogger(TitleSearchPersistenceService.class);

    /**
     * Every data method goes through the session bound to the current context, rather than opening
     * its own.
     */
    private Session getCurrentSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * @see com.sysavio.cms.title.search.ITitleSearchPersistenceService.deleteTitleSearch(Serializable)
     */
    @Transactional
    public void deleteTitleSearch(Serializable titleSearchId) {
        // A missing search is logged as a warning and the call returns, so deleting an unknown id
        // does not fail.
        try {
            TitleSearch titleSearch = getTitleSearch(titleSearchId);
            getCurrentSession().delete(titleSearch);
        } catch (TitleSearchNotFoundException e) {
            logger.warn("Not deleting something that isn't there.", e); //$NON-NLS-1$
        }
    }

    /**
     * @see com.sysavio.cms.title.search.ITitleSearchPersistenceService.deleteTitleSearches
     */
    @Transactional
    public void deleteTitleSearches(Set<Integer> titleSearchIds) {
        // Each id goes through deleteTitleSearch, so missing ids are skipped with a warning and
        // the rest are still deleted.
        for (Integer titleSearchId : titleSearchIds) {
            deleteTitleSearch(titleSearchId);
        }
    }

    /**
     * @see com.sysavio.cms.title.search.ITitleSearchPersistenceService.getTitleSearch(Serializable)
     */
    @Transactional
    public TitleSearch getTitleSearch(Serializable titleSearchId) throws TitleSearchNotFoundException {
        TitleSearch result = getCurrentSession().get(TitleSearch.class, titleSearchId);
        // Session.get yields null for an unknown id, which is turned into
        // TitleSearchNotFoundException.
        if (result == null) {
            String msg = "Wow this is embarassing but I cound't find the title search you asked for. TitleSearchId" + titleSearchId.toString();
            throw new TitleSearchNotFoundException(msg);
        }
        return result;
    }

    /**
     * @see com.sysavio.cms.title.search.ITitleSearchPersistenceService.getTitleSearchByUserName(String, boolean,
     *      CriteriaMode, int, int)
     */
    @Transactional
    public List<TitleSearch> getTitleSearchByUserName(String userName, boolean getAllVisibleToUser, CriteriaMode criteriaMode, int offset,
            int count) {
        String queryStr;
        String modeCond = ""; //$NON-NLS-1$
        // A null mode adds no condition, so searches of every mode match. A mode whose int value
        // is 2 adds "and ts.filter.criteriaMode = 2 ".
        if (criteriaMode != null) {
            modeCond = "and ts.filter.criteriaMode = " + criteriaMode.getIntValue() + " "; //$NON-NLS-1$ //$NON-NLS-2$
        }
        // This branch also returns searches other users have shared; the other returns only the
        // user's own.
        if (getAllVisibleToUser) {
            queryStr = "SELECT \tts " //$NON-NLS-1$
                    + "FROM\t\tTitleSearch ts " //$NON-NLS-1$
                    + "WHERE\t(userName = :userName OR shared = 1) " //$NON-NLS-1$
                    + modeCond
                    + "ORDER BY ts.name"; //$NON-NLS-1$
        } else {
            queryStr = "SELECT \tts " //$NON-NLS-1$
                    + "FROM\t\tTitleSearch ts " //$NON-NLS-1$
                    + "WHERE\tuserName = :userName " //$NON-NLS-1$
                    + modeCond
                    + "ORDER BY ts.name"; //$NON-NLS-1$
        }

        Query query = getCurrentSession().createQuery(queryStr);
        // The user name is bound as a parameter, not concatenated into the HQL.
        query.setParameter("userName", userName); //$NON-NLS-1$

        // A count of 0 means no paging, and the offset is then ignored. With offset 20 and count
        // 10, the query returns results 21 to 30 in name order.
        if (count != 0) {
            query.setMaxResults(count);
            query.setFirstResult(offset);
        }

        return query.list();
    }

    /**
     * @see com.sysavio.cms.title.search.ITitleSearchPersistenceService.saveTitleSearch(TitleSearch)
     */
    @Transactional
    public void saveTitleSearch(TitleSearch titleSearch) {
        // Inserts a new search or updates one that is already persisted.
        getCurrentSession().saveOrUpdate(titleSearch);
    }

    @Transactional
    public void deleteExpNode(ExpNode expNode) {
        getCurrentSession().delete(expNode);
    }

    @Override
    public String getServiceName() {
        return "Title Search Persistence";
    }

    @Override
    public void start() { /* nothing */
    }

    @Override
    public void stop() { /* nothing */
    }

    @Transactional
    public void onBeforeDelete(User user) {
        logger.debug("Deleting " + user.getUserName() + "'s saved seaches."); //$NON-NLS-1$
        try {
            // Own searches only, in any mode and with no limit, so shared searches of other users
            // are untouched.
            List<TitleSearch> searches = getTitleSearchByUserName(user.getUserName(), false, null, 0, 0);
            for (TitleSearch ts : searches) {
                getCurrentSession().delete(ts);
            }
        } catch (Exception e) {
            // The failure is logged and not rethrown, so the user deletion is not interrupted by
            // it.
            logger.warn("Failed to delete user's saved searches. ", e); //$NON-NLS-1$
        }
    }

    /**
     * The remaining user events need no work here.
     */
    public void onCreate(User user) { /* nothing */
    }

    public void onDelete(User user) { /* nothing */
    }

    public void onUpdate(User user) { /* nothing */
    }
}
