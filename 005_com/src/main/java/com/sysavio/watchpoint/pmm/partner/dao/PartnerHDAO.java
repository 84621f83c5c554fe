package com.sysavio.watchpoint.pmm.partner.dao;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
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
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Partner Entity DAO for Hibernate implementation.
 */
public class PartnerHDAO extends HibernateDAO<Partner, Long> {

    private static final Logger log = new TitleWoContextLogger(Logger.getLogger(PartnerHDAO.class));

    /**
     * Instantiates a new partner hibernate dao by passing the class instance and a hibernate session.
     *
     * @param persistentClass the persistent class
     * @param session         the session
     */
    public PartnerHDAO(Class<Partner> persistentClass, Session session) {
        super(persistentClass, session);
    }

    /**
     * Instantiates a new partner hdao.
     *
     * @param session the session
     */
    public PartnerHDAO(Session session) {
        super(Partner.class, session);
    }

    /**
     * Find the active Partners whose AffiliationCode matches the given pattern.
     *
     * @param parentAffiliationCodePattern the partner affiliation pattern
     * @return a List of Partners whose AffiliationCode matches the pattern, ordered by AffiliationCode.
     */
    private List<Partner> findPartnersByAffiliationCodePattern(String parentAffiliationCodePattern) {
        // The pattern is used as a LIKE pattern as given. Results are active partners only,
        // ordered by code.
        Query q = getSession().createQuery("FROM Partner p WHERE p.isActive = true and p.affiliationCode like :code  order by p.affiliationCode");
        q.setParameter("code", parentAffiliationCodePattern);
        return (List<Partner>) q.list();
    }

    /**
     * Find the Partners whose AffiliationCode matches the given pattern and fuzzy match name
     *
     * @param parentAffiliationCodePattern the partner affiliation pattern
     * @param name    partner name.
     * @param types   partner types.
     * @return a List of Partners whose AffiliationCode and part of name match.
     */
    private List<Partner> findPartnersByAffiliationCodePatternAndName(String parentAffiliationCodePattern, String name, PartnerType... types) {
        String typeClause = "";
        if (types != null && types.length != 0) {
            // Type ids are integers, so inlining them in the query text adds only digits and
            // commas.
            typeClause = String.format(" and p.type IN ( %s )  ", StringUtils.collectionToCommaDelimitedString(getTypeIdList(types)));
        }
        Query q = getSession().createQuery(
                "FROM Partner p WHERE p.isActive = true and p.affiliationCode like :code and upper(p.name) like :name "
                        + typeClause
                        + "order by p.name");
        q.setParameter("code", parentAffiliationCodePattern);
        // Both sides are upper-cased for a case-insensitive substring match. A % or _ inside name
        // keeps its wildcard meaning. A null name throws.
        q.setParameter("name", "%" + name.toUpperCase() + "%");
        return (List<Partner>) q.list();
    }

    /**
     * Find the Partners whose affiliation code is null and fuzzy match name
     *
     * @param name    partner name.
     * @param types   partner types.
     * @return a List of Partners whose affiliation code is null and part of name match.
     */
    private List<Partner> findPartnersWithoutAffiliationCodeByName(String name, PartnerType... types) {
        String typeClause = "";
        if (types != null && types.length != 0) {
            typeClause = String.format(" and p.type IN ( %s )  ", StringUtils.collectionToCommaDelimitedString(getTypeIdList(types)));
        }
        Query q = getSession().createQuery(
                "FROM Partner p WHERE p.isActive = true and p.affiliationCode is null and upper(p.name) like :name "
                        + typeClause
                        + "order by p.name");
        q.setParameter("name", "%" + name.toUpperCase() + "%");
        return (List<Partner>) q.list();
    }

    /**
     * Find all the Child partner (includes direct & indirect child members).
     *
     * @param parentAffiliationCode the parent partner affiliation code
     * @return a List of Partners that are child to the parent Partner.
     */
    public List<Partner> findAllChildPartners(String parentAffiliationCode) {
        // Matches codes starting with the parent's code followed by at least one more character
        return findPartnersByAffiliationCodePattern(parentAffiliationCode + "_%");
    }

