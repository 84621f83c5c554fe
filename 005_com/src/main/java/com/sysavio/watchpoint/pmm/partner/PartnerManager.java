package com.sysavio.watchpoint.pmm.partner;

import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.entities.Job;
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
import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.entities.PartnerThumbnail;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.partner.dao.PartnerHDAO;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey;
import com.sysavio.watchpoint.pmm.title.ContainerCacheMessage;
import com.sysavio.watchpoint.pmm.title.DistributedTitleMessage;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.watchpoint.pmm.service.ServiceManager;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.BeanUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * The Partner Manager
 */
public class PartnerManager implements IPartnerManagement {


    private static final long serialVersionUID = -4872778570643399528L;




    private static final Logger logger = Logger.getLogger(PartnerManager.class);

    private static final String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    IPartnerUserManager pUserManager;
    List<Long> processedPartnersIdList;
    IScheduler scheduler;
    IScheduleSearchService searchService;
    IContentClassService contentClassService;


    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("partner");

    private static final String ERR_RETRIEVING_PARTNERS = "Error while retrieving partners";
    private static final String ERR_GETTING_PARTNER = "Error while getting a partner";
    private static final String ERR_GETTING_CHILD_PARTNERS = "Error while getting child partners";

    private static final String PARTNER_ID = "partnerID";

