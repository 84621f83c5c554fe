/*
 * Stores and queries the links between a title id and an offer id in pmm_title_association. Every
 * public method is marked @Transactional and takes the Hibernate session from HibernateContext on
 * each call, so the DAO keeps no state of its own. The insert and the title-id list use native SQL
 * against the table. Reads, counts and deletes use HQL against the TitleAssociation entity. Both
 * list queries return the newest rows first, ordered by descending id.
 */
package com.sysavio.watchpoint.pmm.title.dao;

import com.ericsson.cms.criteria.info.PagingInfo;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TitleAssociation;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.query.Query;

public class TitleAssociationDao {

    /**
     * Parameter names shared by the native and HQL queries; each must match the :titleId and
     * :offerId placeholders exactly.
     */
    private static final String TITLE_ID = "titleId";
    private static final String OFFER_ID = "offerId";

    private Session getCurrentSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    @Transactional
    public void saveAssociation(TitleAssociation association) {
        // The "on conflict do nothing" clause makes an insert that would violate a table
        // constraint add no row and raise no error, so saving the same pair twice leaves a single
        // row.
        String sql = "insert into pmm_title_association(title_id, offer_id) values (:titleId, :offerId) on conflict do nothing";
        Query<Void> query = getCurrentSession().createSQLQuery(sql);
        query.setParameter(TITLE_ID, association.getTitleId());
        query.setParameter(OFFER_ID, association.getOfferId());
        query.executeUpdate();
    }

    @Transactional
    public TitleAssociation getAssociation(Long titleId, Long offerId) {
        Query<TitleAssociation> query = getCurrentSession().createQuery(
                "from TitleAssociation where titleId = :titleId and offerId = :offerId");
        query.setParameter(TITLE_ID, titleId);
        query.setParameter(OFFER_ID, offerId);
        // uniqueResult gives null when no row matches the pair, and throws if more than one row
        // matches.
        return query.uniqueResult();
    }

    @Transactional
    public List<TitleAssociation> listAssociationByTitleId(Long titleId) {
        Query<TitleAssociation> query = getCurrentSession().createQuery(
                "from TitleAssociation where titleId = :titleId order by id desc");
        query.setParameter(TITLE_ID, titleId);
        return query.list();
    }

    @Transactional
    public List<TitleAssociation> listAssociationByOfferId(PagingInfo pagingInfo, Long offerId) {
        Query<TitleAssociation> query = getCurrentSession().createQuery(
                "from TitleAssociation where offerId = :offerId order by id desc");
        query.setParameter(OFFER_ID, offerId);
        // A null pagingInfo returns every row. Otherwise startIndex offsets into the descending-id
        // order, so start 20 with max 10 returns the 21st to 30th newest links.
        if (pagingInfo != null) {
            query.setFirstResult(pagingInfo.getStartIndex());
            query.setMaxResults(pagingInfo.getMaxRecordCount());
        }
        return query.list();
    }

    @Transactional
    public Long getTotalRefTitleCountByOfferId(Long offerId) {
        Query<Long> query = getCurrentSession().createQuery(
                "select count(id) from TitleAssociation where offerId = :offerId");
        query.setParameter(OFFER_ID, offerId);
        // count never yields null; an offer with no links returns 0.
        return query.uniqueResult();
    }

    @Transactional
    public void removeByTitleId(Long titleId, Long offerId) {
        String hql = "delete from TitleAssociation where titleId = :titleId and offerId = :offerId";
        Query<Void> query = getCurrentSession().createQuery(hql);
        query.setParameter(TITLE_ID, titleId);
        query.setParameter(OFFER_ID, offerId);
        // This is a bulk HQL delete, so TitleAssociation objects already loaded in the session are
        // not updated by it.
        query.executeUpdate();
    }

    @Transactional
    public void removeByTitleId(Long titleId) {
        String hql = "delete from TitleAssociation where titleId = :titleId";
        Query<Void> query = getCurrentSession().createQuery(hql);
        query.setParameter(TITLE_ID, titleId);
        query.executeUpdate();
    }

    @Transactional
    public void removeByOfferId(Long offerId) {
        String hql = "delete from TitleAssociation where offerId = :offerId";
        Query<Void> query = getCurrentSession().createQuery(hql);
        query.setParameter(OFFER_ID, offerId);
        query.executeUpdate();
    }

    @Transactional
    public List<Long> listRefTitleIdsByOfferId(Long offerId) {
        // The native query types title_id as BigDecimal, and each value is narrowed with longValue
        // before being returned.
        Query<BigDecimal> query = getCurrentSession().createSQLQuery(
                "select title_id from pmm_title_association where offer_id = :offerId");
        query.setParameter(OFFER_ID, offerId);
        return query.list().stream().map(BigDecimal::longValue).collect(Collectors.toList());
    }
}