    /**
     * Find the Direct Child Partners.
     *
     * @param parentAffiliationCode the parent partner affiliation code.
     * @return a List of Partners which are direct child to the parent Partner.
     */
    public List<Partner> findDirectChildPartners(String parentAffiliationCode) {

        // One single-character wildcard per character of one affiliation code level
        StringBuilder sb = new StringBuilder(Partner.MIN_AFFILIATION_CODE_LEN);

        // Each '_' matches exactly one character, so only codes exactly one level longer than the
        // parent match, not deeper descendants.
        for (int i = 0; i < Partner.MIN_AFFILIATION_CODE_LEN; i++) {
            sb.append("_");
        }
        String placeHolder = sb.toString();
        return findPartnersByAffiliationCodePattern(parentAffiliationCode + placeHolder);
    }

    /**
     * Find the Partner by the partner name
     *
     * @param name -- Partner name
     * @return A Partner with the given name
     */
    public Partner findByName(String name) {
        Query q = getSession().createQuery("FROM Partner p WHERE p.isActive = true and p.name = :name");
        q.setParameter("name", name);
        // Returns null when no active partner has this name. Hibernate throws if more than one
        // matches.
        return (Partner) q.uniqueResult();
    }

    /**
     * Find the Partner by the partner affiliation code.
     *
     * @param affiliationCode the affiliation code.
     * @return A Partner with the given affiliation code.
     */
    public Partner findByAffiliationCode(String affiliationCode) {
        // Unlike the other lookups, this one has no active filter, so inactive partners are found
        // too. It returns null when nothing matches.
        Query q = getSession().createQuery("FROM Partner p WHERE p.affiliationCode = :affiliationCode");
        q.setParameter("affiliationCode", affiliationCode);
        return (Partner) q.uniqueResult();
    }

    /**
     * Find the Partner by the partner provider id.
     *
     * @param providerId the provider id to look for
     * @return A Partner with the given provider Id
     */
    public Partner findByProviderId(String providerId) {
        Query q = getSession().createQuery("FROM Partner p WHERE p.isActive = true and p.providerId = :providerId");
        q.setParameter("providerId", providerId);
        return (Partner) q.uniqueResult();
    }

    /**
     * Finds  the Partner by the partner look up key.
     *
     * @param lookupKey the lookup key to look for
     * @return the Partner for the given lookup key.
     */
    public Partner findByLookupKey(String lookupKey) {
        Query q = getSession().createQuery("FROM Partner p WHERE p.isActive = true and p.lookupKey = :lookupKey");
        q.setParameter("lookupKey", lookupKey);
        return (Partner) q.uniqueResult();
    }

    /**
     * Compose the query sql.
     *
     * @param userName         the login user name.
     * @param searchCriteria   Search Criteria
     * @param isTopLevel       if it's search top level partner.
     * @param fetchTopLevlForMatchedChildren also match partners whose active child partners meet the criteria.
     * @param inSpecifiedPartners    if the search is restricted to given partner ids.
     * @param types            the types
     * @return the query and the parameters it needs.
     */
    public PartnerSearchSqlMetadata composeSql(String userName, SearchCriteria searchCriteria, boolean isTopLevel, boolean fetchTopLevlForMatchedChildren, boolean inSpecifiedPartners, PartnerType... types) {

        // For Determining the Partner Type
        String typeClause = "";
        boolean specifyType = false;
        if (types != null && types.length != 0) {
            specifyType = true;
            typeClause = " and p.type IN (:type) ";
        }
        String searchPartnersClause = inSpecifiedPartners ? " and p.id in (:searchIds) " : "";
        String userClause = "";
        String topLevelClause = "";
        boolean specifyUserName = false;

        // Refine Search By the UserName or isTopLevel
        if (userName != null) {
            specifyUserName = true;
            String userClauseTemplate = " and p.id IN (SELECT pu.partnerId from PartnerUser pu WHERE %s pu.userName = :userName) ";
            // When a user is given, top level means the user's own, non-inherited links, not code
            // length.
            String topLevelCondition = isTopLevel ? "(pu.inheritedFlag is null or pu.inheritedFlag is false) and " : "";
            userClause = String.format(userClauseTemplate, topLevelCondition);
        } else if (isTopLevel) {
            // Without a user, top level means a code exactly one level long or no code at all.
            topLevelClause = String.format("and (length(p.affiliationCode) = %d or p.affiliationCode is null)", Partner.MIN_AFFILIATION_CODE_LEN);
        }
        // Conditions from the Search Criteria, optionally also matching through child partners
        String searchConditionClause = createSearchConditionClause(searchCriteria, fetchTopLevlForMatchedChildren, inSpecifiedPartners);

        // Adding the sorting order by clause
        String orderByClause = generateOrderClause(searchCriteria);
        // Every optional clause begins with "and", so any subset can be concatenated. The ORDER BY
        // must stay last.
        String sql = "FROM Partner p WHERE p.isActive = true "
                + userClause
                + searchConditionClause
                + topLevelClause
                + typeClause
                + searchPartnersClause
                + orderByClause;

        // The flags tell setQueryParameter which named parameters to bind.
        return new PartnerSearchSqlMetadata(sql, specifyUserName, specifyType, inSpecifiedPartners);
    }

