/*
 * Manages partner records: it reads them through PartnerHDAO or native SQL on the current
 * Hibernate session, and it creates, updates and soft-deletes them. Reads for the current user are
 * limited to partners linked to that user in PMM_PARTNER_USERS, unless the user is a SELF partner
 * user, in which case the user name becomes null and no filter is added. Partner hierarchy lives
 * in affiliation codes: a descendant's code starts with its ancestor's code and is longer, so tree
 * building, association and disassociation all work by matching, adding or removing these
 * prefixes. Create, update and delete register a commit callback that updates the shared
 * "Container Cache" and publishes a cache message to other nodes; provider-id lookups then scan
 * that cache instead of the database. Collaborating services are looked up on first use and kept
 * in fields.
 */
package com.sysavio.watchpoint.pmm.partner;

import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.search.PartnerSearchColumn;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.SecurityInfo;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.PMMMultiplePartnersFoundException;
import com.sysavio.watchpoint.pmm.core.PMMPartnerNotFoundException;
import com.sysavio.watchpoint.pmm.core.PMMRuntimeException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.entities.PartnerThumbnail;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.partner.dao.PartnerHDAO;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey;
import com.sysavio.watchpoint.pmm.title.ContainerCacheMessage;
import com.sysavio.watchpoint.pmm.title.DistributedTitleMessage;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.watchpoint.pmm.util.DistributedTopic;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.watchpoint.pmm.util.ParterSearchCriteriaUtil;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.BeanUtils;
import org.springframework.util.CollectionUtils;

/**
 * Implements IPartnerManagement by communicating with the PartnerHDAO via
 * Hibernate.
 */
public class PartnerManager implements IPartnerManagement {
	
    private static final long serialVersionUID = -4872778570643399528L;
    private static final Logger logger = Logger.getLogger(PartnerManager.class);
    
    /**
     * Key under which ServiceRegistry holds the container cache; partners in it are keyed by their
     * container context id.
     */
    private static final String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
    
    /**
     * Filled on first use by getPartnerUserManager; getUserForPartnersDataSegmentation does its
     * own lookup and does not use this field.
     */
    IPartnerUserManager pUserManager;
	/**
	 * Ids of partners already placed in the tree being built by
	 * getAllActivePartnersForCurrentUserWithChildren; contains() scans it so that a partner is
	 * attached to at most one parent or added once as a root.
	 */
	List<Long>processedPartnersIdList;
	/**
	 * These three service fields start null and are filled by their getters on first use;
	 * associatePartnerWithContentClasses also assigns contentClassService directly.
	 */
	IScheduler scheduler;
    IScheduleSearchService searchService;
    IContentClassService contentClassService;
	
