/*
 * Stores user-to-partner links as PartnerUser rows in the current Hibernate session and answers
 * queries over them, joining Partner and Title by id. Child partners are found by affiliation-code
 * prefix. create copies a link to every child that lacks one and marks the copy inherited, while
 * delete and deleteUserForChildrenOnly remove only copies carrying that mark, so links made
 * directly on a child survive. Methods that work for the current user take its name from the
 * authorization service on each call. The service's start and stop do nothing.
 */
package com.sysavio.watchpoint.pmm.partner;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * "PartnerUserManager": which users work for which partners. A user of a partner is also a user of
 * the partner's child partners (those whose affiliation code extends the partner's code); those
 * links are kept as inherited copies.
 */
public class PartnerUserManager implements IPartnerUserManager {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(PartnerUserManager.class);

    @Override
    public String getServiceName() {
        return "PartnerUserManager";
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    @Transactional
    public PartnerUser get(Long id) {
        return getSession().get(PartnerUser.class, id);
    }

    /** Links the user to the partner and, as inherited links, to the partner's children. */
    @Override
    @Transactional
    public PartnerUser create(PartnerUser partnerUser) {
        Session session = getSession();
        // The direct link is saved only when none exists. If one already exists, nothing is
        // replaced and the unsaved argument is still returned.
        if (getByPartnerAndUserName(partnerUser.getPartnerId(), partnerUser.getUserName()) == null) {
            session.save(partnerUser);
        }
        // Children are walked even when the direct link already existed, so calling create again
        // also covers children added since.
        for (Partner child : getChildPartners(partnerUser.getPartnerId())) {
            // A child that already has a link for this user, direct or inherited, is skipped, and
            // its flag stays as it is.
            if (getByPartnerAndUserName(child.getId(), partnerUser.getUserName()) == null) {
                PartnerUser inherited = new PartnerUser();
                inherited.setPartnerId(child.getId());
                inherited.setUserName(partnerUser.getUserName());
                inherited.setInheritedFlag(Boolean.TRUE);
                session.save(inherited);
            }
        }
        logger.debug("Linked user " + partnerUser.getUserName() + " to partner " + partnerUser.getPartnerId());
        return partnerUser;
    }

    /** Removes the link and its inherited links in the partner's children. */
    @Override
    @Transactional
    public boolean delete(Long id) {
        // An unknown id gives false, not an exception.
        PartnerUser partnerUser = get(id);
        if (partnerUser == null) {
            return false;
        }
        // The inherited copies go first, using the partner id and user name of the loaded link. A
        // child's own link (flag not TRUE) is kept.
        deleteInherited(partnerUser.getPartnerId(), partnerUser.getUserName());
        getSession().delete(partnerUser);
        return true;
    }

    /** Removes the inherited user links of the partner's children; the partner's own links stay. */
    @Override
    @Transactional
    public boolean deleteUserForChildrenOnly(Long partnerId) {
        boolean deleted = false;
        // Walks every link of the partner, inherited ones included; the result is true if at least
        // one child copy was removed.
        for (PartnerUser partnerUser : getByPartner(partnerId)) {
            deleted |= deleteInherited(partnerId, partnerUser.getUserName());
        }
        return deleted;
    }

    @Override
    @Transactional
    public PartnerUser getByPartnerAndUserName(Long id, String userName) {
        // setMaxResults(1) keeps uniqueResult from throwing when duplicate rows exist; the result
        // is null when there is no link.
        return getSession().createQuery("from PartnerUser pu where pu.partnerId = :partnerId and pu.userName = :userName",
                PartnerUser.class).setParameter("partnerId", id).setParameter("userName", userName)
                .setMaxResults(1).uniqueResult();
    }

    @Override
    @Transactional
    public List<PartnerUser> getByPartner(Long partnerId) {
        return getSession().createQuery("from PartnerUser pu where pu.partnerId = :partnerId", PartnerUser.class)
                .setParameter("partnerId", partnerId).list();
    }

    @Override
    @Transactional
    public List<PartnerUser> getByUserName(String userName) {
        return getSession().createQuery("from PartnerUser pu where pu.userName = :userName", PartnerUser.class)
                .setParameter("userName", userName).list();
    }

    @Override
    public List<PartnerUser> getByCurrentUser() {
        return getByUserName(getCurrentUserName());
    }

    @Override
    @Transactional
    public List<PartnerUser> getUsersByTitleId(Long titleId) {
        // Users linked to the title's partner, inherited links included.
        return getSession().createQuery("select pu from PartnerUser pu, Title t where t.id = :titleId"
                + " and pu.partnerId = t.partnerId", PartnerUser.class).setParameter("titleId", titleId).list();
    }

    @Override
    @Transactional
    public List<Partner> getPartnersByUserName(String userName) {
        // Includes inherited links. A partner appears once for each matching link row.
        return getSession().createQuery("select p from Partner p, PartnerUser pu where pu.partnerId = p.id"
                + " and pu.userName = :userName", Partner.class).setParameter("userName", userName).list();
    }

    @Override
    @Transactional
    public List<Partner> getDirectPartnersByUserName(String userName) {
        // A null flag counts as direct, as it does in deleteInherited, which removes only rows
        // flagged TRUE.
        return getSession().createQuery("select p from Partner p, PartnerUser pu where pu.partnerId = p.id"
                + " and pu.userName = :userName and (pu.inheritedFlag is null or pu.inheritedFlag = false)",
                Partner.class).setParameter("userName", userName).list();
    }

    @Override
    public List<Partner> getPartnersByCurrentUser() {
        return getPartnersByUserName(getCurrentUserName());
    }

    @Override
    public List<Partner> getDirectPartnersByCurrentUser() {
        return getDirectPartnersByUserName(getCurrentUserName());
    }

    /** Whether the user works for the operator itself (a partner of type SELF). */
    @Override
    @Transactional
    public boolean isSelfPartnerUser(String userName) {
        Long count = getSession().createQuery("select count(pu) from PartnerUser pu, Partner p where pu.partnerId = p.id"
                + " and pu.userName = :userName and p.type = :type", Long.class).setParameter("userName", userName)
                .setParameter("type", PartnerType.SELF).uniqueResult();
        // The count includes inherited links, and a null count is treated as zero, so the result
        // is false.
        return count != null && count > 0;
    }

    @Override
    public boolean isSelfPartnerUser() {
        return isSelfPartnerUser(getCurrentUserName());
    }

    /** @param id the partner's context id, as its callers (the users page, the child links) pass it */
    @Override
    @Transactional
    public List<PartnerUser> getAllUsersAssociatedWithPartner(Long id) {
        // Filters on the partner's containerContextId, not on the partner's own id.
        return getSession().createQuery("select pu from PartnerUser pu, Partner p where pu.partnerId = p.id"
                + " and p.containerContextId = :contextId", PartnerUser.class).setParameter("contextId", id).list();
    }

    @Override
    @Transactional
    public List<PartnerUser> getSelfPartnerUsers() {
        return getSession().createQuery("select pu from PartnerUser pu, Partner p where pu.partnerId = p.id"
                + " and p.type = :type", PartnerUser.class).setParameter("type", PartnerType.SELF).list();
    }

    private boolean deleteInherited(Long partnerId, String userName) {
        boolean deleted = false;
        for (Partner child : getChildPartners(partnerId)) {
            PartnerUser inherited = getByPartnerAndUserName(child.getId(), userName);
            // Only rows flagged TRUE are removed; a null or false flag marks a link made on the
            // child itself.
            if (inherited != null && Boolean.TRUE.equals(inherited.getInheritedFlag())) {
                getSession().delete(inherited);
                deleted = true;
            }
        }
        return deleted;
    }

    private List<Partner> getChildPartners(Long partnerId) {
        Partner partner = getSession().get(Partner.class, partnerId);
        // An unknown partner or one without an affiliation code has no children, so create then
        // saves only the direct link.
        if (partner == null || partner.getAffiliationCode() == null) {
            return java.util.Collections.emptyList();
        }
        // A prefix match reaches every descendant, not just direct children. For example, code
        // "12" matches "120" and "1234". The partner's own id is excluded because its code matches
        // its own prefix.
        return getSession().createQuery("from Partner p where p.affiliationCode like :prefix and p.id <> :id",
                Partner.class).setParameter("prefix", partner.getAffiliationCode() + "%")
                .setParameter("id", partnerId).list();
    }

    private String getCurrentUserName() {
        // The authorization service is fetched by name on each call, so the name reflects whoever
        // is calling at that moment.
        return InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class).getUserName();
    }

    private Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }
}