    private String generateOrderClause(SearchCriteria searchCriteria) {
        // Null criteria gives no ORDER BY at all, not even the affiliation code ordering.
        if (searchCriteria == null) {
            return "";
        }
        StringBuilder orderByClause = new StringBuilder("order by ");
        for (SearchParameterBase param : searchCriteria.getSearchList()) {
            if (param.getSortingOrder() == null) {
                continue;
            }
            // The property name goes into the query text unbound, hence the check.
            String orderProperty = requirePropertyName(param.getFieldName());
            if (param.getSortingOrder().equals(SortingOrder.ASCENDING)) {
                // The id tie-breaker follows the same direction so paging stays stable. The
                // trailing comma is needed because the affiliation code terms are always appended
                // after it.
                orderByClause.append(orderProperty).append(" asc, p.id asc,");
            } else {
                orderByClause.append(orderProperty).append(" desc, p.id desc,");
            }
        }
        // then order by the leading part of the affiliation code and by code length
        return orderByClause.append(
                String.format(" substring(p.affiliationCode, 1, %d) asc, length(p.affiliationCode) asc",
                        Partner.MIN_AFFILIATION_CODE_LEN * 2)).toString();
    }


    /**
     * Find the Active Partners which meet the Search Criteria.
     *
     * @param userName                  the login user name.
     * @param searchCriteria            SearchCriteria
     * @param isTopLevel                if it's search top level partner.
     * @param fetchTopLevlForMatchedChildren also match partners whose active child partners meet the criteria.
     * @param searchPartners            partners the search is restricted to, if not empty
     * @param pageLimitation            if the result is limited to the page given by the Search Criteria.
     * @param types                     the types
     * @return a List of Active Partners meet the Search Criteria.
     */
    public List<Partner> findActiveBySearchCriteria(String userName, SearchCriteria searchCriteria, boolean isTopLevel, boolean fetchTopLevlForMatchedChildren, List<Partner> searchPartners, boolean pageLimitation, PartnerType... types) {
        // A null or empty list means no id restriction, not an empty result.
        boolean inSpecifiedPartners = !CollectionUtils.isEmpty(searchPartners);

        // Get query sql
        PartnerSearchSqlMetadata sqlMetadata = composeSql(userName, searchCriteria, isTopLevel, fetchTopLevlForMatchedChildren, inSpecifiedPartners, types);

        // Prepare query parameter
        Query q = setQueryParameter(sqlMetadata, searchCriteria, userName, searchPartners, types);
        log.info("get partners sql: " + q.getQueryString());

        if (pageLimitation) {
            setPageLimitation(searchCriteria, q);
        }

        // Execute query
        List<Partner> activeList = q.list();
        log.info("Found the Partners (" + activeList.size() + ") for the given Search Criteria.");
        return activeList;
    }

    private void setPageLimitation(SearchCriteria searchCriteria, Query q) {
        if (searchCriteria != null) {
            log.debug("staring record num: " + searchCriteria.getStartingRecordNumber() + "\n\n");
            q.setFirstResult(searchCriteria.getStartingRecordNumber());
            // A count of zero or less leaves the result unbounded. The starting offset is still
            // applied.
            if (searchCriteria.getRecordsCount() > 0) {
                q.setMaxResults(searchCriteria.getRecordsCount());
            }
        }
    }