	/**
	 * Message bundle used by checkDuplicateProviderIdPartner to build its localized error text.
	 */
	private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("partner");
	private static final String ERR_RETRIEVING_PARTNERS = "Error while retrieving partners";
	private static final String ERR_GETTING_PARTNER = "Error while getting a partner";
	private static final String ERR_GETTING_CHILD_PARTNERS = "Error while getting child partners";
	/**
	 * Named-query parameter name; isPartnerActive binds it through this constant, while the other
	 * named queries spell the same name inline.
	 */
	private static final String PARTNER_ID = "partnerID";

	
	/**
	 * Returns active partners visible to the caller with the widest settings: not limited to top
	 * level, no parent fetch for matched children, no restricting list, and page limitation on. A
	 * null searchCriteria is passed straight to the DAO, as getAllActivePartnersForCurrentUser
	 * does. Any failure, including in the user lookup, is rethrown as PMMRuntimeException.
	 */
	@Transactional
	public List<Partner> getPartnersBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria, PartnerType... types) {
	    List<Partner> partnerList=null;
	    try {
	         long t1 = System.currentTimeMillis();
	         // Null here means the caller is a SELF partner user, and the DAO is then given no
	         // user to filter on.
	         String userName = getUserForPartnersDataSegmentation();
	         long t2 = System.currentTimeMillis();
	         logger.debug(MessageFormat.format("Time to get user for partner data segmentation:{0}", (t2-t1)));
	         Session session = HibernateContext.getContext().getCurrentSession();
	         PartnerHDAO partnerDAO = new PartnerHDAO(session);
	         partnerList = partnerDAO.findActiveBySearchCriteria(userName, searchCriteria, false, false, null, true, types);
	         long t3 = System.currentTimeMillis();
	         logger.debug(MessageFormat.format("Time to get partners from db:{0}", (t3-t2)));
	        return partnerList;
	        
	    }
	    catch (Exception e) {
	        throw new PMMRuntimeException(ERR_RETRIEVING_PARTNERS, e);
	    }
	}
	
	/**
	 * Top-level partners only, and the DAO is also asked to fetch the top-level partners of
	 * matching children; page limitation stays on.
	 */
	@Transactional
    public List<Partner> getActiveTopPartnersForCurrentUser(SearchCriteria searchCriteria, PartnerType... types) {
        return getActivePartnersForCurrentUser(searchCriteria,true, true, null, true, types);
    }
	
	/**
	 * Top-level partners limited to the given list, with no parent fetch for matched children and
	 * no page limitation.
	 */
	@Transactional
    public List<Partner> getActiveTopPartnersForCurrentUserInSpecificList(SearchCriteria searchCriteria, List<Partner> searchPartners, PartnerType... types) {
	      return getActivePartnersForCurrentUser(searchCriteria, true, false, searchPartners, false, types);
    }

	/**
	 * Shared body of the public finders: resolves the segmentation user, builds a DAO on the
	 * current session and passes every flag through unchanged. The elapsed times of the two steps
	 * are logged at debug level, and any exception becomes PMMRuntimeException.
	 */
	private List<Partner> getActivePartnersForCurrentUser(SearchCriteria searchCriteria, boolean isTopLevel, boolean fetchTopLevlForMatchedChildren, List<Partner> searchPartners, 
	        boolean pageLimitation, PartnerType... types) {
        List<Partner> partnerList=null;
        try {
             long t1 = System.currentTimeMillis();
             String userName = getUserForPartnersDataSegmentation();
             long t2 = System.currentTimeMillis();
             logger.debug(MessageFormat.format("Time to get user for partner data segmentation:{0}", (t2-t1)));
             Session session = HibernateContext.getContext().getCurrentSession();
             PartnerHDAO partnerDAO = new PartnerHDAO(session);
             partnerList = partnerDAO.findActiveBySearchCriteria(userName, searchCriteria, isTopLevel, fetchTopLevlForMatchedChildren, searchPartners, pageLimitation, types);
             long t3 = System.currentTimeMillis();
             logger.debug(MessageFormat.format("Time to get partners from db:{0}", (t3-t2)));
            return partnerList;
            
        }
        catch (Exception e) {
            throw new PMMRuntimeException(ERR_RETRIEVING_PARTNERS, e);
        }
    }
	
	/**
	 * Loads the context ids of active partners visible to the caller with native SQL, then
	 * resolves each id through the container cache and returns copies with empty child lists. The
	 * result order comes from the SQL order clause, and
	 * getAllActivePartnersForCurrentUserWithChildren relies on that order when it picks roots.
	 */
	@Transactional
	private List<Partner> getPartnersBySearchCriteriaForCurrentUserWithChildren(PartnerType... types) {
	    List<Long> partnerIdList = new ArrayList<>();
	    List<Partner> partners = new ArrayList<>();
	    try {
	         String userName = getUserForPartnersDataSegmentation();
	         String queryStr = getActivePartnersContextIdQuery(userName);
	         // Sorts by the first ten characters of the affiliation code and then by code length,
	         // so when two codes share those characters the shorter one (the ancestor) comes
	         // first; for example "AB" sorts before "ABCD".
	         String orderClause = " order by substring(partner.AFFILIATION_CODE, 1, 10) asc, length(partner.AFFILIATION_CODE) asc";
	         String typeClause = "";
	         // With no types the query is left unfiltered by type; otherwise the numeric type ids
	         // are joined with commas into an IN list appended after the where conditions.
	         if(types !=null && types.length != 0) {
	             typeClause = String.format(" and partner.PARTNERTYPE IN ( %s )  ", org.springframework.util.StringUtils.collectionToCommaDelimitedString(getTypeIdList(types)));
	         }
	         // The type clause must come before the order clause, so the base query has to end
	         // with a where condition and its trailing space.
	         queryStr = new StringBuilder(queryStr).append(typeClause).append(orderClause).toString();
	         Session session = getSession();
	         SQLQuery sqlQuery = session.createSQLQuery(queryStr);
	         sqlQuery.addScalar("contextid", StandardBasicTypes.LONG);

	         // The :userName placeholder exists only when getActivePartnersContextIdQuery added
	         // the user subselect, so it is bound only in that case.
	         if (userName != null) {
	             sqlQuery.setParameter("userName", userName);
	         }
	         partnerIdList = sqlQuery.list();
	         for(Long contextId: partnerIdList) {
	             // Partners come from the shared container cache, so the tree is built on a copy of
	             // each one and the cached objects keep their child lists. Clearing the copy's child
	             // list stops children it shares with the cached one from being carried into this tree.
	             Partner partner = new Partner();
	             BeanUtils.copyProperties(getPartnerByContextId(contextId), partner);
	             partner.setChildPartnerList(null);
	             partners.add(partner);
	         }
	         return partners;
	    }
	    catch (Exception e) {
	        throw new PMMRuntimeException(ERR_RETRIEVING_PARTNERS, e);
	    }
	}

	/**
	 * Counts top-level active partners visible to the caller through the DAO; failures become
	 * PMMRuntimeException, and a count of 0 is returned only when the DAO returns 0.
	 */
	@Transactional
    public int getTopLevelPartnersCountBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria, PartnerType... types) {
        int count =0;
        try {
            String userName = getUserForPartnersDataSegmentation();
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            count = partnerDAO.findTopLevelCountActiveBySearchCriteria(userName, searchCriteria, types);
        } catch (Exception e) {
            throw new PMMRuntimeException(ERR_RETRIEVING_PARTNERS, e);
        }
        
        return count;
    }
	
	/**
	 * Null criteria and no types give every active partner visible to the caller.
	 */
	@Transactional
	public List<Partner> getAllActivePartnersForCurrentUser() {
		return getPartnersBySearchCriteriaForCurrentUser(null);
	}
	
	/**
	 * Builds a forest of SELF and SOURCE partners visible to the caller. Top-level partners become
	 * roots and get their descendants attached level by level. Remaining partners that were not
	 * attached under a root are then grouped among themselves and added as extra roots. The method
	 * is synchronized because the tree building uses the shared processedPartnersIdList.
	 */
	@Transactional
    public synchronized List<Partner> getAllActivePartnersForCurrentUserWithChildren() {
	    // This list is instance state shared by contains() and addPartnerTreeChild(), and it is
	    // reset on every call. Calls on the same instance run one at a time, so they never share it.
	    processedPartnersIdList = new ArrayList<>();
	    List<Partner> resultList = new ArrayList<>();
	    SearchCriteria criteria = new SearchCriteria();
        criteria.addParameter(new ValueParameter("isActive", SearchType.NUMERIC, 1));
	    long t1 = System.currentTimeMillis();
	    List<Partner> partnerList = getPartnersBySearchCriteriaForCurrentUserWithChildren(PartnerType.SELF, PartnerType.SOURCE);
	    long t2 = System.currentTimeMillis();
	    logger.debug(MessageFormat.format("Time to get all partners from partnerHDAO:{0}", (t2-t1)));
	    // Besides filtering, this clears the child list of every partner in partnerList. That is
	    // harmless to the cache because the list holds copies made by
	    // getPartnersBySearchCriteriaForCurrentUserWithChildren.
	    List<Partner> topParentList = getAllTopParentList(partnerList);
	    long t3 = System.currentTimeMillis();
	    logger.debug(MessageFormat.format("Time to process parent list form all partners:{0}", (t3-t2)));
	    if(!CollectionUtils.isEmpty(topParentList)) {
	        for (Partner partner : topParentList) {
	            // getChildrenForPartner returns every descendant, at any depth, from the full
	            // list; addPartnerTreeChild then picks only the direct children at each level.
	            List<Partner> allChildren = getChildrenForPartner(partner, partnerList);
	            addPartnerTreeChild(allChildren, partner);
	        }
	        resultList.addAll(topParentList);
	    }
	    long t4 = System.currentTimeMillis();
	    logger.debug(MessageFormat.format("Time to build hierarchy of partners  step1:{0}", (t4-t3)));
	    // At this point resultList holds only the roots, so this list also contains descendants
	    // already attached to a root; the contains() checks below keep them from being added
	    // twice.
	    List<Partner> independentChildList = getIndependentChildren(partnerList, resultList);
        if(!CollectionUtils.isEmpty(independentChildList)) {
            for(Partner partner: independentChildList) {
                // Descendants are searched only among the non-root partners. Because the list
                // keeps the SQL order, an ancestor is usually visited before its descendants and
                // claims them first. If a descendant is visited first, it becomes a root and is
                // then skipped when its ancestor's children are attached.
                List<Partner> allChildren = getChildrenForPartner(partner, independentChildList);
                if(!CollectionUtils.isEmpty(allChildren)) {
                    addPartnerTreeChild(allChildren, partner);
                }
                // A partner that is not yet attached anywhere becomes a root of its own and is
                // recorded, so that later iterations cannot attach it again.
                if(!contains(partner.getId())) {
                    resultList.add(partner);
                    processedPartnersIdList.add(partner.getId());
                }
            }
        }
        long t5 = System.currentTimeMillis();
        logger.debug(MessageFormat.format("Time to add independent children partners:{0}", (t5-t4)));
	    return resultList;
    }

    /**
     * Linear scan over the processed ids, comparing by value after unboxing each Long. Because it
     * is called once per candidate, building the tree costs roughly the number of partners times
     * the number already processed.
     */
    private boolean contains(long id) {
       for(Long pId: processedPartnersIdList) {
           if (id == pId) {
               return true;
           }
       }
        return false;
    }

    /**
     * Returns every partner whose code starts with the given partner's code and is strictly
     * longer. For example, with parent "AB", the codes "ABCD" and "ABCDEF" match, while "AB" (same
     * length) and "AC" do not. A parent with a null code gets an empty list, and candidates with a
     * null code are skipped.
     */
    private List<Partner> getChildrenForPartner(Partner partner, List<Partner> independentChidList) {
        List<Partner> childList = new ArrayList<>();
        String aCode = partner.getAffiliationCode();
        if (aCode == null) {
            return childList;
        }
        for(Partner p: independentChidList) {
            if(p.getAffiliationCode() != null && p.getAffiliationCode().startsWith(aCode) && p.getAffiliationCode().length() > aCode.length()) {
                childList.add(p);
            }
        }
        return childList;
    }

    /**
     * Keeps the partners that are not in resultList; membership uses List.contains and therefore
     * Partner.equals.
     */
    private List<Partner> getIndependentChildren(List<Partner> partnerList, List<Partner> resultList) {
        List<Partner> childList = new ArrayList<>();
        for(Partner partner: partnerList) {
            if(!resultList.contains(partner)) {
                childList.add(partner);
            }
        }
        return childList;
    }
    
    /**
     * Sets every child list to null first, so the trees are built from empty lists, and then keeps
     * the partners that report themselves as top level, in their original order.
     */
    private List<Partner> getAllTopParentList(List<Partner> partnerList) {
        partnerList.forEach(p -> p.setChildPartnerList(null));
        return partnerList.stream().filter(Partner::isTopLevelPartner).collect(Collectors.toList());
    }

    /**
     * Attaches to p each partner whose code extends p's code by exactly
     * Partner.MIN_AFFILIATION_CODE_LEN characters and that is not yet processed, marks it as
     * processed, and recurses on it with the same full list. If the parent code has n characters,
     * direct children have n plus that length, and grandchildren are attached during the recursion
     * on each child. Recursion stops at a null parent code or an empty list, and a partner is
     * attached at most once.
     */
    private void addPartnerTreeChild(List<Partner> childList, Partner p) {
        if(p.getAffiliationCode() != null && !CollectionUtils.isEmpty(childList)) {
            int parentParentCodeLen = p.getAffiliationCode().length();
            for(Partner partner: childList) {
                String code = partner.getAffiliationCode();
                if(code != null && code.startsWith(p.getAffiliationCode()) && code.length() == (parentParentCodeLen + Partner.MIN_AFFILIATION_CODE_LEN) && !contains(partner.getId())) {
                    p.addChildPartnerList(partner);
                    processedPartnersIdList.add(partner.getId());
                    addPartnerTreeChild(childList, partner);
                }
            }
            
        }
    }

    /**
     * Builds lightweight partners from seven scalar columns of a native query instead of loading
     * entities through the DAO. The result carries only id, name, type, active flag, lookup key,
     * notes and provider id, and it is limited to the caller's partners unless the caller is a
     * SELF partner user.
     */
    @Override
	@Transactional
    public List<Partner> getAllActivePartnerDTOsForCurrentUser() {
        List<Partner> partners = new ArrayList<Partner>();

        //Check if current user has access to all partners
        String userName = getUserForPartnersDataSegmentation();
        
        String queryStr = getActivePartnersQuery(userName);
        Session session = getSession();
        
        SQLQuery sqlQuery = session.createSQLQuery(queryStr);
        // The aliases and their order must match the select in getActivePartnersQuery, because
        // each resultRow is read by position 0 to 6 below.
        sqlQuery.addScalar("id_", StandardBasicTypes.LONG)
	    .addScalar("name")
        .addScalar("partnerTypeName")
        .addScalar("isactive", StandardBasicTypes.BOOLEAN)
        .addScalar("lookupkey")
        .addScalar("notes")
        .addScalar("providerid");
        
        if (userName != null) {
            sqlQuery.setParameter("userName", userName);
        }
        
        List resultsList = sqlQuery.list();
        for (Object[] resultRow : (List<Object[]>) resultsList) {
            Partner partner = new Partner((Long) resultRow[0]);
            String partnerName = (String) resultRow[1];
            String partnerTypeName = (String) resultRow[2];
            Boolean isActive = (Boolean) resultRow[3];
            String lookupKey = (String) resultRow[4];
            String notes = (String) resultRow[5];
            String providerId = (String) resultRow[6];
            
            // PartnerType.valueOf throws IllegalArgumentException if a stored type name is not
            // exactly an enum constant name, and that aborts the whole call.
            PartnerType partnerType = PartnerType.valueOf(partnerTypeName);
			partner.setName(partnerName);
			partner.setType(partnerType);
			partner.setIsActive(isActive);
			// A null lookup key becomes an empty string, and a present one is trimmed.
			lookupKey = (lookupKey != null)?lookupKey.trim():"";
			partner.setLookupKey(lookupKey);
			partner.setNotes(notes);
			partner.setProviderId(providerId);
			
            partners.add(partner);
        }
        
        return partners;
    }
	
	/**
	 * Current session from HibernateContext, used by the native-query readers; other methods fetch
	 * the same session inline.
	 */
	protected Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}
    
    /**
     * Native SQL for active partners joined to their type name. When userName is non-null, a
     * subselect on PMM_PARTNER_USERS restricts the ids, and the caller must then bind :userName.
     */
    protected String getActivePartnersQuery(String userName) {
        StringBuilder sb = new StringBuilder();
        sb.append("select partner.id_, partner.name, partnerType.name as partnerTypeName, ");
        sb.append("partner.isactive, partner.lookupkey, partner.notes, partner.providerid ");
        sb.append("from pmm_partner partner, pmm_partnertype partnerType ");
        sb.append("where partner.isactive = 1 ");
        sb.append("and partner.partnertype = partnerType.id_ ");
        
        if (userName != null) {
            sb.append("and partner.id_ IN ");
            sb.append("(SELECT partnerUser.PARTNER_ID from PMM_PARTNER_USERS partnerUser ");
            sb.append("WHERE partnerUser.USERNAME = :userName) ");
        }
        return sb.toString();
    }
    
    /**
     * Same filters as getActivePartnersQuery, but selects only contextid. The string ends with a
     * where condition so that callers can append further "and" clauses and an order clause.
     */
    protected String getActivePartnersContextIdQuery(String userName) {
        StringBuilder sb = new StringBuilder();
        sb.append("select partner.contextid from pmm_partner partner, pmm_partnertype partnerType ");
        sb.append("where partner.isactive = 1 ");
        sb.append("and partner.partnertype = partnerType.id_ ");
        
        if (userName != null) {
            sb.append("and partner.id_ IN ");
            sb.append("(SELECT partnerUser.PARTNER_ID from PMM_PARTNER_USERS partnerUser ");
            sb.append("WHERE partnerUser.USERNAME = :userName) ");
        }
        return sb.toString();
    }
	
	/**
	 * Returns the caller principal's name, or null when that user is a SELF partner user; null is
	 * how the rest of the class switches off per-user filtering. The partner user manager is
	 * injected again on each call.
	 */
	private String getUserForPartnersDataSegmentation() {
		IPartnerUserManager partnerUserManager = 
        	    (IPartnerUserManager) InjectionUtil.injectInstance("cms/PartnerUserManager/local",IPartnerUserManager.class);
		String userName = SecurityInfo.getCallerPrincipal().getName();
		//if SELF user, don't filter
	    if (partnerUserManager.isSelfPartnerUser(userName)) {
	        userName = null;
	    }
		return userName;
	}
	
	/**
	 * Forces the partner active before it is stored. Any failure during create or content-class
	 * linking is rethrown as PMMRuntimeException before the cache callback is registered, so a
	 * failed create does not reach the cache. The returned object is the argument as updated by
	 * the DAO create.
	 */
	@Transactional
	public Partner createPartner(Partner partner) {
		partner.setIsActive(true);
		try {
		    Session session = HibernateContext.getContext().getCurrentSession();
		    PartnerHDAO partnerDAO = new PartnerHDAO(session);
		    partnerDAO.create(partner);
		    // The content-class links are built from partner.getId() as it stands after the DAO
		    // create; DISTRIBUTION partners get no links.
		    if (partner.getType() != PartnerType.DISTRIBUTION) { //not applicable to distribution partner
		        associatePartnerWithContentClasses(partner);	
		    }
		}
		catch (Exception e) {
			throw new PMMRuntimeException("Error while creating a partner", e);
		}

		TransactionalRegister.getInstance().registerCommitCallback(
		        n -> syncAfterSave(partner)
		);

		return partner;
	}
	
	/**
	 * Links the partner to the four built-in content classes (default, category, series and offer)
	 * with one ContentClassPartner each. checkContentClassAssociate later treats exactly these
	 * types as removable on delete.
	 */
	private void associatePartnerWithContentClasses(Partner partner) throws ContentClassPersistenceException {
	    contentClassService = getContentClassService();
	    Long defaultContentClassId = contentClassService.getDefaultContentClassId();
	    contentClassService.saveContentClassPartner(new ContentClassPartner(defaultContentClassId, partner.getId()));
	    Long categoryContentClassId = contentClassService.getCategoryContentClassId();
	    contentClassService.saveContentClassPartner(new ContentClassPartner(categoryContentClassId, partner.getId()));
	    Long seriesContentClassId = contentClassService.getSeriesContentClassId();
	    contentClassService.saveContentClassPartner(new ContentClassPartner(seriesContentClassId, partner.getId()));
	    Long offerContentClassId = contentClassService.getOfferContentClassId();
	    contentClassService.saveContentClassPartner(new ContentClassPartner(offerContentClassId, partner.getId()));    
	}

	@Transactional
	public Partner createPartnerCopy(Partner copiedPartner,	long originalPartnerId) {
		throw new PMMRuntimeException("Method not implemented.");
	}
	
	/**
	 * True when the partner has at least one descendant by affiliation code. An unknown id makes
	 * getPartner return null, and the resulting failure is reported by findAllChildPartners as
	 * PMMRuntimeException.
	 */
	@Transactional
	public boolean hasChildPartners(long partnerId) {
	    List<Partner> childPartners = findAllChildPartners(partnerId);
	    return !CollectionUtils.isEmpty(childPartners);
	}
	
	/**
	 * Deletion is soft: the row stays, and the partner is marked inactive and no longer a tenant.
	 * Each check throws DataOperationException before anything is changed. A failure in the update
	 * itself is logged and rethrown, so the transaction rolls back.
	 */
	@Transactional
	public synchronized boolean deletePartner(long partnerId)
			throws DataOperationException {
		// The checks run in this order: jobs, schedules, titles and then content classes. The
		// content-class check is the only one that writes, because it removes built-in links as it
		// goes, which is why it runs last.
		Partner partner = getPartner(partnerId);
		checkJobAssociate(partner);
		checkScheduleAssociate(partner);
	    checkTitleAssociate(partnerId);
	    checkContentClassAssociate(partnerId);
		
		try {
		    Session session = HibernateContext.getContext().getCurrentSession();
			PartnerHDAO partnerDAO = new PartnerHDAO(session);
			// Clearing the tenant flag together with the active flag keeps a deleted partner out
			// of tenant counts.
			partner.setIsActive(false);
			partner.setIsTenant(false);
			partnerDAO.update(partner);
		} 
		catch (Exception e) {
			logger.error(MessageFormat.format("Error while deleting partner (id: {0})", partnerId), e);
			throw new PMMRuntimeException(MessageFormat.format("Error while deleting partner (id: {0})", partnerId), e);
		}

		TransactionalRegister.getInstance().registerCommitCallback(
		        n -> syncAfterDelete(partner)
		);

		return true;
	}
	
	/**
	 * For a SELF partner, any job whose associated entity type is SELF blocks deletion, whatever
	 * its id. For other types, only jobs tied to this partner's type name and id block it.
	 */
	private void checkJobAssociate(Partner partner) throws DataOperationException {
        List lsJobs;
        if (PartnerType.SELF.equals(partner.getType())) {
            lsJobs = getScheduler().getJobsByAssociatedEntityType(PartnerType.SELF.name());
        } else {
            lsJobs = getScheduler().getJobsByAssociatedEntity(partner.getType().name(), partner.getId());
        }
        if (!CollectionUtils.isEmpty(lsJobs)) {
            String message = MessageFormat
                    .format("Partner [{0}] cannot be deleted since there are jobs associated with it.", partner.getId());
            logger.error(message);
            throw new DataOperationException(message, "partner.error.jobs.associated");
        }
	}
	
    /**
     * SOURCE partners are blocked by active planners that name them as source, and DISTRIBUTION
     * partners by active distribution schedules in their container context. Other types skip the
     * count, which stays 0.
     */
    private void checkScheduleAssociate(Partner partner) throws DataOperationException {
        int schedulesCount = 0;
        PartnerType partnerType = partner.getType();
        if (partnerType == PartnerType.SOURCE) {
            schedulesCount = countPlanners(partner.getId());
        } else if (partnerType == PartnerType.DISTRIBUTION) {
            schedulesCount = countPitchSchedules(partner.getContainerContextId());
        }
        if (schedulesCount > 0) {
            String message = MessageFormat
                    .format("Partner [{0}] cannot be deleted since there are schedules associated with it.",
                            partner.getId());
            logger.error(message);
            throw new DataOperationException(message, "partner.error.schedule.associated");
        }
    }
    
    private void checkTitleAssociate(long partnerId) throws DataOperationException {
        boolean titlePresent = anyTitleAssociatedWithPartner(partnerId);
        if (titlePresent) {
            String message = MessageFormat
                    .format("Partner [{0}] cannot be deleted since there are titles associated.", partnerId);
            logger.error(message);
            throw new DataOperationException(message, "partner.error.titles.associated");            
        }
    }
    
    /**
     * A null collection means there is nothing to check. Default, category, series and offer
     * classes are unlinked one by one, and the first other class aborts with
     * DataOperationException. A persistence failure while reading or unlinking is converted to
     * DataOperationException with its own message key.
     */
    private void checkContentClassAssociate(long partnerId) throws DataOperationException {
        try {
            Collection<ContentClass> contentClasses = getContentClassService()
                    .getPartnerContentClassesWithoutMetadata(partnerId);
            if (contentClasses == null) {
                return;
            }
            for (ContentClass cc : contentClasses) {
                if (!(cc.isDefault() || cc.getType() == ContentClass.Type.Category
                        || cc.getType() == ContentClass.Type.Series
                        || cc.getType() == ContentClass.Type.Offer)) {
                                        
                    String message = MessageFormat
                            .format("Partner [{0}] cannot be deleted since there are user-defined content classes associated.", partnerId);
                    logger.error(message);
                    throw new DataOperationException(message, "partner.error.contentclass.associated");
                }
                
                //before delete, disassociate partner from the content classes.
                getContentClassService().deleteContentClassPartner(new ContentClassPartner(cc.getId(), partnerId));
            }
            

        } catch (ContentClassPersistenceException e) {
            String message = MessageFormat
                    .format("Partner [{0}] cannot be deleted since failed to dissociating content classes from partner.", partnerId);
            logger.error(message, e);
            throw new DataOperationException(message, "partner.error.contentclass.dissociating");
        }
    }
	
    /**
     * Looks for any title of the partner whose status id is not 5. setMaxResults(1) caps the fetch
     * at one row, so a non-null id means at least one such title exists.
     */
    private boolean anyTitleAssociatedWithPartner(long partnerId) {
        String sql = "select id_ from pmm_title where titlestatusid <> 5 and partner_id = ?";
        Session session = HibernateContext.getContext().getCurrentSession();
        SQLQuery query = session.createSQLQuery(sql);
        query.setLong(0, partnerId);
        query.addScalar("id_", StandardBasicTypes.LONG);
        query.setMaxResults(1);
        Object id = query.uniqueResult();
        if (id != null) {
            return true;
        }
        
        return false;
    }
    
	/**
	 * Counts active DistributionSchedule entities whose context equals contextId through the
	 * schedule search service; contextId is a container context id, not a partner id.
	 */
	@Transactional
	public int countPitchSchedules(Long contextId) {
        SearchCriteria criteria = new SearchCriteria();

        Entity e = new Entity("pitch", DistributionSchedule.class, "d");
        e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        e.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));
        
        criteria.addParameter(e);
        
        return getScheduleSearchService().count(criteria);
	}
	
	/**
	 * Counts active Planner entities whose sourcePartnerID equals partnerId.
	 */
	private int countPlanners(long partnerId) {
        SearchCriteria criteria = new SearchCriteria();
        
        Entity e = new Entity("planner", Planner.class, "p");
        e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        e.addParameter(new ValueParameter("sourcePartnerID", SearchType.NUMERIC, partnerId));
        criteria.addParameter(e);
        
        return getScheduleSearchService().count(criteria);
	}
	
	/**
	 * Loads through the DAO. ObjectNotFoundException is logged and turned into a null return, so
	 * callers must handle null; any other failure becomes PMMRuntimeException.
	 */
	@Override
	@Transactional
	public Partner getPartner(long partnerId) {
		try {
		    Session session = HibernateContext.getContext().getCurrentSession();
		    PartnerHDAO partnerDAO = new PartnerHDAO(session);
			return partnerDAO.findByKey(partnerId);
		}
		catch (ObjectNotFoundException e) {
			logger.error(ERR_RETRIEVING_PARTNERS, e);
			return null;
		}
		catch (Exception e) {
			throw new PMMRuntimeException(ERR_GETTING_PARTNER, e);
		}
	}
	
	/**
	 * Reads from the shared container cache, not the database; the key is the container context
	 * id, and the cached object is cast to Partner.
	 */
	@Override
	@Transactional
	public Partner getPartnerByContextId(long contextId) {
        return (Partner) getContainerCacheService().get(contextId);
	}
	
	/**
	 * DAO lookup by name; any failure, including more than one match if the DAO rejects it,
	 * becomes PMMRuntimeException.
	 */
	@Transactional
	public Partner getPartnerByName(String name) {
		try {
		    Session session = HibernateContext.getContext().getCurrentSession();
		    PartnerHDAO partnerDAO = new PartnerHDAO(session);
			return partnerDAO.findByName(name);
		}
		catch (Exception e) {
			throw new PMMRuntimeException(ERR_GETTING_PARTNER, e);
		}
	}
	
	
    /**
     * DAO lookup by provider id; unlike getSourcePartner, this does not scan the cache and does
     * not filter by type.
     */
    @Transactional
    public Partner getPartnerByProviderId(String providerId) {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            return partnerDAO.findByProviderId(providerId);
        }
        catch (Exception e) {
            throw new PMMRuntimeException(ERR_GETTING_PARTNER, e);
        }
    }
    
    
    /**
     * DAO lookup by lookup key; failures are wrapped in PMMRuntimeException.
     */
    @Transactional
    public Partner getPartnerByLookupKey(String lookupKey) {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            return partnerDAO.findByLookupKey(lookupKey);
        }
        catch (Exception e) {
            throw new PMMRuntimeException(ERR_GETTING_PARTNER, e);
        }
    }

    /**
     * Resolves the partner's affiliation code and delegates to the code-based overload. A missing
     * partner fails inside the try block and is reported as PMMRuntimeException.
     */
    @Transactional
	public List<Partner> findAllChildPartners(long id)
	{
		try {
			String affiliationCode = getPartner(id).getAffiliationCode();
			return findAllChildPartners(affiliationCode);
		}
		catch (Exception e) {
			throw new PMMRuntimeException(ERR_GETTING_CHILD_PARTNERS, e);
		}
	}
	
	/**
	 * Passes the code and level straight to the DAO; failures are wrapped like the other child
	 * queries.
	 */
	@Transactional
	public List<Partner> findPartnersWithChildPartnersLevel(String affilidationCode, int level) {
	    try {
	        Session session = HibernateContext.getContext().getCurrentSession();
	        PartnerHDAO partnerDAO = new PartnerHDAO(session);
	        return partnerDAO.findPartnersWithChildPartnersLevel(affilidationCode, level);
	    }
	    catch (Exception e) {
	        throw new PMMRuntimeException(ERR_GETTING_CHILD_PARTNERS, e);
	    }
	}
	
    /**
     * Descendants at any depth under the given code, found by the DAO.
     */
    @Override
    @Transactional
	public List<Partner> findAllChildPartners(String affiliationCode)
	{
		try {
		    Session session = HibernateContext.getContext().getCurrentSession();
		    PartnerHDAO partnerDAO = new PartnerHDAO(session);
			return partnerDAO.findAllChildPartners(affiliationCode);
		}
		catch (Exception e) {
			throw new PMMRuntimeException(ERR_GETTING_CHILD_PARTNERS, e);
		}
	}
    
    /**
     * A null code returns a new empty list without querying, because a partner with no code has no
     * children.
     */
    @Transactional
    public List<Partner> findDirectChildPartners(String affiliationCode)
    {
        if (affiliationCode == null) {
            return new ArrayList<>();
        }
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            return partnerDAO.findDirectChildPartners(affiliationCode);
        }
        catch (Exception e) {
            throw new PMMRuntimeException(ERR_GETTING_CHILD_PARTNERS, e);
        }
    }

	/**
	 * Every active partner from the DAO, without the per-user filtering used by the
	 * ...ForCurrentUser methods.
	 */
	@Override
	@Transactional
	public List<Partner> getAllActivePartners() {
		try {
		    Session session = HibernateContext.getContext().getCurrentSession();
		    PartnerHDAO partnerDAO = new PartnerHDAO(session);
			return partnerDAO.findByActive(true);
		}
		catch (Exception e) {
			throw new PMMRuntimeException(ERR_RETRIEVING_PARTNERS, e);
		}
	}
	
	/**
	 * Synchronized on this instance, the same lock used by deletePartner and the tree build. The
	 * object passed in is the one placed in the cache by the commit callback, so the cache holds
	 * exactly what the caller handed over.
	 */
	@Transactional
	public synchronized Partner updatePartner(Partner partner) {
		try {	
		    Session session = HibernateContext.getContext().getCurrentSession();
		    PartnerHDAO partnerDAO = new PartnerHDAO(session);
			partnerDAO.update(partner);
		} 
		
		catch (Exception e) {
			throw new PMMRuntimeException("Error while updating a partner", e);
		}
		
		TransactionalRegister.getInstance().registerCommitCallback(
		        n -> syncAfterSave(partner)
		);
		return partner;
	}
	
	/**
	 * Updates only the fields that copy() transfers, onto a freshly loaded partner rather than the
	 * caller's object. The cache callback therefore stores that loaded and merged object.
	 */
	@Transactional
	public void updateServicePartner(Partner partner) {
		try {	
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            Partner p = partnerDAO.findByKey(partner.getId());
            //make sure the entity is evicted from the session.
            session.evict(p);
            copy(p, partner);
            partnerDAO.update(p);
            TransactionalRegister.getInstance().registerCommitCallback(
                    n -> syncAfterSave(p)
            );
		} 
		
		catch (Exception e) {
			throw new PMMRuntimeException("Error while updating a partner", e);
		}
	}
	
	/**
	 * Provider id and lookup key are always copied. Contact and property changes apply only when
	 * the stored partner already has a contact. If the incoming contact is present, name and email
	 * are copied, and properties are merged when a list exists or replaced otherwise. If the
	 * incoming contact is null, name and email are cleared and an existing property list is
	 * emptied. With no stored contact, the contact and properties stay unchanged.
	 */
	private void copy(Partner to, Partner from) {
	    to.setProviderId(from.getProviderId());

	    to.setLookupKey(from.getLookupKey());
	    
	    PartnerContact updatedContact = from.getContact();
	    PartnerContact existingContact = to.getContact();
	    
	    List existingPropList = to.getProperties();
        
	    if (existingContact != null) {
	    	if (updatedContact != null) {
	    		existingContact.setFirstName(updatedContact.getFirstName());
	    		existingContact.setLastName(updatedContact.getLastName());
	    		existingContact.setEmail(updatedContact.getEmail());
	    		if (existingPropList != null) {
	    			to.updateProperties(from.getProperties());
	    		} else {
	    			to.setProperties(from.getProperties());
	    		}
	    	} else {
	    		existingContact.setFirstName(null);
	    		existingContact.setLastName(null);
	    		existingContact.setEmail(null);
	    		if (existingPropList != null) {
	    			to.updateProperties(null);  //all properties removed
	    		}
	    	}
	    }
    }
	
    /**
     * Exactly one SOURCE partner in the cache must match the provider id, or a PMMException
     * subtype is thrown.
     */
    @Override
    public Partner getSourcePartner(String providerId) throws PMMException {
        return getPartnerOfType(providerId, PartnerType.SOURCE);
    }

    /**
     * As getSourcePartner, but SELF partners also count as a match.
     */
    @Override
    public Partner getSourceOrSelfPartner(String providerId) throws PMMException {
        return getPartnerOfType(providerId, PartnerType.SOURCE, PartnerType.SELF);
    }
    
    /**
     * Applies the provider-id case-sensitivity setting read from TitleUtil.
     */
    private Partner getPartnerOfType(String providerId, PartnerType... allowedTypes) throws PMMException {
        boolean isProviderIdCaseSensitive = TitleUtil.isProviderIdCaseSensitive();
        return getPartnerOfType(providerId, isProviderIdCaseSensitive, allowedTypes);
    }
    
    /**
     * Scans every cache entry and keeps partners with a non-blank provider id that
     * TitleUtil.compareProviderId matches and whose type is allowed. No match throws
     * PMMPartnerNotFoundException, and two or more throw PMMMultiplePartnersFoundException. Each
     * call costs one pass over the whole cache.
     */
    private Partner getPartnerOfType(String providerId, boolean isCaseSensitive, 
            PartnerType... allowedTypes) throws PMMException {
    	long start = System.currentTimeMillis();
    	List<Partner> resultList = new ArrayList<Partner>();
    	ICacheService containerCache = getContainerCacheService();
    	Set<Serializable> keys = containerCache.getKeys();
        for (Serializable key : keys) {
        	IContainer container = (IContainer) containerCache.get(key);
        	if (container.getContainerType() == ContainerType.PARTNER) {
        		Partner partner = (Partner) container;
        		if (!StringUtils.isBlank(partner.getProviderId()) && TitleUtil.compareProviderId(partner.getProviderId(), providerId, isCaseSensitive)
        				&& isPartnerTypeInArray(allowedTypes, partner)) {
        			resultList.add(partner);
        		}
        	}
        }
        logger.debug(MessageFormat.format("Time taken to getPartnerOfType - time: {0}", (System.currentTimeMillis()-start)));
        	if (resultList.isEmpty()) {
        		throw new PMMPartnerNotFoundException(MessageFormat.format("Cannot find a Partner for providerId : {0}", providerId));
        	}
        	if (resultList.size() > 1) {
        		throw new PMMMultiplePartnersFoundException(MessageFormat.format("Multiple Partners are found for providerId : {0}", providerId));
        	}
        	return resultList.get(0);
    }

    /**
     * Reports whether matching provider ids without regard to case would find more than one SOURCE
     * or SELF partner for any cached partner's provider id. Not-found results, for example for a
     * DISTRIBUTION partner's own id, are only logged. The first multiple match returns true, and a
     * full scan with none returns false; the nested scans make this quadratic in cache size.
     */
    public boolean isPartnersDuplicatedInNameCaseInsensitive() {
        boolean isProviderIdCaseSensitive = false;

        ICacheService containerCache = getContainerCacheService();
        Set<Serializable> keys = containerCache.getKeys();
        for (Serializable key : keys) {
        	IContainer container = (IContainer) containerCache.get(key);      	
        	if (container.getContainerType() == ContainerType.PARTNER) {
        		if (!StringUtils.isBlank(((Partner)container).getProviderId())) {
        			String providerId = ((Partner)container).getProviderId();
        			try {
        				getPartnerOfType(providerId, isProviderIdCaseSensitive, PartnerType.SOURCE, PartnerType.SELF);
        			} catch (PMMMultiplePartnersFoundException pmme) {
        				logger.warn(pmme);
        				return true;
        			} catch (PMMException pme) {
        				logger.warn(pme);
        			}
        		}
        	}
         }
       
    	return false;
    }
    
    /**
     * Returns an empty string when providerId is free for the partner with partnerId, and a
     * localized error otherwise. A conflict exists when several partners match, or when one
     * partner matches and partnerId is null (a new partner) or differs from it. For example,
     * editing partner 7 whose provider id matches only partner 7 gives "".
     */
    public String checkDuplicateProviderIdPartner(String providerId, Long partnerId) {
        boolean isDuplicated = false;
        Partner partnerFound = null;
        boolean isProviderIdCaseSensitive = TitleUtil.isProviderIdCaseSensitive();

        try {
            partnerFound = getPartnerOfType(providerId, isProviderIdCaseSensitive, PartnerType.SOURCE, PartnerType.SELF);
        } catch (PMMMultiplePartnersFoundException pmme) {
            logger.warn(pmme);
            isDuplicated = true;
        } catch (PMMException e) {
            logger.warn(e);
        }
        
        if (partnerFound != null) {
            if (partnerId == null || !partnerId.equals(partnerFound.getId())) {
                isDuplicated = true;
            }
        }
        if (!isDuplicated) {
            return "";
        }
        // The message argument is empty in case-sensitive mode and "partner.case.insensitive"
        // otherwise.
        return isProviderIdCaseSensitive ? 
                messageUtil.getMessageValue("partner.error.exist.providerid", new Object[]{""}) : 
            messageUtil.getMessageValue("partner.error.exist.providerid", new Object[]{"partner.case.insensitive"});
    }
    
    /**
     * Null types or a null partner give false; otherwise the partner's type must be one of the
     * array entries.
     */
    private boolean isPartnerTypeInArray(PartnerType[] types, Partner partner) {
        if (types == null || partner == null) {
            return false;
        }
        return Arrays.asList(types).contains(partner.getType());
    }

    /**
     * Counts by loading the visible active partners of the given types and taking the list size.
     */
    @Transactional
    public int getTotalActivePartnerCountForCurrentUser(PartnerType... types) {
        List<Partner> partnerList = getPartnersBySearchCriteriaForCurrentUser(null, types);
        return partnerList.size();
    }

	/**
	 * Reads the active flag with a named query. A null result is reported as a missing partner,
	 * whether no row matched or the value itself was null.
	 */
	@Transactional
	public boolean isPartnerActive(long partnerId) {		
		Session session = HibernateContext.getContext().getCurrentSession();
		Query query = session.getNamedQuery("Partner.GetIsActive");
		query.setParameter(PARTNER_ID, partnerId);
		Boolean result = (Boolean) query.uniqueResult();
		if (result == null) {
			throw new PMMRuntimeException(MessageFormat.format("No partner exists for id: {0}", partnerId));
		} 
					
		return result;
	}
	
	/**
	 * Unlike isPartnerActive, this tells the two cases apart: no row throws PMMRuntimeException,
	 * while a row whose tenant value is null reads as false.
	 */
	@Transactional
	public boolean isPartnerTenant(long partnerId) {		
		Session session = HibernateContext.getContext().getCurrentSession();
		Query query = session.getNamedQuery("Partner.GetIsTenant");
		query.setParameter("partnerID", partnerId);
		List res = query.list();
		if (res.isEmpty()) {
			throw new PMMRuntimeException(MessageFormat.format("No partner exists for id: {0}", partnerId));
		} else {
			if (res.get(0) == null) {
				return false;  //treat null as false
			} else {
				return (Boolean) res.get(0);
			}
		}		
	}
	
	/**
	 * A null count from the named query is treated as a failure rather than as 0.
	 */
	@Transactional
	public int getNumberOfTenants(){
	   Session session = HibernateContext.getContext().getCurrentSession();
	   Query query = session.getNamedQuery("Partner.GetTenantCount");
	   Long result = (Long)query.uniqueResult();
	   if (result == null) {
	      throw new PMMRuntimeException("Failed to get total number of tenants ");
	   }
	   return result.intValue();
	}
	
	/**
	 * A missing thumbnail throws PMMRuntimeException instead of returning null.
	 */
	@Transactional
	public PartnerThumbnail getPartnerThumbnail(long partnerID) {
		Session session = HibernateContext.getContext().getCurrentSession();
		Query query = session.getNamedQuery("PartnerThumbnail.GetByPartnerID");
		query.setParameter("partnerID", partnerID);
		
		PartnerThumbnail result = (PartnerThumbnail) query.uniqueResult();
		if (result == null) {
			String msg = MessageFormat.format("Cannot get PartnerThumbnail, no active partner exists with id: {0}", partnerID);
			throw new PMMRuntimeException(msg);
		}
		
		return result;
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public Collection<PartnerThumbnail> getPartnerThumbnails(Collection<Long> partnerIds) {
		// A null or empty id collection returns before any binding, so no query runs with an empty
		// id list.
		if (CollectionUtils.isEmpty(partnerIds)) {
			return new ArrayList<PartnerThumbnail>(); 
		}

		Session session = HibernateContext.getContext().getCurrentSession();
		Query query = session.getNamedQuery("PartnerThumbnail.GetByPartnerIDs");
		query.setParameterList("partnerIDs", partnerIds);
		
		return query.list();
	}
	
	/**
	 * Rejects inactive and DISTRIBUTION partners, then merges the thumbnail into the session.
	 * Hibernate's merge returns the persistent instance, which is what the caller gets back.
	 */
	@Transactional
	public PartnerThumbnail updatePartnerThumbnail(PartnerThumbnail thumbnail) {
		Session session = HibernateContext.getContext().getCurrentSession();
		Partner partner = getPartner(thumbnail.getPartnerId());
		
		if (!partner.getIsActive()) {
			throw new PMMRuntimeException("Cannot update the thumbnail for an inactive partner.");
		}

		if (PartnerType.DISTRIBUTION.equals(partner.getType())) {
			throw new PMMRuntimeException("Cannot update the thumbnail for a distribution partner.");
		}
		
		return (PartnerThumbnail) session.merge(thumbnail);
	}
	
    /**
     * Looks the cache up in ServiceRegistry on each call, without keeping it in a field.
     */
    private ICacheService<IContainer> getContainerCacheService() {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        return (ICacheService<IContainer>) registry.lookup(CONTAINER_CACHE_SERVICE_NAME);
    }
    
    /**
     * Publishes a ContainerCacheMessage of kind UPDATE_CONTAINER_CACHE on the TITLE_TOPIC. The
     * operation is 0 when sent by syncAfterSave and 1 when sent by syncAfterDelete, which lets
     * other nodes repeat the local cache change.
     */
    private void postToOtherNodes(int operation, long contextId, IContainer container) {
      DistributedTopic topic =  (DistributedTopic)ServiceRegistry.getDefault().lookup("TITLE_TOPIC");
      DistributedTitleMessage msg = new ContainerCacheMessage(DistributedTitleMessage.UPDATE_CONTAINER_CACHE, operation, contextId, container);
      topic.publish(msg);
    }

    /**
     * The simple class name of the runtime class, for example "PartnerManager".
     */
    @Override
    public String getServiceName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Lifecycle hooks with no work to do.
     */
    @Override
    public void start() {
    } 
 
    @Override
    public void stop() {
    }
    
    /**
     * The parent is read from the cache by context id. For each child id, the parent's users are
     * removed through deleteUserForChildrenOnly, the parent's code is stripped from the child and
     * its descendants, and the child is saved. Ids are parsed with Long.valueOf, so a non-numeric
     * id throws NumberFormatException.
     */
    @Transactional
    public void disassociateChildrenPartners(String [] childPartnersIds, String pContextId) {
        Partner parent = getPartnerByContextId(Long.valueOf(pContextId));

        Partner childPartner;
        Long childId;
        if(childPartnersIds != null) {

            for(int i = 0; i < childPartnersIds.length; i++) {
                childId = Long.valueOf(childPartnersIds[i]).longValue();
                childPartner = getPartner(childId);
                removerParentUserFromChildren(parent);
                removeParentAffiliationCode(childPartner, parent.getAffiliationCode());
                updatePartner(childPartner);
            }
        }
    }

    /**
     * Descendants are found under the child's current, unstripped code, and each is stripped and
     * saved at once; the child itself is changed but saved by the caller. Only the length of
     * parentAffiliationCode is used, so every code here must start with it. For example, with
     * parent "AB", child "ABCD" becomes "CD" and grandchild "ABCDEF" becomes "CDEF".
     */
    private void removeParentAffiliationCode(Partner partner, String parentAffiliationCode) {
        String affiliationCode = partner.getAffiliationCode();
        List<Partner> allOtherChildren = findAllChildPartners(partner.getAffiliationCode());
        if(!CollectionUtils.isEmpty(allOtherChildren)) {
            for(Partner otherChild: allOtherChildren) {
                String otherChildACode = otherChild.getAffiliationCode();
                otherChild.setAffiliationCode(otherChildACode.substring(parentAffiliationCode.length()));
                updatePartner(otherChild);    
            }
        }
        partner.setAffiliationCode(affiliationCode.substring(parentAffiliationCode.length()));
    }

    /**
     * Active top-level SOURCE and SELF partners visible to the caller whose name matches the basic
     * search, with no parent fetch and no page limitation.
     */
    @Transactional
    public List<Partner> searchTopLevelPartnersByName(String partnerName) {
        PartnerType[] seachTypes = {PartnerType.SOURCE, PartnerType.SELF};
        SearchCriteria searchCriteria = new SearchCriteria();
        ParterSearchCriteriaUtil.addBasicSearch(searchCriteria, PartnerSearchColumn.NAME, partnerName);
        return getActivePartnersForCurrentUser(searchCriteria,true, false, null, false, seachTypes);
    }

    /**
     * For each selected child id, the parent is read from the cache. If the parent has no code, it
     * gets a new one from createAffiliationCode and is saved first. The child then receives the
     * parent code as a prefix, the parent's users are passed to addParentUserToChildren, and the
     * child is saved.
     */
    @Transactional
    public void associateChildrenPartners(String [] selectedPartners, String pContextId) {
        if(selectedPartners != null) {
            for(int i = 0; i < selectedPartners.length; i++) {
                String childId = selectedPartners[i];
                Partner parent = getPartnerByContextId(Long.valueOf(pContextId));
                if(org.springframework.util.StringUtils.isEmpty(parent.getAffiliationCode())) {
                    parent.setAffiliationCode(parent.createAffiliationCode());
                    updatePartner(parent);
                }
                Partner childPartner = getPartner(Long.valueOf(childId));
                addParentAffiliationCode(childPartner, parent.getAffiliationCode());
                addParentUserToChildren(parent, childPartner);
                updatePartner(childPartner);
            }
        }
    }

    /**
     * Reads the PartnerUser records linked to the parent's container context and passes each one
     * to the partner user manager's create.
     */
    public void addParentUserToChildren(Partner parent, Partner childPartner) {
        List<PartnerUser> existingParentUserList = getPartnerUserManager().getAllUsersAssociatedWithPartner(parent.getContainerContextId());
        if(!CollectionUtils.isEmpty(existingParentUserList)) {
            for(PartnerUser existingUser: existingParentUserList) {
                getPartnerUserManager().create(existingUser);
            }
        }
    }

    /**
     * Calls deleteUserForChildrenOnly with the id of each PartnerUser linked to the parent's
     * container context.
     */
    private void removerParentUserFromChildren(Partner parent) {
        List<PartnerUser> existingParentUserList = getPartnerUserManager().getAllUsersAssociatedWithPartner(parent.getContainerContextId());
        if(!CollectionUtils.isEmpty(existingParentUserList)) {
            for(PartnerUser existingUser: existingParentUserList) {
                getPartnerUserManager().deleteUserForChildrenOnly(existingUser.getId());
            }
        }
    }

    /**
     * A child equal to the parent code is rejected, as is any child whose code contains the parent
     * code anywhere, not only at the start. Otherwise the parent code is prefixed to the child and
     * to every descendant found under the child's old code, and each descendant is saved at once.
     * For example, parent "AB", child "CD" and grandchild "CDEF" become "ABCD" and "ABCDEF". A
     * child without a code gets the parent code plus a fresh code from createAffiliationCode.
     */
    private void addParentAffiliationCode(Partner childPartner, String parentAffiliationCode) {
        if(childPartner.getAffiliationCode() != null) {
            String childAffiCode = childPartner.getAffiliationCode();
            if (childAffiCode.equals(parentAffiliationCode)) {
                throw new IllegalArgumentException("Cannot assosiate itself to child Partner.");
            }
            if(childAffiCode.contains(parentAffiliationCode)) {
                throw new IllegalArgumentException("Child Partner has already addded in the Partner.");
                
            }
            childPartner.setAffiliationCode(parentAffiliationCode + childAffiCode);
            List<Partner> allOtherChildren = findAllChildPartners(childAffiCode);
            if(allOtherChildren !=null && !allOtherChildren.isEmpty()) {
                for(Partner otherChild: allOtherChildren) {
                    otherChild.setAffiliationCode(parentAffiliationCode + otherChild.getAffiliationCode());
                    updatePartner(otherChild);
                }
            }
        } else {
            childPartner.setAffiliationCode(parentAffiliationCode + childPartner.createAffiliationCode());
        }
    }
    
    /**
     * Maps the types to their numeric ids in order for the SQL IN clause; the caller skips this
     * call for an empty array.
     */
    private List<Integer> getTypeIdList(PartnerType... types)
    {
        List<Integer> typeIds = new ArrayList<>();
        for(PartnerType type: types) {
            typeIds.add(type.getTypeId());
        }
        return  typeIds;
    }

    /**
     * Found through ServiceRegistry on first use and reused afterwards.
     */
    private IPartnerUserManager getPartnerUserManager() {
        if (pUserManager == null) {
            pUserManager = ServiceRegistry.getDefault().lookup(IPartnerUserManager.class);
        }
        return pUserManager;
    }
    
    /**
     * Injected by name on first use and reused afterwards.
     */
    private IScheduler getScheduler() {
        if (scheduler == null) {
            scheduler =  (IScheduler)InjectionUtil.injectInstance("cms/Scheduler/local",IScheduler.class);
        }
        return scheduler;
    }
    
    /**
     * Found through ServiceRegistry on first use and reused afterwards.
     */
    private IScheduleSearchService getScheduleSearchService() {
        if(searchService==null){
        	searchService=ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
        }
    	return searchService;
    }
    
    /**
     * Injected by name on first use and reused afterwards.
     */
    private IContentClassService getContentClassService() {
        if (contentClassService == null) {
            contentClassService = (IContentClassService) InjectionUtil.injectInstance("cms/ContentClassService/local",
                    IContentClassService.class);
        }
        return contentClassService;
    }
    
    /**
     * Runs from the commit callback. It adds or replaces the cache entry keyed by the container
     * context id, then tells other nodes with operation 0.
     */
    private void syncAfterSave(Partner partner) {
        ICacheService containerCache = getContainerCacheService(); 
        containerCache.add(partner.getContainerContextId(), partner);
        postToOtherNodes(0, partner.getContainerContextId(), partner);
    }
    
    /**
     * Runs from the commit callback. It removes the cache entry, although the row stays in the
     * database as inactive, then tells other nodes with operation 1.
     */
    private void syncAfterDelete(Partner partner) {
        ICacheService containerCache = getContainerCacheService(); 
        containerCache.remove(partner.getContainerContextId());
        postToOtherNodes(1, partner.getContainerContextId(), partner);
    }
}
