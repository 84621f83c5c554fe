package com.sysavio.watchpoint.pmm.partner.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateDAO;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.util.ParterSearchCriteriaUtil;
import com.sysavio.workflow.driver.search.SearchOperator;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Restrictions;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class PartnerHDAO extends HibernateDAO<Partner, Long> {

    private static final Logger log = Logger.getLogger(PartnerHDAO.class);

    public PartnerHDAO(Class<Partner> persistentClass, Session session) {
        super(persistentClass, session);
    }

    public PartnerHDAO(Session session) {
        super(Partner.class, session);
    }

    private List<Partner> findPartnersByAffiliationCodePattern(String parentAffiliationCodePattern) {
        Query q = getSession().createQuery("FROM Partner p WHERE p.isActive = true and p.affiliationCode like :code  order by p.affiliationCode");
        q.setParameter("code", parentAffiliationCodePattern);
        return (List<Partner>) q.list();
    }

    /**
     * Finds all active partners by search string and affiliation code
     * 
     * @param parentAffiliationCodePattern Affiliation code pattern
     * @param name Partner name string
     * @return List of Partner int DB
     */
    private List<Partner> findPartnersByAffiliationCodePatternAndName(String parentAffiliationCodePattern, String name,PartnerType... types ) {
        String typeClause = "";
        if (types != null && types.length != 0) {
            typeClause = String.format(" and p.type IN ( %s )  ", StringUtils.collectionToCommaDelimitedString(getTypeIdList(types)));
        }
        Query q = getSession()
                .createQuery(new StringBuilder("FROM Partner p WHERE p.isActive = true and p.affiliationCode like :code and upper(p.name) like :name ")
                .append(typeClause)
                .append("order by p.name").toString());
        q.setString("code", parentAffiliationCodePattern);
        q.setString("name", new StringBuilder("%").append(name.toUpperCase()).append("%").toString());
        return (List<Partner>) q.list();
    }

    /**
     * Finds all active partners by search string and NULL affiliation code
     * 
     * @param name Partner name string
     * @return List of Partner int DB
     */
    private List<Partner> findPartnersWithoutAffiliationCodeByName(String name,PartnerType... types) {
        String typeClause = "";
        if (types != null && types.length != 0) {
            typeClause = String.format(" and p.type IN ( %s )  ", StringUtils.collectionToCommaDelimitedString(getTypeIdList(types)));
        }
        Query q = getSession()
                .createQuery(new StringBuilder("FROM Partner p WHERE p.isActive = true and p.affiliationCode is null and upper(p.name) like :name ")
                .append(typeClause)
                .append("order by p.name").toString());
        q.setString("name", new StringBuilder("%").append(name.toUpperCase()).append("%").toString());
        return (List<Partner>) q.list();
    }


    public List<Partner> findAllChildPartners(String parentAffiliationCode) {
        return findPartnersByAffiliationCodePattern(new StringBuilder(String.valueOf(parentAffiliationCode)).append("_%").toString());
    }

    /**
     * Finds all direct children for a given Partner
     * 
     * @param parentAffiliationCode - affiliation code of a parent Partner
     * @return List<Partner> directly assigned children
     */
    public List<Partner> findDirectChildPartners(String parentAffiliationCode) {
        StringBuffer sb = new StringBuffer(Partner.MIN_AFFILIATION_CODE_LEN);
        for (int i = 0; i < Partner.MIN_AFFILIATION_CODE_LEN; i++) {
            sb.append("_");
        }
        String placeHolder = sb.toString();
        return findPartnersByAffiliationCodePattern(new StringBuilder(String.valueOf(parentAffiliationCode)).append(placeHolder).toString());
    }
    
    /**
     * Finds an active Partner by its exact name
     * 
     * @param name a Partner Name
     * @return an active entry from PARTNERS table
     */
    public Partner findByName(String name) {
        Query q = getSession().createQuery("FROM Partner p WHERE p.isActive = true and p.name = :name");
        q.setString("name", name);
        return (Partner) q.uniqueResult();
    }
    
    /**
     * Finds Partner by its affiliation code
     * 
     * @param affiliationCode a Partner affiliation code
     * @return an entry from PARTNERS table
     */
    public Partner findByAffiliationCode(String affiliationCode) {
        Query q = getSession().createQuery("FROM Partner p WHERE p.affiliationCode = :affiliationCode");
        q.setString("affiliationCode", affiliationCode);
        return (Partner) q.uniqueResult();
    }
    
    /**
     * Finds an active Partner by its ProviderId
     * 
     * @param providerId a Partner ProviderId
     * @return an entry from PARTNERS table
     */
    public Partner findByProviderId(String providerId) {
        Query q = getSession().createQuery("FROM Partner p WHERE p.isActive = true and p.providerId = :providerId");
        q.setString("providerId", providerId);
        return (Partner) q.uniqueResult();
    }

    /**
     * Finds an active Partner by its LookupKey
     * 
     * @param lookupKey a Partner LookupKey
     * @return an entry from PARTNERS table
     */
    public Partner findByLookupKey(String lookupKey) {
        Query q = getSession().createQuery("FROM Partner p WHERE p.isActive = true and p.lookupKey = :lookupKey");
        q.setString("lookupKey", lookupKey);
        return (Partner) q.uniqueResult();
    }

    /**
     * Generate the SQL and return the related metadata
     */
    public PartnerSearchSqlMetadata composeSql ( String userName, SearchCriteria searchCriteria, boolean isTopLevel, boolean fetchTopLevlForMatchedChildren, boolean inSpecifiedPartners,PartnerType... types)
    {
        //type query
        String typeClause = "";
        boolean specifyType = false;
        if (types != null && types.length != 0) {
            specifyType = true;
            typeClause = " and p.type IN (:type) ";
        }

        //partner ids query
        String searchPartnersClause = inSpecifiedPartners ? " and p.id in (:searchIds) " : "";

        //user query
        String userClause = "";
        String topLevelClause = "";
        boolean specifyUserName = false;
        if (userName != null) {
            specifyUserName = true;
            //get partners the user is directly assigned to only if isTopLevel is used
            String userClauseTemplate = " and p.id IN (SELECT pu.partnerId from PartnerUser pu WHERE %s pu.userName = :userName) ";
            String topLevelCondition = isTopLevel ? "(pu.inheritedFlag is null or pu.inheritedFlag is false) and " : "";
            userClause = String.format(userClauseTemplate, topLevelCondition);
        }
        else {
            if(isTopLevel) {
                //get top level partners 
                topLevelClause =String.format("and (length(p.affiliationCode) = %d or p.affiliationCode is null)", Partner.MIN_AFFILIATION_CODE_LEN);
            }
        }
        

        String searchConditionClause = createSearchConditionClause(searchCriteria, fetchTopLevlForMatchedChildren,inSpecifiedPartners);
        String orderByClause = generateOrderClause(searchCriteria);
        String sql = new StringBuilder("FROM Partner p WHERE p.isActive = true ")
                .append(userClause)
                .append(searchConditionClause)
                .append(topLevelClause)
                .append(typeClause)
                .append(searchPartnersClause)
                .append(orderByClause)
                .toString();
        return new PartnerSearchSqlMetadata(sql,specifyUserName, specifyType,  inSpecifiedPartners);
    }

    private String generateOrderClause(SearchCriteria searchCriteria) {
        if (searchCriteria == null) {
            return "";
        }
        
        String orderByClause  = "order by ";
        for (SearchParameterBase param: searchCriteria.getSearchList()) {
            if (param.getSortingOrder() == null) {
                continue;
            }
            String orderProperty = param.getFieldName();
            if (param.getSortingOrder().equals(SortingOrder.ASCENDING)) {
                orderByClause += String.format("%s asc, p.id asc, ", orderProperty);
            }
            else {
                orderByClause += String.format("%s desc, p.id desc, ", orderProperty);
            } 
            
        }
        orderByClause += String.format(" substring(p.affiliationCode, 1, %d) asc, length(p.affiliationCode) asc", (Partner.MIN_AFFILIATION_CODE_LEN * 2));
        return orderByClause;
    }

    /**
     * Prepare a Search Query and executes it
     * 
     * @param userName a Name under which partners are filtered
     * @param searchCriteria list of Search Parameters which are used to filter the list of partners 
     * @param isTopLevel TRUE if method returns partners which are directly assigned to userName
     * @param fetchTopLevlForMatchedChildren if searchCriteria matches with the immediate child of a top level partner ,it will fetch it's top level partner
     * @param searchPartners list of partners to restrict on (optional)
     * @param types list of partner types to restrict on (optional)
     * @return a list of found entries
     * 
     */

    @SuppressWarnings("unchecked")
    public List<Partner> findActiveBySearchCriteria(String userName, SearchCriteria searchCriteria, boolean isTopLevel, boolean fetchTopLevlForMatchedChildren,
            List<Partner> searchPartners, boolean pageLimitation,PartnerType... types)
    {
        boolean inSpecifiedPartners = !CollectionUtils.isEmpty(searchPartners);
        PartnerSearchSqlMetadata sqlMetadata = composeSql ( userName,  searchCriteria,  isTopLevel,  fetchTopLevlForMatchedChildren, inSpecifiedPartners, types);
        Query q = setQueryParameter( sqlMetadata,  searchCriteria, userName,searchPartners, types);
        log.info(new StringBuilder("get partners sql: ").append(q.getQueryString()).toString());
        
        if (pageLimitation) {
            setPageLimitation(searchCriteria, q);
        }
        
        List<Partner> activeList = (List<Partner>) q.list();

        log.info(new StringBuilder("Found the Partners (").append(activeList.size()).append(") for the given Search Criteria.").toString());
        return activeList;
    }

    private void setPageLimitation(SearchCriteria searchCriteria, Query q) {
        if (searchCriteria != null) {
            log.debug(new StringBuilder("staring record num: ").append(searchCriteria.getStartingRecordNumber()).append("\n\n").toString());
            q.setFirstResult(searchCriteria.getStartingRecordNumber());//set the starting point of record
            if ( searchCriteria.getRecordsCount() > 0){
                q.setMaxResults(searchCriteria.getRecordsCount()); //set the record count
            }
        }
    }

    private Query setQueryParameter(PartnerSearchSqlMetadata sqlMetadata, SearchCriteria searchCriteria,String userName,List<Partner> searchPartners,PartnerType... types) {
        Query q = getSession().createQuery(sqlMetadata.getSql());
        q.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
        
        if(sqlMetadata.isSpecifyType()){
            q.setParameterList("type", Arrays.asList(types));
        }
        
        if(sqlMetadata.isSpecifyUserName()){
            q.setParameter("userName", userName);
        }
            
        if(sqlMetadata.isSpecifyPartnerIds()){
            List<Long> ids = searchPartners.stream().map(p->p.getId()).collect(Collectors.toList());
            q.setParameterList("searchIds", ids);
        }
        
        if (ParterSearchCriteriaUtil.hasBasicSearchCriteria(searchCriteria)) {
            setSearchParameter(q, searchCriteria);
        }
        return q;
    }

    /**
     * put search filter conditions into query parameters
     * 
     * @param q
     * @param searchCriteria
     */
    private void setSearchParameter(Query q, SearchCriteria searchCriteria) {
        searchCriteria.getSearchList()
                      .stream()
                      .filter(p -> p instanceof ValueParameter)
        			.forEach(p->{
        			            ValueParameter param = (ValueParameter) p;
        	                    String field = param.getFieldName();
        	                    String value = (String) param.getValue();
        	                    SearchOperator operator = param.getOperator();
        	                    if (operator == SearchOperator.EQUAL) {
        	                        // equality match has no escape clause, so the value is bound as is
        	                        q.setParameter(field, value);
        	                    }
        	                    else if (operator == SearchOperator.LIKE) {
        	                        q.setParameter(field, new StringBuilder("%").append(escapeSqlSpecialChars(value)).append("%").toString());
        	                    }
        	                    
        			        });
    }

    /**
     * generate sql search condition clause
     * 
     * @param searchCriteria
     * @param fetchTopLevlForMatchedChildren also match partners whose child partners meet the condition
     * @param specifyParentParnterIds match only on the child partners of the given partners
     * @return the condition clause, or an empty string without basic search criteria
     */
    private static String createSearchConditionClause(SearchCriteria searchCriteria, boolean fetchTopLevlForMatchedChildren,boolean specifyParentParnterIds) {
        if (!ParterSearchCriteriaUtil.hasBasicSearchCriteria(searchCriteria)) {
            return "";
        }
        
        String childPartnerCondition = generateBasicSearchConditionClause(searchCriteria, "cp");
        if (specifyParentParnterIds)
        {
            return String.format(" and exists(select 1 from Partner cp where cp.isActive=true and cp.affiliationCode like (p.affiliationCode ||'_%%') and %s) ", childPartnerCondition);
        }
        
        String toppartnerCondition = generateBasicSearchConditionClause(searchCriteria, "p");
        
        if (fetchTopLevlForMatchedChildren) {
            String topLeveConditionTemplate = " and (%s or exists(select 1 from Partner cp where cp.isActive=true and cp.affiliationCode like (p.affiliationCode ||'_%%') and %s )) ";
            return String.format(topLeveConditionTemplate, toppartnerCondition, childPartnerCondition);
        }
        
        return String.format(" and %s ",toppartnerCondition );
        
    }
    
    private static String generateBasicSearchConditionClause(SearchCriteria sc, String table) {
        if (sc == null) {
            return "";
        }
        List<String> clauses = new ArrayList<String>();
        sc.getSearchList().stream().filter(p -> p instanceof ValueParameter).forEach(param -> {
            ValueParameter p = (ValueParameter) param;
            SearchOperator operator = p.getOperator();
            String field = p.getFieldName();
            switch (operator) {
            case EQUAL:
                clauses.add(String.format(" cast(%s.%s as string) = :%s ", table, field, field));
                break;
            case LIKE:
                clauses.add(String.format(" lower(%s.%s) like lower(:%s) escape '\\' ", table, field, field));
                break;
            default:
                break;
            }
        });

        return String.join(" and ", clauses);
    }

    public static String escapeSqlSpecialChars(String str) {
        return str.replace("\\", "\\\\").replace("_", "\\_").replace("%", "\\%");
    }

    public int findTopLevelCountActiveBySearchCriteria(String userName, SearchCriteria searchCriteria, PartnerType... types) {
        PartnerSearchSqlMetadata sqlMetadata = composeSql ( userName, searchCriteria,  true,  true, false, types);
        Query q = setQueryParameter( sqlMetadata, searchCriteria, userName, null, types);
        log.info(new StringBuilder("get partners count sql: ").append(q.getQueryString()).toString());
        int count = q.list().size();
        log.info(new StringBuilder("Found the Partners (").append(count).append(") for the given Search Criteria.").toString());
        return count;
    }
    

    private List<Integer> getTypeIdList(PartnerType... types) {
        List<Integer> typeIds = new ArrayList<Integer>();
        for (PartnerType type : types) {
            typeIds.add(type.getTypeId());
        }
        return typeIds;
    }
    
    public List<Partner> findByActive(boolean isActive) {
        Criteria criteria = createCriteria(Restrictions.eq("isActive", isActive));
        return findByCriteria(criteria);
    }
    
    public List<Partner> findPartnersWithChildPartnersLevel(String parentAffiliationCode, int level) {
        StringBuffer sb = new StringBuffer(20);
        int len = level * Partner.MIN_AFFILIATION_CODE_LEN;
        for (int i = 0; i < len; i++) {
            sb.append("_");
        }
        String placeHolder = sb.toString();
        return findPartnersByAffiliationCodePattern(new StringBuilder(String.valueOf(parentAffiliationCode)).append(placeHolder).toString());
    }
    
    public List<Partner> findTopLevelPartnersByName(String name) {
        StringBuffer sb = new StringBuffer(Partner.MIN_AFFILIATION_CODE_LEN);
        for (int i = 0; i < Partner.MIN_AFFILIATION_CODE_LEN; i++) {
            sb.append("_");
        }
        String placeHolder = sb.toString();
        List<Partner> allTopPartners = findPartnersByAffiliationCodePatternAndName(placeHolder, name,PartnerType.SOURCE);
        allTopPartners.addAll(findPartnersWithoutAffiliationCodeByName(name,PartnerType.SOURCE));
        return allTopPartners;
    }
    
}