    private Query setQueryParameter(PartnerSearchSqlMetadata sqlMetadata, SearchCriteria searchCriteria, String userName, List<Partner> searchPartners, PartnerType... types) {
        Query q = getSession().createQuery(sqlMetadata.getSql());

        // Collapses repeated Partner instances so each appears once in the list. The count in
        // findTopLevelCountActiveBySearchCriteria relies on this list size.
        q.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
        // Each flag is set by composeSql only when its named parameter is in the query text.
        // Hibernate rejects binding a parameter the query does not contain.
        if (sqlMetadata.isSpecifyType()) {
            q.setParameterList("type", Arrays.asList(types));
        }
        if (sqlMetadata.isSpecifyUserName()) {
            q.setParameter("userName", userName);
        }
        if (sqlMetadata.isSpecifyPartnerIds()) {
            // Reached only when the list is non-empty, as decided in findActiveBySearchCriteria.
            List<Long> ids = searchPartners.stream().map(Partner::getId).collect(Collectors.toList());
            q.setParameterList("searchIds", ids);
        }

        // Uses the same test as createSearchConditionClause, so placeholders are bound only when
        // that clause actually added them.
        if (ParterSearchCriteriaUtil.hasBasicSearchCriteria(searchCriteria)) {
            setSearchParameter(q, searchCriteria);
        }
        return q;
    }

    private void setSearchParameter(Query q, SearchCriteria searchCriteria) {
        // Only EQUAL and LIKE value parameters are bound, matching the placeholders generated in
        // generateBasicSearchConditionClause. Values must be strings, or the cast fails.
        searchCriteria.getSearchList().stream().filter(p -> p instanceof ValueParameter).forEach(p -> {
            ValueParameter param = (ValueParameter) p;
            String field = param.getFieldName();
            String value = (String) param.getValue();
            SearchOperator operator = param.getOperator();
            if (operator == SearchOperator.EQUAL) {
                // equality is not a LIKE pattern, so the value is bound as is
                q.setParameter(field, value);
            } else if (operator == SearchOperator.LIKE) {
                // Escaping runs before the wildcards are added, so a user's _ or % is literal. For
                // example, "a_b" becomes "%a\_b%".
                q.setParameter(field, "%" + escapeSqlSpecialChars(value) + "%");
            }
        });
    }


    /**
     * Builds one of three shapes. With an id restriction, only the partner's active descendants
     * are tested, never the partner itself. With fetchTopLevlForMatchedChildren, the partner
     * matches if it or any active descendant matches. Otherwise only the partner itself is tested.
     */
    private static String createSearchConditionClause(SearchCriteria searchCriteria, boolean fetchTopLevlForMatchedChildren, boolean specifyParentParnterIds) {
        // Return immediately, if does not have the basic Search Criteria
        if (!ParterSearchCriteriaUtil.hasBasicSearchCriteria(searchCriteria)) {
            return "";
        }
        String childPartnerCondition = generateBasicSearchConditionClause(searchCriteria, "cp");
        if (specifyParentParnterIds) {
            return String.format(
                " and exists(select 1 from Partner cp where cp.isActive=true and cp.affiliationCode like (p.affiliationCode ||'_%%') and %s) ",
                childPartnerCondition);
        }
        String toppartnerCondition = generateBasicSearchConditionClause(searchCriteria, "p");
        if (fetchTopLevlForMatchedChildren) {
            return String.format(
                " and (%s or exists(select 1 from Partner cp where cp.isActive=true and cp.affiliationCode like (p.affiliationCode ||'_%%') and %s )) ",
                toppartnerCondition, childPartnerCondition);
        }

        return String.format(" and %s ", toppartnerCondition);
    }

    /**
     * Generates a Where clause Query String from the Search Criteria passed.
     *
     * @param sc    -- Base Search Criteria
     * @param table top table or child table.
     */
    private static String generateBasicSearchConditionClause(SearchCriteria sc, String table) {
        if (sc == null) {
            return "";
        }
        List<String> clauses = new ArrayList<>();
        sc.getSearchList().stream().filter(p -> p instanceof ValueParameter).forEach(param -> {
            ValueParameter p = (ValueParameter) param;
            SearchOperator operator = p.getOperator();
            // The field name is placed directly into the query text, so it must pass the
            // identifier check.
            String field = requirePropertyName(p.getFieldName());
            switch (operator) {
                case EQUAL: {
                    // Casting to string lets any property type be compared with the string value
                    // bound under the same name.
                    clauses.add(String.format(" cast(%s.%s as string) = :%s ", table, field, field));
                    break;
                }
                case LIKE: {
                    // The Java '\\' yields escape '\' in the query, matching the backslash added
                    // by escapeSqlSpecialChars. Applying lower on both sides makes the match
                    // case-insensitive.
                    clauses.add(String.format(" lower(%s.%s) like lower(:%s) escape '\\' ", table, field, field));
                    break;
                }
                default: {
                    break;
                }
            }
        });
        // If no EQUAL or LIKE parameters are present, this yields an empty string.
        return String.join(" and ", clauses);
    }