    /**
     * Gets a list of partners based on the search criteria passed
     *
     * @param searchCriteria
     * @param types
     * @return list of partners
     */
    @Transactional
    public List<Partner> getPartnersBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria, PartnerType... types) {

        List<Partner> partnerList = null;
        try {
            long t1 = System.currentTimeMillis();
            String userName = getUserForPartnersDataSegmentation();
            long t2 = System.currentTimeMillis();
            logger.debug(MessageFormat.format("Time to get user for partner data segmentation:{0}", (t2 - t1)));
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            partnerList = partnerDAO.findActiveBySearchCriteria(userName, searchCriteria, false, false, null, true, types);
            long t3 = System.currentTimeMillis();
            logger.debug(MessageFormat.format("Time to get partners from db:{0}", (t3 - t2)));
        } catch (Exception e) {

            throw new PMMRuntimeException(ERR_RETRIEVING_PARTNERS, e);
        }

        return partnerList;
    }

    /**
     * Get the top level partners for a give user, used for lazy loading
     *
     * @param searchCriteria
     * @param types
     * @return list of Partners
     */
    @Transactional
    public List<Partner> getActiveTopPartnersForCurrentUser(SearchCriteria searchCriteria, PartnerType... types) {
        return getActivePartnersForCurrentUser(searchCriteria, true, true, null, true, types);
    }

    @Transactional
    public List<Partner> getActiveTopPartnersForCurrentUserInSpecificList(SearchCriteria searchCriteria, List<Partner> searchPartners, PartnerType... types) {
        return getActivePartnersForCurrentUser(searchCriteria, true, false, searchPartners, false, types);
    }


    private List<Partner> getActivePartnersForCurrentUser(SearchCriteria searchCriteria, boolean isTopLevel, boolean fetchTopLevlForMatchedChildren,
                                                          List<Partner> searchPartners, boolean pageLimitation, PartnerType... types) {
        List<Partner> partnerList = null;
        try {
            long t1 = System.currentTimeMillis();
            String userName = getUserForPartnersDataSegmentation();
            long t2 = System.currentTimeMillis();
            logger.debug(MessageFormat.format("Time to get user for partner data segmentation:{0}", (t2 - t1)));
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            partnerList = partnerDAO.findActiveBySearchCriteria(userName, searchCriteria, isTopLevel,
                    fetchTopLevlForMatchedChildren, searchPartners, pageLimitation, types);
            long t3 = System.currentTimeMillis();
            logger.debug(MessageFormat.format("Time to get partners from db:{0}", (t3 - t2)));
        } catch (Exception e) {

            throw new PMMRuntimeException(ERR_RETRIEVING_PARTNERS, e);
        }

        return partnerList;
    }


    @Transactional
    private List<Partner> getPartnersBySearchCriteriaForCurrentUserWithChildren(PartnerType... types) {


        List<Long> partnerIdList = new ArrayList<Long>();
        List<Partner> partners = new ArrayList<Partner>();
        try {
            String userName = getUserForPartnersDataSegmentation();
            String queryStr = getActivePartnersContextIdQuery(userName);
            // Sorting by the first ten characters and then by length groups partners that share a
            // leading prefix, with shorter codes, the ancestors, ahead of longer ones.
            String orderClause = " order by substring(partner.AFFILIATION_CODE, 1, 10) asc, length(partner.AFFILIATION_CODE) asc";
            String typeClause = "";
            if (types != null && types.length != 0) {
                // The type ids are placed directly into the SQL text. They are integers produced
                // by getTypeIdList, not user input.
                typeClause = String.format(" and partner.PARTNERTYPE IN ( %s )  ", StringUtils.collectionToCommaDelimitedString(getTypeIdList(types)));
            }
            queryStr = queryStr + typeClause + orderClause;

            Session session = getSession();
            SQLQuery sqlQuery = session.createSQLQuery(queryStr);
            sqlQuery.addScalar("contextid", StandardBasicTypes.LONG);

            // The query text has the :userName placeholder only when a user name is given, so the
            // parameter must be bound under exactly that same condition.
            if (userName != null) {
                sqlQuery.setParameter("userName", userName);
            }

            partnerIdList =  sqlQuery.list();

            for(Long contextId : partnerIdList) {
                // Each id is resolved from the container cache. A context id missing from the
                // cache returns null, and the copy would then fail.
                Partner partner = new Partner();
                // Partners come from the shared container cache, so the tree is built on a copy of
                // each one and the cached objects keep their child lists.
                BeanUtils.copyProperties(getPartnerByContextId(contextId.longValue()), partner);
                partner.setChildPartnerList(null);
                partners.add(partner);
            }

        } catch (Exception e) {
            throw new PMMRuntimeException(ERR_RETRIEVING_PARTNERS, e);
        }
        return partners;
    }

    /**
     * Get the top level partners count for a given user, used for paging
     *
     * @param searchCriteria
     * @param types
     * @return the count
     */
    @Transactional
    public int getTopLevelPartnersCountBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria, PartnerType... types) {
        int count = 0;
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
     * Gets a list of partners
     *
     * @return list of partners
     */
    @Transactional
    public List<Partner> getAllActivePartnersForCurrentUser() {
        return getPartnersBySearchCriteriaForCurrentUser(null);
    }


    /**
     * Gets list of all partners and children.
     */
    @Transactional
    public synchronized List<Partner> getAllActivePartnersForCurrentUserWithChildren() {

        // This is an instance field and is reset on each call. The method is synchronized, so
        // concurrent calls on the same manager instance do not overwrite each other's progress.
        processedPartnersIdList = new ArrayList<Long>();
        List<Partner> resultList = new ArrayList<Partner>();

        SearchCriteria criteria = new SearchCriteria();
        criteria.addParameter(new ValueParameter("isActive", SearchType.NUMERIC, 1));

        long t1 = System.currentTimeMillis();
        List<Partner> partnerList = getPartnersBySearchCriteriaForCurrentUserWithChildren(PartnerType.SELF, PartnerType.SOURCE);
        long t2 = System.currentTimeMillis();
        logger.debug(MessageFormat.format("Time to get all partners from partnerHDAO:{0}", (t2 - t1)));

        // The child lists are cleared on every partner first, so the tree is rebuilt only from the
        // affiliation codes in this result set, never from child lists loaded earlier.
        List<Partner> topParentList = getAllTopParentList(partnerList);
        long t3 = System.currentTimeMillis();
        logger.debug(MessageFormat.format("Time to process parent list form all partners:{0}", (t3 - t2)));

        if (!CollectionUtils.isEmpty(topParentList)) {
            for (Partner partner : topParentList) {
                List<Partner> allChildren = getChildrenForPartner(partner, partnerList);
                addPartnerTreeChild(allChildren, partner);
            }
            resultList.addAll(topParentList);
        }
        long t4 = System.currentTimeMillis();
        logger.debug(MessageFormat.format("Time to build hierarchy of partners  step1:{0}", (t4 - t3)));

        // These are partners not chosen as top-level. That includes ones already placed under a
        // top parent, and those are filtered out later by the processed-id check.
        List<Partner> independentChildList = getIndependentChildren(partnerList, resultList);
        if (!CollectionUtils.isEmpty(independentChildList)) {
            for (Partner partner : independentChildList) {
                // Children are looked for only among other non-top partners. That lets a visible
                // mid-level partner become a root when its own ancestor is not in the user's
                // visible set.
                List<Partner> allChildren = getChildrenForPartner(partner, independentChildList);
                if(!CollectionUtils.isEmpty(allChildren)){
                    addPartnerTreeChild(allChildren, partner);
                }
                // A partner attached earlier as someone's child is not added again as a separate
                // root.
                if (!contains(partner.getId())) {
                    resultList.add(partner);
                    processedPartnersIdList.add(partner.getId());
                }
            }
        }

        long t5 = System.currentTimeMillis();
        logger.debug(MessageFormat.format("Time to add independent children partners:{0}", (t5 - t4)));

        return resultList;
    }

    private boolean contains(long id) {
        for (Long pId : processedPartnersIdList) {
            if (id == pId.longValue()) {
                return true;
            }
        }
        return false;
    }

    private List<Partner> getChildrenForPartner(Partner partner, List<Partner> independentChidList) {
        List<Partner> childList = new ArrayList<Partner>();
        String aCode = partner.getAffiliationCode();
        if(aCode == null){
            return childList;
        }
        for (Partner p : independentChidList) {
            // The match needs a strict prefix, so a partner is never its own child. The result
            // holds descendants at any depth, not only direct children.
            if (p.getAffiliationCode() != null && p.getAffiliationCode().startsWith(aCode) && p.getAffiliationCode().length() > aCode.length()) {
                childList.add(p);
            }
        }
        return childList;
    }

    private List<Partner> getIndependentChildren(List<Partner> partnerList, List<Partner> resultList) {
        List<Partner> childList = new ArrayList<Partner>();
        for (Partner partner : partnerList) {
            if (resultList.contains(partner)) {
                continue;
            }

            childList.add(partner);
        }
        return childList;
    }

    private List<Partner> getAllTopParentList(List<Partner> partnerList) {
        partnerList.forEach(p -> p.setChildPartnerList(null));
        return partnerList.stream().filter(Partner::isTopLevelPartner).collect(Collectors.toList());
    }


    /**
     * Builds the tree depth first. Each partner exactly one segment longer than p, and starting
     * with p's code, becomes p's child, and the method then recurses into that child using the
     * same candidate list.
     */
    private void addPartnerTreeChild(List<Partner> childList, Partner p) {
        if(p.getAffiliationCode() == null || CollectionUtils.isEmpty(childList)){
            return;
        }

        int parentParentCodeLen = p.getAffiliationCode().length();

        for (Partner partner : childList) {
            String code = partner.getAffiliationCode();
            if(code == null){
                continue ;
            }
            if (code.startsWith(p.getAffiliationCode()) && code.length() == Partner.MIN_AFFILIATION_CODE_LEN + parentParentCodeLen) {
                // The processedPartnersIdList check attaches each partner at most once across all
                // trees. It also marks the partner as placed, so the independent-children pass
                // skips it later.
                if(!contains(partner.getId())) {
                    p.addChildPartnerList(partner);
                    processedPartnersIdList.add(partner.getId());
                    addPartnerTreeChild(childList, partner);
                }
            }

        }
    }


    @Transactional
    @Override
    public List<Partner> getAllActivePartnerDTOsForCurrentUser() {

        List<Partner> partners = new ArrayList<Partner>();
        String userName = getUserForPartnersDataSegmentation();
        String queryStr = getActivePartnersQuery(userName);

        Session session = getSession();
        SQLQuery sqlQuery = session.createSQLQuery(queryStr);
        sqlQuery.addScalar("id_", StandardBasicTypes.LONG).addScalar("name").addScalar("partnerTypeName").addScalar("isactive", StandardBasicTypes.BOOLEAN).
                addScalar("lookupkey").addScalar("notes").addScalar("providerid");
        // This must match getActivePartnersQuery, which adds :userName only when the user name is
        // non-null.
        if (userName != null) {
            sqlQuery.setParameter("userName", userName);
        }

        List<Object[]> resultsList = sqlQuery.list();
        for (Object[] resultRow : resultsList) {
            Partner partner = new Partner((Long) resultRow[0]);
            String partnerName = (String) resultRow[1];
            String partnerTypeName = (String) resultRow[2];
            Boolean isActive = (Boolean) resultRow[3];
            String lookupKey = (String) resultRow[4];
            String notes = (String) resultRow[5];
            String providerId = (String) resultRow[6];

            // The partner type name from the database must match a PartnerType constant exactly,
            // or valueOf throws IllegalArgumentException.
            PartnerType partnerType = PartnerType.valueOf(partnerTypeName);
            partner.setName(partnerName);
            partner.setType(partnerType);
            partner.setIsActive(isActive);
            // A null lookup key is stored as an empty string, and surrounding whitespace from the
            // column is trimmed.
            lookupKey = (lookupKey != null) ? lookupKey.trim() : "";
            partner.setLookupKey(lookupKey);
            partner.setNotes(notes);
            partner.setProviderId(providerId);
            partners.add(partner);
        }
        return partners;
    }

    protected Session getSession(){
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * This is protected so it can be overridden. The column aliases must stay in line with the
     * addScalar calls in getAllActivePartnerDTOsForCurrentUser.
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
     * Get the user name for reference to filter out Partners that the caller does not have access to.
     *
     * @return userName
     */
    private String getUserForPartnersDataSegmentation() {
        IPartnerUserManager partnerUserManager = (IPartnerUserManager) InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
        String userName = SecurityInfo.getCallerPrincipal().getName();
        // A null user name means no per-user filtering. The query builders then leave out the
        // PMM_PARTNER_USERS restriction, so self users see every partner.
        if (partnerUserManager.isSelfPartnerUser(userName)) {
            userName = null; // this caller is self user so can see all Partners
        }
        return userName;
    }

    /**
     * Creates a new Partner
     *
     * @param partner The partner to create.
     * @return The created partner.
     */
    @Transactional
    public Partner createPartner(Partner partner) {

        // When creating a partner, set active to true
        partner.setIsActive(true);
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            // a new partner gets its own context, under which the container cache, jobs and
            // schedules find it
            if (partner.getContext() == null) {
                Context context = new Context(ContainerType.PARTNER);
                session.save(context);
                partner.setContext(context);
            }
            partnerDAO.create(partner);
            //if distribution partner type, skip the association
            if(partner.getType() != PartnerType.DISTRIBUTION) {
                //associate partner with default content classes
                associatePartnerWithContentClasses(partner);
            }
        } catch (Exception e) {
            throw new PMMRuntimeException("Error while creating a partner", e);
        }

        // The cache update and the cluster broadcast run only after the transaction commits, so a
        // rollback never leaves a partner that was not saved in the cache.
        TransactionalRegister.getInstance().registerCommitCallback(t -> {
            syncAfterSave(partner);
        });

        return partner;
    }

    /**
     * Associate a new partner with the default/category/series/offer system content classes.
     *
     * Input: partner, created partner
     */
    private void associatePartnerWithContentClasses(Partner partner) throws ContentClassPersistenceException{

        // This assigns the field directly and bypasses the lazy getter, so a new service instance
        // is injected on every partner creation.
        contentClassService = getContentClassService();

        //Associate to Default
        Long defaultContentClassId = contentClassService.getDefaultContentClassId();
        contentClassService.saveContentClassPartner(new ContentClassPartner(defaultContentClassId, partner.getId()));

        //Associate to Category
        Long categoryContentClassId = contentClassService.getCategoryContentClassId();
        contentClassService.saveContentClassPartner(new ContentClassPartner(categoryContentClassId, partner.getId()));

        //Associate to Series
        Long seriesContentClassId = contentClassService.getSeriesContentClassId();
        contentClassService.saveContentClassPartner(new ContentClassPartner(seriesContentClassId, partner.getId()));

        //Associate to Offer
        Long offerContentClassId = contentClassService.getOfferContentClassId();
        contentClassService.saveContentClassPartner(new ContentClassPartner(offerContentClassId, partner.getId()));
    }

    /**
     * Not implemented; always throws.
     *
     * @param copiedPartner
     * @param originalPartnerId
     * @return partner
     */

    @Transactional
    public Partner createPartnerCopy(Partner copiedPartner, long originalPartnerId) {
        throw new PMMRuntimeException("Method not implemented.");
    }

    /**
     * This method is to search all partners which are the children of the passed in partner
     * If found other partner/partners, return true. Otherwise it returns false.
     *
     * @param partnerId
     * @return success indicator (true or false)
     */
    @Transactional
    public boolean hasChildPartners(long partnerId) {
        List<Partner> childPartners = findAllChildPartners(partnerId);
        return !CollectionUtils.isEmpty(childPartners);
    }

    /**
     * Deletes the partner with the given ID. Typically, this marks the partner as inactive
     * rather than actually deleting it
     *
     * @param partnerId The ID of the partner to mark as inactive
     * @return Success indicator (true or false)
     */
    @Transactional
    public synchronized boolean deletePartner(long partnerId) throws DataOperationException {

        Partner partner = getPartner(partnerId);

        // 1. "deleted partner where there are associated jobs (running, pending, completed, failed, etc.)'
        checkJobAssociate(partner);

        // 2. "delete source partner associated with schedule(s)
        // 3. delete distribution partner associated with schedule(s)"
        checkScheduleAssociate(partner);

        // 4. delete source partner associated with title(s)
        // 5. delete distribution partner associated with title(s)
        checkTitleAssociate(partnerId);

        // 6. delete the partner with associated user added custom content classes and metadata
        checkContentClassAssociate(partnerId);

        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);

            // Instead of physically deleting the partner, soft-delete it by marking it as inactive
            partner.setIsActive(false);
            // This is a soft delete. The row stays but is marked inactive, and its tenant status
            // is cleared too.
            partner.setIsTenant(false);

            partnerDAO.update(partner);

        } catch (Exception e) {
            logger.error(MessageFormat.format("Error while deleting partner (id: {0})", partnerId), e);
            throw new PMMRuntimeException(MessageFormat.format("Error while deleting partner (id: {0})", partnerId), e);
        }

        TransactionalRegister.getInstance().registerCommitCallback(t -> {
            syncAfterDelete(partner);
        });

        return true;
    }

    /**
     * Checks that no jobs are associated with the Partner.
     *
     * Throw exception: DataOperationException, if jobs are associated
     */
    private void checkJobAssociate(Partner partner) throws DataOperationException {
        // 1. "deleted partner where there are associated jobs (running, pending, completed, failed, etc.)'
        List<Job> lsJobs;
        // For a self partner the job check covers every job tied to the SELF entity type, not one
        // partner id. Any such job blocks the deletion.
        if(PartnerType.SELF.equals(partner.getType())) {
            lsJobs = getScheduler().getJobsByAssociatedEntityType(PartnerType.SELF.name());
        } else {
            lsJobs = getScheduler().getJobsByAssociatedEntity(partner.getType().name(), partner.getId());
        }
        if(!CollectionUtils.isEmpty(lsJobs)) {
            String message = MessageFormat.format("Partner [{0}] cannot be deleted since there are jobs associated with it.",
                    partner.getId());
            logger.error(message);
            throw new DataOperationException(message, "partner.error.jobs.associated");
        }
    }

    /**
     * Checks that no active schedules are associated with the Partner.
     *
     * Throw exception: DataOperationException, if schedules are associated
     */
    private void checkScheduleAssociate(Partner partner) throws DataOperationException {

        int schedulesCount = 0;
        PartnerType partnerType = partner.getType();
        if(partnerType == PartnerType.SOURCE) {
            // 2. "delete source partner associated with schedule(s)"
            // Planner is used for Source Partner
            schedulesCount = countPlanners(partner.getId());
        } else if(partnerType == PartnerType.DISTRIBUTION) {
            // 3. delete distribution partner associated with schedule(s)"
            // Pitch is used for Distribution Partner
            // partner context id (from containter context id) is used as partner id in schedule entity.
            schedulesCount = countPitchSchedules(partner.getContainerContextId());
        }

        if(schedulesCount > 0) {
            String message = MessageFormat.format("Partner [{0}] cannot be deleted since there are schedules associated with it.",
                    partner.getId());
            logger.error(message);
            throw new DataOperationException(message, "partner.error.schedule.associated");
        }
    }

    /**
     * Checks that no titles are associated with the Partner.
     *
     * Throw exception: DataOperationException, if titles are associated
     */
    private void checkTitleAssociate(long partnerId) throws DataOperationException {

        // 4. delete source partner associated with title(s)
        // 5. delete distribution partner associated with title(s)
        if(anyTitleAssociatedWithPartner(partnerId)) {
            String message = MessageFormat.format("Partner [{0}] cannot be deleted since there are titles associated.",
                    partnerId);
            logger.error(message);
            throw new DataOperationException(message, "partner.error.titles.associated");
        }

    }

    /**
     * Checks that only default/category/series/offer content classes are associated with the Partner,
     * and dissociates those from it.
     *
     * Throw exception: DataOperationException, if user-defined content classes are associated
     * or dissociating fails
     */
    private void checkContentClassAssociate(long partnerId) throws DataOperationException {

        try {
            Collection<ContentClass> contentClasses = getContentClassService().getPartnerContentClassesWithoutMetadata(partnerId);
            if(contentClasses == null) {
                return;
            }
            for (ContentClass cc : contentClasses) {
                // Only the default, Category, Series and Offer classes may remain. Any other class
                // stops the deletion, and links removed earlier in this loop are rolled back only
                // if the transaction is.
                if(!cc.isDefault() && cc.getType() != ContentClass.Type.Category && cc.getType() != ContentClass.Type.Series
                    && cc.getType() != ContentClass.Type.Offer) {
                    String message = MessageFormat.format("Partner [{0}] cannot be deleted since there are user-defined content classes associated.",
                            partnerId);
                    logger.error(message);
                    throw new DataOperationException(message, "partner.error.contentclass.associated");
                }
                //dissociate remaining default/system category/series/offer content classes from Partner
                getContentClassService().deleteContentClassPartner(new ContentClassPartner(cc.getId(), partnerId));
            }
        } catch (ContentClassPersistenceException e) {
            String message = MessageFormat.format("Partner [{0}] cannot be deleted since failed to dissociating content classes from partner.",
                    partnerId);
            logger.error(message, e);
            throw new DataOperationException(message, "partner.error.contentclass.dissociating");
        }
    }

    private boolean anyTitleAssociatedWithPartner(long partnerId) {
        // Titles with status 5 are ignored, and only the first matching row is fetched, to check
        // whether any exist.
        String sql = "select id_ from pmm_title where titlestatusid <> 5 and partner_id = ?1";

        Session session = HibernateContext.getContext().getCurrentSession();
        NativeQuery query  = session.createSQLQuery(sql);
        query.setParameter(1, partnerId);
        query.addScalar("id_", StandardBasicTypes.LONG);
        query.setMaxResults(1);
        return query.uniqueResult() != null;
    }

    @Transactional
    public int countPitchSchedules(Long contextId) {
        SearchCriteria criteria = new SearchCriteria();

        Entity e = new Entity("pitch", DistributionSchedule.class, "d");
        e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        e.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));
        criteria.addParameter(e);

        return getScheduleSearchService().count(criteria);

    }

    private int countPlanners(long partnerId) {
        SearchCriteria criteria = new SearchCriteria();

        Entity e = new Entity("planner", Planner.class, "p");
        e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
        e.addParameter(new ValueParameter("sourcePartnerID", SearchType.NUMERIC, partnerId));
        criteria.addParameter(e);

        return getScheduleSearchService().count(criteria);
    }

    /**
     * Gets a specific partner by its unique ID. This query includes inactive partners.
     *
     * @param partnerId The ID of the partner to find
     * @return A Partner if found, null if not found
     */
    @Transactional
    @Override
    public Partner getPartner(long partnerId) {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();

            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            return partnerDAO.findByKey(partnerId);

        } catch (ObjectNotFoundException e) {
            logger.error(ERR_RETRIEVING_PARTNERS, e);
            return null;
        } catch (Exception e) {
            throw new PMMRuntimeException(ERR_GETTING_PARTNER, e);
        }
    }

    /**
     * Gets a specific partner by its context ID from the container cache.
     */
    @Transactional
    @Override
    public Partner getPartnerByContextId(long contextId) {

        return (Partner)getContainerCacheService().get(contextId);
    }

    /**
     * The partners of the service whose context id this is, read from the stored service; an empty
     * set when the context is not a service's.
     */
    @Override
    public Set<Partner> getAllPartnersAssociatedWithService(long contextId) {
        IContainer container = (IContainer) getContainerCacheService().get(contextId);
        if (container == null || container.getContainerType() != ContainerType.SERVICE) {
            return new HashSet<Partner>();
        }
        Set<Partner> partners = ServiceManager.getInstance().getService(container.getContainerId()).getPartners();
        return partners != null ? partners : new HashSet<Partner>();
    }

    /**
     * Gets a specific partner by the Name of the Partner. Note that this will only return a result
     * if the partner exists and is active. (non-Javadoc)
     */
    @Transactional
    public Partner getPartnerByName(String name) {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            return partnerDAO.findByName(name);
        } catch (Exception e) {
            throw new PMMRuntimeException(ERR_GETTING_PARTNER, e);
        }
    }

    /**
     * Gets a specific partner by the Provider id associated with the Partner. Note that this will only return a result if the partner
     * exists and is active. (non-Javadoc)
     *
     * @param providerId The unique identifier assigned to this provider. Often GUID.
     * @return The partner associated with this provider id.
     */
    @Transactional
    public Partner getPartnerByProviderId(String providerId) {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            return partnerDAO.findByProviderId(providerId);
        } catch (Exception e) {
            throw new PMMRuntimeException(ERR_GETTING_PARTNER, e);
        }
    }

    /**
     * Gets a specific partner by the Lookup Key associated with the Partner. Note that this will only return a result if the partner
     * exists and is active. (non-Javadoc)
     *
     * @param lookupKey The Lookup Key assigned to this Partner
     * @return The partner associated with this provider id.
     */
    @Transactional
    public Partner getPartnerByLookupKey(String lookupKey) {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            return partnerDAO.findByLookupKey(lookupKey);
        } catch (Exception e) {
            throw new PMMRuntimeException(ERR_GETTING_PARTNER, e);
        }
    }

    /**
     * Gets a list of all child partners associated to the passed-in parent partner, which on the parent partner
     * using its positive id
     *
     * @param id
     * @return list of all child partners
     */
    @Transactional
    public List<Partner> findAllChildPartners(long id) {
        try {
            // If no partner has this id, getPartner returns null, and the resulting
            // NullPointerException is wrapped as a child-lookup error.
            String affiliationCode = getPartner(id).getAffiliationCode();
            return findAllChildPartners(affiliationCode);
        } catch (Exception e) {
            throw new PMMRuntimeException(ERR_GETTING_CHILD_PARTNERS, e);
        }

    }

    /**
     * Gets a list of all child partners associated to the passed-in affiliation code, which represents on the parent partner
     *
     * @param affilidationCode,
     * @param level
     * @return list of all child partners
     */
    @Transactional
    public List<Partner> findPartnersWithChildPartnersLevel(String affilidationCode, int level) {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            return partnerDAO.findPartnersWithChildPartnersLevel(affilidationCode, level);
        } catch (Exception e) {
            throw new PMMRuntimeException(ERR_GETTING_CHILD_PARTNERS, e);
        }
    }

    /**
     * Gets a list of all child partners associated to the passed-in affiliation code, which represents on the parent partner
     *
     * @param affiliationCode,
     * @return list of all child partners
     */
    @Transactional
    @Override
    public List<Partner> findAllChildPartners(String affiliationCode) {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            return partnerDAO.findAllChildPartners(affiliationCode);
        } catch (Exception e) {
            throw new PMMRuntimeException(ERR_GETTING_CHILD_PARTNERS, e);
        }
    }

    /**
     * Gets a list of immediate children for the first level partners associated to the passed-in affiliation code, which represents on the parent partner
     *
     * @param affiliationCode,
     * @return list of immediate child
     */
    @Transactional
    public List<Partner> findDirectChildPartners(String affiliationCode) {

        if (affiliationCode == null) {
            return new ArrayList<Partner>();
        }

        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            return partnerDAO.findDirectChildPartners(affiliationCode);
        } catch (Exception e) {
            throw new PMMRuntimeException(ERR_GETTING_CHILD_PARTNERS, e);
        }
    }

    /**
     * Gets a list of all partners marked as active. (non-Javadoc)
     */
    @Transactional
    @Override
    public List<Partner> getAllActivePartners() {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            return partnerDAO.findByActive(true);
        } catch (Exception e) {
            throw new PMMRuntimeException(ERR_RETRIEVING_PARTNERS, e);
        }
    }

    /**
     * Updates the provided partner. The partner class represents
     * the most up-to-date version of the partner.
     *
     * @param partner The partner to update to the most recent values.
     * @return The updated partner.
     */
    @Transactional
    public synchronized Partner updatePartner(Partner partner) {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();

            PartnerHDAO partnerDAO = new PartnerHDAO(session);

            partnerDAO.update(partner);
        } catch (Exception e) {
            throw new PMMRuntimeException("Error while updating a partner", e);
        }
        TransactionalRegister.getInstance().registerCommitCallback(t -> {
            syncAfterSave(partner);
        });
        return partner;
    }

    @Transactional
    public void updateServicePartner(Partner partner) {

        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);

            // The loaded entity is detached before it is changed, so only the fields copied in
            // copy() reach the database through the explicit update.
            Partner p = partnerDAO.findByKey(partner.getId());
            session.evict(p);

            copy(p, partner);

            partnerDAO.update(p);

            TransactionalRegister.getInstance().registerCommitCallback(t -> {
                // The entity that was saved is put into the cache, so the cache holds only the
                // fields that were persisted.
                syncAfterSave(p);
            });

        } catch (Exception e) {
            throw new PMMRuntimeException("Error while updating a partner", e);
        }
    }

    private void copy (Partner to, Partner from) {
        to.setProviderId(from.getProviderId());
        to.setLookupKey(from.getLookupKey());
        PartnerContact updatedContact = from.getContact();
        PartnerContact existingContact = to.getContact();
        List<ContainerProperty> existingPropList = to.getProperties();

        // Contact and property changes apply only when the stored partner already has a contact.
        // Without one, only the provider id and lookup key change.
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
                // If the incoming partner has no contact, the stored contact is blanked and the
                // properties are cleared rather than the contact being removed.
                existingContact.setFirstName(null);
                existingContact.setLastName(null);
                existingContact.setEmail(null);
                if (existingPropList != null) {
                    to.updateProperties(null);
                }
            }
        }
    }

    @Override
    public Partner getSourcePartner(String providerId) throws PMMException {
        return getPartnerOfType(providerId, PartnerType.SOURCE);
    }

    /**
     * Gets a specific source/self partner by the Provider id associated with the Partner. Note that this will only return a result if the partner
     * exists and is active.
     *
     * @param providerId The unique identifier assigned to this provider. Often GUID.
     * @return The partner associated with this provider id.
     */
    @Override
    public Partner getSourceOrSelfPartner(String providerId) throws PMMException {
        return getPartnerOfType(providerId, PartnerType.SOURCE, PartnerType.SELF);
    }

    private Partner getPartnerOfType(String providerId, PartnerType... allowedTypes) throws PMMException {

        boolean isProviderIdCaseSensitive = TitleUtil.isProviderIdCaseSensitive();

        return getPartnerOfType(providerId, isProviderIdCaseSensitive, allowedTypes);
    }

    private Partner getPartnerOfType(String providerId, boolean isCaseSensitive, PartnerType... allowedTypes) throws PMMException {

        long start = System.currentTimeMillis();
        List<Partner> resultList = new ArrayList<Partner>();

        ICacheService<IContainer> containerCache = this.getContainerCacheService();

        // This scans every cached container, so the lookup cost grows with the size of the cache.
        // Partners with a blank provider id never match.
        for (Serializable key : containerCache.getKeys()) {

            IContainer container = containerCache.get(key);

            if (container.getContainerType() == ContainerType.PARTNER) {
                Partner partner = (Partner) container;
                if(!org.apache.commons.lang.StringUtils.isBlank(partner.getProviderId()) && TitleUtil.compareProviderId(partner.getProviderId(),providerId, isCaseSensitive)
                        && isPartnerTypeInArray(allowedTypes, partner)) {
                    resultList.add(partner);
                }
            }
        }

        logger.debug(MessageFormat.format("Time taken to getPartnerOfType - time: {0}", (System.currentTimeMillis() - start)));

        // Exactly one match is required. Zero matches throw not-found and more than one throws
        // multiple-found, which callers use to detect duplicates.
        if (resultList.isEmpty()) {
            throw new PMMPartnerNotFoundException(MessageFormat.format("Cannot find a Partner for providerId : {0}", providerId));
        }
        else if (resultList.size() > 1) {
            throw new PMMMultiplePartnersFoundException(MessageFormat.format("Multiple Partners are found for providerId : {0}", providerId));
        }

        return resultList.get(0);
    }

    public boolean isPartnersDuplicatedInNameCaseInsensitive() {

        ICacheService<IContainer> containerCache = this.getContainerCacheService();

        for (Serializable key : containerCache.getKeys()) {

            IContainer container = containerCache.get(key);

            if (container.getContainerType() == ContainerType.PARTNER &&
                    !org.apache.commons.lang.StringUtils.isBlank(((Partner) container).getProviderId())) {
                String providerId = ((Partner) container).getProviderId();
                try {
                    // This check is always case-insensitive, whatever the configured setting, so
                    // provider ids that differ only in case count as duplicates.
                    getPartnerOfType(providerId, false, PartnerType.SOURCE, PartnerType.SELF);
                } catch ( PMMMultiplePartnersFoundException pmme) {
                    logger.warn(pmme);
                    return true;
                } catch ( PMMException pme) {
                    logger.warn(pme);
                }
            }
        }
        return false;
    }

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
            // A single match is a duplicate unless it is the partner being edited. A null
            // partnerId means a new partner, so any match counts.
            if (partnerId == null || !partnerId.equals(partnerFound.getId())) {
                isDuplicated = true;
            }
        }

        if (!isDuplicated) {
            // An empty string means no duplicate was found. Otherwise the localized message names
            // case-insensitive matching when that setting is active.
            return "";
        }

        return isProviderIdCaseSensitive ? messageUtil.getMessageValue("partner.error.exist.providerid", "") :
                messageUtil.getMessageValue("partner.error.exist.providerid", "partner.case.insensitive");
    }


    private boolean isPartnerTypeInArray(PartnerType[] typesArray, Partner partner) {
        // A null type array or a null partner never matches, so such partners are always excluded.
        if (typesArray != null && partner != null) {
            return Arrays.asList(typesArray).contains(partner.getType());
        }
        return false;

    }

    /**
     * Gets total # of active partners using given types.
     */
    @Transactional
    public int getTotalActivePartnerCountForCurrentUser(PartnerType... types) {
        // This loads the full partner list only to count it, and it uses the same per-user
        // filtering as the search.
        return getPartnersBySearchCriteriaForCurrentUser(null, types).size();
    }

    /**
     * @param partnerId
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
     * @param partnerId
     */
    @Transactional
    public boolean isPartnerTenant(long partnerId) {

        Session session = HibernateContext.getContext().getCurrentSession();
        Query query = session.getNamedQuery("Partner.GetIsTenant");
        query.setParameter(PARTNER_ID, partnerId);
        List<Boolean> res = query.list();
        if (res.isEmpty()) {
            throw new PMMRuntimeException(MessageFormat.format("No partner exists for id: {0}", partnerId));
        }
        //case of null
        if(res.get(0) == null) {
            return false;
        }
        return res.get(0);
    }

    /**
     * @return total number of active tenant partners
     */
    @Transactional
    public int getNumberOfTenants() {

        Session session = HibernateContext.getContext().getCurrentSession();
        Query query = session.getNamedQuery("Partner.GetTenantCount");
        Long result = (Long) query.uniqueResult();
        if (result == null) {
            throw new PMMRuntimeException("Failed to get total number of tenants ");
        }
        return result.intValue();
    }

    @Transactional
    public PartnerThumbnail getPartnerThumbnail(long partnerID) {
        Session session = HibernateContext.getContext().getCurrentSession();
        Query query = session.getNamedQuery("PartnerThumbnail.GetByPartnerID");
        query.setParameter(PARTNER_ID, partnerID);

        PartnerThumbnail result = (PartnerThumbnail) query.uniqueResult();
        if (result == null) {
            String msg = MessageFormat.format("Cannot get PartnerThumbnail, no active partner exists with id: {0}", partnerID);
            throw new PMMRuntimeException(msg);
        }
        return result;
    }

    /**
     * Retrieves Partner Thumbnails for given Partner IDs
     *
     * @param partnerIds
     * @return collection of PartnerThumbnails
     */
    @Transactional
    public Collection<PartnerThumbnail> getPartnerThumbnails(Collection<Long> partnerIds) {

        if (CollectionUtils.isEmpty(partnerIds)) {
            return new ArrayList<PartnerThumbnail>();
        }

        Session session = HibernateContext.getContext().getCurrentSession();
        Query query = session.getNamedQuery("PartnerThumbnail.GetByPartnerIDs");
        query.setParameterList("partnerIDs", partnerIds);

        return query.list();
    }

    /**
     * @param thumbnail
     */
    @Transactional
    public PartnerThumbnail updatePartnerThumbnail(PartnerThumbnail thumbnail) {

        Session session = HibernateContext.getContext().getCurrentSession();

        // ensure partner exists and is active
        Partner partner = getPartner(thumbnail.getPartnerId());
        // If no partner exists for the thumbnail's id, getPartner returns null and this line
        // throws a NullPointerException.
        if (!partner.getIsActive()) {
            throw new PMMRuntimeException("Cannot update the thumbnail for an inactive partner.");
        } else if (PartnerType.DISTRIBUTION.equals(partner.getType())) {
            throw new PMMRuntimeException("Cannot update the thumbnail for a distribution partner.");
        }

        return (PartnerThumbnail) session.merge(thumbnail);
    }

    /**
     * Gets the cache service for the Partner classes associated with this cluster
     * <p>
     *
     * @return ICacheService - the cache implementation
     */
    @SuppressWarnings("unchecked")
    private ICacheService<IContainer> getContainerCacheService() {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        return (ICacheService<IContainer>) registry.lookup(CONTAINER_CACHE_SERVICE_NAME);
    }

    /**
     * Posts a message to distributed topic for updating the container cache.
     * @param operation, 0: create or update partner, 1: delete partner
     */
    private void postToOtherNodes(int operation, long contextId, IContainer container) {

        DistributedTopic<DistributedTitleMessage> topic = (DistributedTopic<DistributedTitleMessage>) ServiceRegistry.getDefault().lookup("TITLE_TOPIC");
        // The message is ContainerCacheMessage with type 4. The operation value is 0 for a create
        // or update and 1 for a delete, as sent by the sync methods below.
        DistributedTitleMessage msg = new ContainerCacheMessage(DistributedTitleMessage.UPDATE_CONTAINER_CACHE, operation, contextId, container);
        topic.publish(msg);
    }

    @Override
    public String getServiceName() {
        return getClass().getSimpleName();
    }

    @Override
    public void start() {}

    @Override
    public void stop() {}

    @Transactional
    public void disassociateChildrenPartners(String[] childPartnersIds, String pContextId) {

        // The parent is resolved from the container cache by context id, while each child is
        // loaded from the database by its primary id.
        Partner parent = getPartnerByContextId(Long.parseLong(pContextId));
        if (childPartnersIds != null) {
            for (String childId : childPartnersIds) {

                Partner childPartner = getPartner(Long.parseLong(childId));
                // This runs once for each child in the array, so the parent's users are removed
                // again on every pass of the loop.
                removerParentUserFromChildren(parent);

                removeParentAffiliationCode(childPartner, parent.getAffiliationCode());
                updatePartner(childPartner);

            }

        }

    }

    private void removeParentAffiliationCode(Partner partner, String parentAffiliationCode) {

        String affiliationCode = partner.getAffiliationCode();
        // The descendants are found by the child's full code before it is shortened. Each one then
        // loses exactly the parent's prefix length, which keeps the subtree consistent. For
        // example, parent "A", child "AB" and grandchild "ABC" become "B" and "BC".
        List<Partner> allOtherChildren = findAllChildPartners(partner.getAffiliationCode());

        if (!CollectionUtils.isEmpty(allOtherChildren)) {
            for (Partner otherChild : allOtherChildren) {
                String otherChildACode = otherChild.getAffiliationCode();
                // This assumes every descendant code starts with the parent's code. The substring
                // removes only the parent prefix's character count and does not check that the
                // prefix is actually there.
                otherChild.setAffiliationCode(otherChildACode.substring(parentAffiliationCode.length()));
                updatePartner(otherChild);
            }
        }
        partner.setAffiliationCode(affiliationCode.substring(parentAffiliationCode.length()));
    }

    @Transactional
    public List<Partner> searchTopLevelPartnersByName(String partnerName) {

        // Partner list will exclude the distribution partner, include source and self.
        PartnerType[] seachTypes = { PartnerType.SOURCE, PartnerType.SELF };
        SearchCriteria searchCriteria = new SearchCriteria();
        ParterSearchCriteriaUtil.addBasicSearch(searchCriteria, PartnerSearchColumn.NAME, partnerName);

        return getActivePartnersForCurrentUser(searchCriteria, true, false, null, false, seachTypes);

    }

    @Transactional
    public void associateChildrenPartners(String[] selectedPartners, String pContextId) {

        if (selectedPartners != null) {
            for (int i = 0; i < selectedPartners.length; i++) {

                String childId = selectedPartners[i];

                // The parent is fetched again on every pass, so a code assigned and saved on the
                // first pass is already set for the children that follow.
                Partner parent = getPartnerByContextId(Long.valueOf(pContextId));

                // A top-level partner with no code gets one before any child is attached. Without
                // it, the child would be prefixed with an empty string or with "null".
                if (StringUtils.isEmpty(parent.getAffiliationCode())) {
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

    public void addParentUserToChildren(Partner parent, final Partner childPartner) {

        // This copies every user of the parent by creating it again through the partner-user
        // manager. The child partner argument is not passed to that call.
        List<PartnerUser> existingParentUserList = getPartnerUserManager().getAllUsersAssociatedWithPartner(parent.getContainerContextId());

        if (!CollectionUtils.isEmpty(existingParentUserList)) {
            for (PartnerUser existingUser : existingParentUserList) {
                getPartnerUserManager().create(existingUser);
            }
        }

    }

    private void removerParentUserFromChildren(Partner parent) {
        List<PartnerUser> existingParentUserList = getPartnerUserManager().getAllUsersAssociatedWithPartner(parent.getContainerContextId());

        if (!CollectionUtils.isEmpty(existingParentUserList)) {
            for (PartnerUser existingUser : existingParentUserList) {
                getPartnerUserManager().deleteUserForChildrenOnly(existingUser.getId());
            }
        }
    }

    private void addParentAffiliationCode(Partner childPartner, String parentAffiliationCode) {
        if (childPartner.getAffiliationCode() != null) {
            String childAffiCode = childPartner.getAffiliationCode();
            if (childAffiCode.equals(parentAffiliationCode)) {
                throw new IllegalArgumentException("Cannot assosiate itself to child Partner.");
            } else if (childAffiCode.contains(parentAffiliationCode)) {
                throw new IllegalArgumentException("Child Partner has already addded in the Partner.");
            }
            // The new parent's code is prepended to the child's own code, which moves the child
            // and its whole subtree under the parent. For example, parent "A" and child "B" give
            // the child "AB".
            childPartner.setAffiliationCode(parentAffiliationCode + childAffiCode);

            // The lookup uses the child's code from before the prefix was added, so it finds the
            // descendants still stored under the old code. Each of them then gets the same prefix,
            // which keeps the subtree's prefix chain intact.
            List<Partner> allOtherChildren = findAllChildPartners(childAffiCode);

            if (allOtherChildren != null && !allOtherChildren.isEmpty()) {
                for (Partner otherChild : allOtherChildren) {
                    otherChild.setAffiliationCode(parentAffiliationCode + otherChild.getAffiliationCode());
                    updatePartner(otherChild);
                }
            }
        } else {
            // A child with no code gets a fresh segment under the parent. Its descendants, if any,
            // are not touched, since a partner without a code cannot be a prefix of anything.
            childPartner.setAffiliationCode(parentAffiliationCode + childPartner.createAffiliationCode());
        }

    }

    private List<Integer> getTypeIdList(PartnerType... types) {
        List<Integer> typeIds = new ArrayList<>();
        for(PartnerType type: types) {
            // Affiliation codes nest by prefix: a child's code is its parent's code with one more
            // segment of Partner.MIN_AFFILIATION_CODE_LEN characters appended, so a direct child's
            // code is exactly that many characters longer than its parent's.
            typeIds.add(type.getTypeId());
        }
        return typeIds;
    }

    private IPartnerUserManager getPartnerUserManager() {

        if (pUserManager == null) {
            pUserManager = ServiceRegistry.getDefault().lookup(IPartnerUserManager.class);
        }
        return pUserManager;
    }

    private IScheduler getScheduler() {

        if (scheduler == null) {
            scheduler = (IScheduler)InjectionUtil.injectInstance("cms/Scheduler/local", IScheduler.class);
        }
        return scheduler;
    }

    private IScheduleSearchService getScheduleSearchService() {

        if (searchService == null) {
            searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
        }
        return searchService;
    }

    private IContentClassService getContentClassService() {

        if (contentClassService == null) {
            contentClassService = (IContentClassService) InjectionUtil.injectInstance("cms/ContentClassService/local",
                    IContentClassService.class);
        }
        return contentClassService;
    }

    private void syncAfterSave(final Partner partner) {

        ICacheService<IContainer> containerCache = PartnerManager.this.getContainerCacheService();

        // The local cache is keyed by container context id, and the same key is broadcast so other
        // nodes update the matching entry.
        containerCache.add(partner.getContainerContextId(), partner);
        postToOtherNodes(0, partner.getContainerContextId(), partner);
    }

    /*
     * Removes the partner from the cache after commit
     */
    private void syncAfterDelete(final Partner partner) {

        ICacheService<IContainer> containerCache = PartnerManager.this.getContainerCacheService();

        // Only the cache entry is removed. The inactive row stays in the database.
        containerCache.remove(partner.getContainerContextId());
        postToOtherNodes(1, partner.getContainerContextId(), partner);
    }

}
