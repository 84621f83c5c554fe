/*
 * Looks up Service entities through the Hibernate DAO base class. findActiveBySearchCriteria
 * starts from a Criteria limited to active services and, when a user name is given, narrows it to
 * services whose partner links all point to that user's partners. It then applies paging and
 * ordering from the SearchCriteria before running it through findByCriteria. findByActive runs
 * only the active-flag filter.
 */
package com.sysavio.watchpoint.pmm.service.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateDAO;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.StringType;

public class ServiceHDAO extends HibernateDAO<Service, Long> {

    private static final Logger log = Logger.getLogger(ServiceHDAO.class);

    public ServiceHDAO(Class<Service> persistentClass, Session session) {
        super(persistentClass, session);
    }

    public ServiceHDAO(Session session) {
        super(Service.class, session);
    }

    public List<Service> findActiveBySearchCriteria(String userName, SearchCriteria searchCriteria) {
        // createCriteria and findByCriteria come from HibernateDAO, and the "isActive" restriction
        // is applied on every call.
        Criteria criteria = createCriteria(Restrictions.eq("isActive", true));
        List<Service> activeList;
        if(userName != null) {
            // The NOT EXISTS drops a service that has a partner cross-reference row whose partner
            // is not linked to the user, and keeps services with no cross-reference rows. Example:
            // a service linked to partners A and B is excluded for a user who belongs only to A.
            // Hibernate replaces {alias} with the SQL alias of the root entity.
            String sql = " NOT EXISTS (" +
                    "  SELECT SP.SERVICEID " +
                    "   FROM PMM_SERVICE_PARTNERXREF SP " +
                    "  WHERE SP.PARTNERID NOT IN ( " +
                    "              SELECT PP.ID_ " +
                    "                FROM PMM_PARTNER PP, " +
                    "                     PMM_PARTNER_USERS PU " +
                    "               WHERE PP.ID_ = PU.PARTNER_ID " +
                    "                 AND PU.USERNAME = ? " +
                    " ) " +
                    "    AND SP.SERVICEID = {alias}.ID_ " +
                    ") ";

            // The user name is bound to the only ? placeholder as a string parameter.
            criteria.add(Restrictions.sqlRestriction(sql, userName, new StringType()));
        }
        if(searchCriteria != null) {

            String logString = "Finding all active Services by Search Criteria using Ordering: ";

            // This first pass over the search list only builds the debug message, skipping
            // unsorted parameters in the same way the ordering pass does.
            for(SearchParameterBase param : searchCriteria.getSearchList()) {
                if(param.getSortingOrder() == null) {
                    continue;
                }
                logString += param.getSortingOrder() + " for property: ";
                logString += param.getFieldName() + " ";
            }

            log.debug(logString);

            //Set search parameters as applicable
            criteria.setFirstResult(searchCriteria.getStartingRecordNumber());
            // The starting record is always applied, but a record count of zero or less leaves the
            // result size unlimited.
            if(searchCriteria.getRecordsCount() > 0) {
                criteria.setMaxResults(searchCriteria.getRecordsCount());
            }

            //Apply ordering by the list of parameters with assigned sorting order (the rest is ignored).
            for(SearchParameterBase param : searchCriteria.getSearchList()) {
                if(param.getSortingOrder() == null) {
                    continue;
                }

                String orderProperty = param.getFieldName();

                // Orders are added in search-list order, so the first sorted parameter is the
                // primary sort key and later ones only break ties.
                switch(param.getSortingOrder()) {
                    case ASCENDING :
                        criteria.addOrder(Order.asc(orderProperty));
                        break;
                    case DESCENDING :
                        criteria.addOrder(Order.desc(orderProperty));
                }
            }
        }
        activeList = findByCriteria(criteria);
        log.debug("Found the Services (" + activeList.size() + ") for the given Search Criteria.");
        return activeList;
    }

    public List<Service> findByActive(boolean isActive) {
        Criteria criteria = createCriteria(Restrictions.eq("isActive", isActive));
        return findByCriteria(criteria);
    }
}