    public static String escapeSqlSpecialChars(String str) {
        // The escape character itself is escaped first, so the backslashes added for _ and % are
        // not doubled. A null input throws.
        return str.replace("\\", "\\\\").replace("_", "\\_").replace("%", "\\%");
    }

    /**
     * Ensures the field name is a (possibly dotted) property path made of identifier characters.
     *
     * @param field the field name
     * @return the field name
     */
    private static String requirePropertyName(String field) {
        if (field == null || field.isEmpty()) {
            throw new IllegalArgumentException("Invalid search field name: " + field);
        }
        // A limit of -1 keeps trailing empty parts, so "a." and "a..b" are rejected.
        // "partner.name" passes, and "1a" fails.
        for (String part : field.split("\\.", -1)) {
            if (part.isEmpty() || Character.isDigit(part.charAt(0))) {
                throw new IllegalArgumentException("Invalid search field name: " + field);
            }
            for (int i = 0; i < part.length(); i++) {
                char c = part.charAt(i);
                if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
                    throw new IllegalArgumentException("Invalid search field name: " + field);
                }
            }
        }
        return field;
    }

    /**
     * Find the Top Level Active Partners count which meet the Search Criteria.
     *
     * @param userName         the login user name.
     * @param searchCriteria   SearchCriteria
     * @param types            the types
     * @return the number of Top Level Active Partners meeting the Search Criteria.
     */
    public int findTopLevelCountActiveBySearchCriteria(String userName, SearchCriteria searchCriteria, PartnerType... types) {
        // Top level, also matched through children, with no id restriction. Passing null partners
        // is fine because the searchIds parameter is never bound.
        PartnerSearchSqlMetadata sqlMetadata = composeSql(userName, searchCriteria, true, true, false, types);

        Query q = setQueryParameter(sqlMetadata, searchCriteria, userName, null, types);
        log.info("get partners count sql: " + q.getQueryString());

        // The count is the size of the full result list. No paging is applied here, so it is the
        // total.
        int count = q.list().size();
        log.info("Found the Partners (" + count + ") for the given Search Criteria.");
        return count;
    }

    /**
     * Get Id List of Partner Types
     *
     * @param types partner types
     * @return Id List of Partner Types.
     */
    private List<Integer> getTypeIdList(PartnerType... types) {
        List<Integer> typeIds = new ArrayList<>();
        for (PartnerType type : types) {
            typeIds.add(type.getTypeId());
        }
        return typeIds;
    }

    /**
     * Find the Partners by Active Status.
     *
     * @param isActive the active status
     * @return a List of Partners by Active Status
     */
    public List<Partner> findByActive(boolean isActive) {
        Criteria criteria = createCriteria(Restrictions.eq("isActive", isActive));
        return findByCriteria(criteria);
    }

    /**
     * Find the Child Partners at the given level below the parent.
     * @param parentAffiliationCode the parent affiliation code.
     * @param level                 the level >= 1.
     * @return List of child partners.
     */
    public List<Partner> findPartnersWithChildPartnersLevel(String parentAffiliationCode, int level) {
        StringBuilder sb = new StringBuilder(20);

        // A level of n adds n levels' worth of single-character wildcards. A level of 0 or less
        // adds none and matches the parent itself.
        int len = level * Partner.MIN_AFFILIATION_CODE_LEN;
        for (int i = 0; i < len; i++) {
            sb.append("_");
        }
        String placeHolder = sb.toString();
        return findPartnersByAffiliationCodePattern(parentAffiliationCode + placeHolder);
    }

    /**
     * Find the top level partners by the part of name.
     * @param name               the part of name.
     * @return List of top level partners.
     */
    public List<Partner> findTopLevelPartnersByName(String name) {
        StringBuilder sb = new StringBuilder(Partner.MIN_AFFILIATION_CODE_LEN);
        for (int i = 0; i < Partner.MIN_AFFILIATION_CODE_LEN; i++) {
            sb.append("_");
        }
        String placeHolder = sb.toString();
        // Top-level partners are those whose code is exactly one level long, plus those with no
        // code. Each part is sorted by name separately, so the combined list is not globally
        // sorted.
        List<Partner> allTopPartners = findPartnersByAffiliationCodePatternAndName(placeHolder, name, PartnerType.SOURCE);
        allTopPartners.addAll(findPartnersWithoutAffiliationCodeByName(name, PartnerType.SOURCE));
        return allTopPartners;
    }
}
