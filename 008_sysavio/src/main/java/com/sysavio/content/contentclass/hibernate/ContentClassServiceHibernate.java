/*
 * Reads and writes content classes, their partner associations and related lookups through the
 * Hibernate session that HibernateContext binds to the current context, so callers must already
 * have that session and its transaction open. Most methods are single queries whose failures are
 * logged and rethrown as ContentClassPersistenceException. Metadata stored as text is turned into
 * objects by ContentClassHibernateFactory or ContentClassJaxbService. The merge methods chain
 * getContentClassById and getContentClassPartner, then combine class and partner metadata with
 * ContentClassMerger. The nested GetOptionsWork scans every stored metadata document over raw JDBC
 * to build a map of option values per field path.
 */
package com.sysavio.content.contentclass.hibernate;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
import com.sysavio.content.contentclass.jaxb.ContentClassJaxbService;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.TitlesAssociatedException;
import com.sysavio.content.contentclass.util.ContentClassMerger;
import com.sysavio.content.contentclass.util.HibernateContext;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.hibernate.type.TimestampType;

public class ContentClassServiceHibernate {
	private static Logger logger = Logger.getLogger(ContentClassServiceHibernate.class);
	
	public ContentClassServiceHibernate() {
		
	}
	
	/**
	 * Returns the newest updatedate across all content classes, or null when the table has no
	 * rows, because max over an empty set yields null.
	 */
	public Date getContentClassLastUpdateDate() throws ContentClassPersistenceException {
		Session session = HibernateContext.getContext().getCurrentSession();
		
		String sql = "select max(updatedate) as updatedate from PMM_CONTENT_CLASS";
		SQLQuery sqlQuery = session.createSQLQuery(sql);		
		// Declaring the scalar as a timestamp makes uniqueResult return a java.util.Date subtype,
		// so the cast below succeeds whatever type the driver reports for the column.
		sqlQuery.addScalar("updatedate", new TimestampType());
	
		return (Date)sqlQuery.uniqueResult();
	}
	
	/**
	 * Exposes the map built by GetOptionsWork: field path to a map of option value to display
	 * name. Any failure, including a SQLException from the scan, is logged and wrapped.
	 */
	public Map<String,Map<String,String>> getFieldsWithOptions() throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			GetOptionsWork work = new GetOptionsWork();
			session.doWork(work);
			return work.getFieldsWithOptions();
		} catch(Exception e) {
			String msg = "Unable to get a list of content classes";
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
		
	}
		
	/**
	 * Lists only content classes with typeId 0 (mapped to Package below), with no metadata loaded;
	 * returns null rather than an empty list when none match.
	 */
	public List<ContentClass> getAllContentClassesWithoutMetadata() throws ContentClassPersistenceException {
		List result = null;
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			Query query = session.createQuery(
					"select id, typeId, name, description, specialUsageId, isDefault from ContentClassEntity where typeId = 0");
			result = query.list();
			if (result == null || result.isEmpty()) {
				return null;
			}
			return createContentClassList(result);
		} catch(Exception e) {
			String msg = "Unable to get a list of content classes";
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
	}
	
	/*
	 * Content class without metadata
	 */
	public List<ContentClass> getPartnerContentClassesWithoutMetadata(long partnerId) throws ContentClassPersistenceException {
		List result = null;
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			Query query = session.createQuery(
					"select c.id, c.typeId, c.name, c.description, c.specialUsageId, c.isDefault from ContentClassEntity c, "
					+ "ContentClassPartnerEntity p  where c.id = p.contentClassId and p.partnerId = ?");
			query.setLong(0, partnerId);
			result = query.list();
			if (result == null || result.isEmpty()) {
				return null;
			}
			return createContentClassList(result);
		} catch(Exception e) {
			String msg = "Unable to get a list of content classes";
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
	}
	
	/**
	 * Builds ContentClass objects from projection rows ordered id, typeId, name, description,
	 * specialUsageId, isDefault. For example, a row (7, 2, "News", ..., 1, false) becomes a
	 * Category class with PreRoll usage. Any typeId other than 1 or 2 falls back to Package, and
	 * any specialUsageId other than 1 or 2 to None. A null typeId, specialUsageId or isDefault
	 * fails when unboxed, and the callers wrap that as a persistence exception.
	 */
	private List<ContentClass> createContentClassList(List list) {
		if (list == null) {
			return null;
		}
		List<ContentClass> cclist = new ArrayList<ContentClass>();
		for (int i = 0; i < list.size(); i++) {
			Object[] oc = (Object[]) list.get(i);
			ContentClass cc = new ContentClass();
			cc.setId((Long) oc[0]);
			switch ((Integer) oc[1]) { //typeid
			case 0: 
				cc.setType(ContentClass.Type.Package);
				break;
			case 1: 
				cc.setType(ContentClass.Type.Series);
				break;
			case 2: 
				cc.setType(ContentClass.Type.Category);
				break;
			default:
				cc.setType(ContentClass.Type.Package);
				break;	
			}
			cc.setName((String) oc[2]); //name
			cc.setDescription((String) oc[3]);
			switch ((Integer) oc[4]) { //specialUsageId
			case 1: 
				cc.setSpecialUsage(ContentClass.SpecialUsage.PreRoll);
				break;
			case 2: 
				cc.setSpecialUsage(ContentClass.SpecialUsage.PostRoll);
				break;
			default:
				cc.setSpecialUsage(ContentClass.SpecialUsage.None);
				break;	
			}
			cc.setDefault((Boolean) oc[5]);
			cclist.add(cc);
		}
		return cclist;
	}
	
	/**
	 * Loads the full entity, including metadata, and converts it through the factory. The
	 * not-found exception thrown inside the try is caught by the generic catch below and rethrown
	 * with the "Unable to get" message, with the original as its cause.
	 */
	public ContentClass getContentClassById(long id) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassEntity contentClassEm = session.get(ContentClassEntity.class, id);
			if (contentClassEm == null) {
				String msg = "Content class with id = " + id + " doesn't exist";
				throw new ContentClassPersistenceException(msg);
			}		
			return ContentClassHibernateFactory.createContentClass(contentClassEm);
		} catch(Exception e) {
			String msg = "Unable to get a content classes with id = " + id;
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
	}
	
	/**
	 * A null argument is ignored. saveOrUpdate inserts or updates depending on the entity's state,
	 * and the entity's id is then copied back so a newly inserted class carries its assigned id.
	 */
	public void saveContentClass(ContentClass cc) throws ContentClassPersistenceException {
		if(cc == null) {
			return;
		}
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassEntity ccHibernate = ContentClassHibernateFactory.createContentClassHibernate(cc);
			session.saveOrUpdate(ccHibernate);
			cc.setId(ccHibernate.id);
		} catch(Exception e) {
			String msg = "Unable to save a content classes with id = " + cc.getId();
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		} 
	}
	
	/**
	 * Deletes with native SQL directly against the table, bypassing entity loading; deleting an id
	 * that doesn't exist affects no rows and raises nothing.
	 */
	public void deleteContentClassById(long id) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			String sql = "delete from pmm_content_class where id = ?";
			SQLQuery query = session.createSQLQuery(sql);
			query.setLong(0, id);
			query.executeUpdate();
		} catch(Exception e) {
			String msg = "Unable to delete a content class with id = " + id;
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
	}
	
	/**
	 * Returns the class-partner association for the two ids, filled with the class name, partner
	 * name and provider id. When no association exists, throwIfNotExists picks between failing and
	 * returning a new object that holds only the two ids. Either way both ids must exist in their
	 * tables, or the method fails.
	 */
	public ContentClassPartner getContentClassPartner(long contentClassId, long partnerId, boolean throwIfNotExists) throws ContentClassPersistenceException {
		try {
			ContentClassPartner ccpartner = null;
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassPartnerEntity ccpHibernate = session.get(ContentClassPartnerEntity.class, 
					new ContentClassPartnerEntity(contentClassId, partnerId));
			if (ccpHibernate == null) {
				if (throwIfNotExists) {
					throw new ContentClassPersistenceException("Content class " + contentClassId + " and partner " + partnerId + " are not associated.");
				} else {
					ccpartner = new ContentClassPartner(contentClassId, partnerId); // this object will be initialized later.
				}
			} else {
				ccpartner = ContentClassHibernateFactory.createContentClassPartner(ccpHibernate);
			}
			
			// Both tables are filtered by id with no join condition, so exactly one row comes back
			// when both ids exist and none when either is missing.
			String sql_names = "select cc.name as className,  p.name as partnerName, p.providerid from pmm_content_class cc, pmm_partner p "
					+ "where cc.id = ? and p.id_ = ?";
			SQLQuery sq_names = session.createSQLQuery(sql_names);
			sq_names.setLong(0, contentClassId);
			sq_names.setLong(1, partnerId);
			Object[] record = (Object[])sq_names.uniqueResult();
			if (record == null) {
				throw new ContentClassPersistenceException("Invalid content class " + contentClassId + " or partner " + partnerId);
			}
			ccpartner.setContentClassName((String)record[0]);
			ccpartner.setPartnerName((String)record[1]);
			ccpartner.setProviderId((String)record[2]);
			return ccpartner;
		} catch(ContentClassPersistenceException e) {
			throw e;
		} catch(Exception e) {
			String msg = "Unable to get content class partner with contentClassId = " + contentClassId + "and partnerId = " + partnerId;
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
	}
	
	/**
	 * Null is ignored; the association is converted to its entity and inserted or updated by
	 * saveOrUpdate.
	 */
	public void saveContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
		if (ccp == null) {
			return;
		}
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassPartnerEntity ccpHibernate = ContentClassHibernateFactory.createContentClassPartnerEntity(ccp);
			session.saveOrUpdate(ccpHibernate);
		} catch(Exception e) {
			String msg = "Unable to save a content class partner with contentClassId = " + ccp.getContentClassId() + "and partnerId = " + ccp.getPartnerId();
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
	}
	
	/**
	 * Deletes an association only when no title with a titlestatusid other than 5 uses this class
	 * for this partner. The check and the delete use separate try blocks so the
	 * TitlesAssociatedException between them reaches the caller as is, not wrapped.
	 */
	public void deleteContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
		if (ccp == null) {
			return;
		}
		boolean partnerContentClassInUse = false;
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			String query = "select id_ from pmm_title where content_class_id = ? and partner_id = ? and titlestatusid <> 5";
			SQLQuery q = session.createSQLQuery(query);
			q.setLong(0, ccp.getContentClassId());
			q.setLong(1, ccp.getPartnerId());
			q.addScalar("id_", Hibernate.LONG);
			// One row is enough to prove the association is in use, and the limit keeps
			// uniqueResult from failing when several titles match.
			q.setMaxResults(1);
			Long result = (Long)q.uniqueResult();
			if (result != null) {
				partnerContentClassInUse = true;
			}
		} catch(Exception e) {
			String msg = "Unable to check if there are titles created with content class ["+ ccp.getContentClassId()
							+ "] for partner [" + ccp.getPartnerId() + "]";
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
		
		if (partnerContentClassInUse) {
			throw new TitlesAssociatedException("There are titles in the system created with content class ["+ ccp.getContentClassId()
					+ "] for partner [" + ccp.getPartnerId() + "]");
		}
		
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			// Deletes by key through a transient entity built from the two ids, without loading
			// the row first.
			session.delete(new ContentClassPartnerEntity(ccp.getContentClassId(), ccp.getPartnerId()));
		} catch(Exception e) {
			String msg = "Unable to delete a content class partner with contentClassId = " + ccp.getContentClassId() + "and partnerId = " + ccp.getPartnerId();
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
	}
	
	/**
	 * True when the user belongs to at least one active partner with partnertype 0. Count always
	 * returns one row, so the unboxing below does not see null.
	 */
	private boolean isSelfPartner(String userName) throws Exception {
		Session session = HibernateContext.getContext().getCurrentSession();
		String sql = "select count(*) as cnt from pmm_partner p, pmm_partner_users u where p.id_ = u.partner_id and p.isactive = 1"
				+ " and p.partnertype = 0 and u.username = ?";
		SQLQuery q = session.createSQLQuery(sql);
		q.setString(0, userName);
		q.addScalar("cnt", Hibernate.INTEGER);
		Integer count = (Integer)q.uniqueResult();
		return (count > 0);
	}

	/**
	 * Shorthand for all content class types.
	 */
	public Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
		return getContentClassPartnerMap(userName, false);
	}
	
	/**
	 * Shorthand restricted to content_class_type_id 2, the Category type in
	 * createContentClassList.
	 */
	public Map<Long, ContentClassPartnerList> getCategoryContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
		return getContentClassPartnerMap(userName, true);
	}
	/*
	 * Get a mapping of partner and content class the partner can create
	 */@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName, boolean categoryOnly) throws ContentClassPersistenceException {
		// Keyed by partner id; each value gathers every content class linked to that partner. For
		// users of a partnertype 0 partner the query spans all active partners, otherwise only
		// active partners the user is linked to.
		Map<Long, ContentClassPartnerList> map = new HashMap<Long, ContentClassPartnerList>();
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query;
			if (isSelfPartner(userName)) {
				String sql = "select p.id_ as pid, p.name as pname, c.id as cid, c.name as cname, c.content_class_type_id as ctype from pmm_partner p,"
						+" pmm_content_class c, pmm_content_class_partner cp where p.id_ = cp.partner_id and c.id = cp.content_class_id"
						+" and p.isactive = 1";
				if (categoryOnly) {
					// The filter is appended as plain text with no parameter, so the single
					// parameter index in the other branch stays 0.
					sql = sql + " and c.content_class_type_id = 2";
				}
				query = session.createSQLQuery(sql);
			} else {
				String sql = "select p.id_ as pid, p.name as pname, c.id as cid, c.name as cname, c.content_class_type_id as ctype from pmm_partner p,"
						+" pmm_content_class c, pmm_content_class_partner cp, pmm_partner_users u where p.id_ = cp.partner_id and c.id = cp.content_class_id"
						+" and p.id_ = u.partner_id and p.isactive = 1 and u.username = ?";
				if (categoryOnly) {
					sql = sql + " and c.content_class_type_id = 2";
				}
				query = session.createSQLQuery(sql);
				query.setString(0, userName);
			}
			// Explicit scalar types make ids come back as Long and the type as Integer regardless
			// of the driver's numeric types, which the casts below rely on.
			query.addScalar("pid", Hibernate.LONG);
			query.addScalar("pname", Hibernate.STRING);
			query.addScalar("cid", Hibernate.LONG);
			query.addScalar("cname", Hibernate.STRING);
			query.addScalar("ctype", Hibernate.INTEGER);
			List result = query.list();
			if (result != null && !result.isEmpty()) {
				Iterator it = result.iterator();
				while (it.hasNext()) {
					Object[] row = (Object[])it.next();
					Long partnerId = (Long)row[0];
					String partnerName = (String)row[1];
					Long id = (Long)row[2];
					String name = (String)row[3];
					Integer type = (Integer)row[4];
					// The first row seen for a partner creates its entry and sets the partner
					// name; later rows only add content classes to it.
					ContentClassPartnerList list = map.get(partnerId);
					if (list == null) {
						list = new ContentClassPartnerList(partnerId);
						list.setPartnerName(partnerName);
						map.put(partnerId, list);
					}
					list.addContentClass(id, name, type);
				}
			}
		} catch(Exception e) {
			String msg = "Unable to get content class partner map";
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
		// An empty map, not null, is returned when the user has no matching partners.
		return map;
	}
	
	/**
	 * Returns null when no class has that name; uniqueResult throws if several do, and that is
	 * wrapped here.
	 */
	public Long getContentClassIdByName(String name) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			Query query = session.createQuery("select id from ContentClassEntity where name = ?");
			query.setString(0, name);
			return (Long)query.uniqueResult();
		} catch(Exception e) {
			String msg = "Unable to get content class id by name " + name;
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
	}
	
	/**
	 * Same uniqueResult rules: null when no class is flagged default, an exception when several
	 * are.
	 */
	public Long getDefaultContentClassId() throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			Query query = session.createQuery("select id from ContentClassEntity where isDefault = 1");
			return (Long) query.uniqueResult();
		} catch(Exception e) {
			String msg = "Unable to get default content class";
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
	}
	
	/**
	 * Expects at most one class with typeId 2; more than one makes uniqueResult throw.
	 */
	public Long getCategoryContentClassId() throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			Query query = session.createQuery("select id from ContentClassEntity where typeId = 2");
			return (Long) query.uniqueResult();
		} catch(Exception e) {
			String msg = "Unable to get category content class";
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
	}
	
	/**
	 * Expects at most one class with typeId 1, under the same uniqueResult rules.
	 */
	public Long getSeriesContentClassId() throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			Query query = session.createQuery("select id from ContentClassEntity where typeId = 1");
			return (Long) query.uniqueResult();
		} catch(Exception e) {
			String msg = "Unable to get category content class";
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
	}
	
	/**
	 * Passes throwIfNotExists as true, so the class and partner must already be associated. The
	 * partner copy receives the class type and the result of merging class metadata with partner
	 * metadata.
	 */
	public ContentClassPartner getMergedContentClassPartnerMetadataForIngest(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		ContentClass cc = this.getContentClassById(contentClassId);
		if (cc == null) {
			throw new ContentClassPersistenceException("Content class with id " + contentClassId + " doesn't exist.");
		}
		ContentClassPartner ccp = this.getContentClassPartner(contentClassId, partnerId, true);
		if (ccp == null) {
			throw new ContentClassPersistenceException("Unable to get content class partner: partnerId = " + partnerId + ", contentClassId = " + contentClassId);
		}
		ccp.setContentClassType(cc.getType());
		ccp.setMetadata(new ContentClassMerger().mergeMetadata(cc.getMetadata(), ccp.getMetadata()));
		return ccp;
	}

	/**
	 * Passes throwIfNotExists as false, so a missing association still yields a partner object
	 * with names filled and merged from class metadata alone.
	 */
	public ContentClassPartner getMergedContentClassPartnerMetadataForView(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		ContentClass cc = this.getContentClassById(contentClassId);
		if (cc == null) {
			throw new ContentClassPersistenceException("Content class with id " + contentClassId + " doesn't exist.");
		}
		ContentClassPartner ccp = this.getContentClassPartner(contentClassId, partnerId, false);
		if (ccp == null) {
			throw new ContentClassPersistenceException("Unable to get content class partner: partnerId = " + partnerId + ", contentClassId = " + contentClassId);
		}
		ccp.setContentClassType(cc.getType());
		ccp.setMetadata(new ContentClassMerger().mergeMetadata(cc.getMetadata(), ccp.getMetadata()));
		return ccp;
	}

	public void deleteContentClassesById(Collection<Long> contentClassIds) throws ContentClassPersistenceException {
		if (contentClassIds == null || contentClassIds.isEmpty()) {
			return;
		}
		// Holds the id being deleted, so the error message names the one that failed; it stays 0
		// if the failure comes before the loop starts.
		long contentClassId = 0;
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			String sql = "delete from pmm_content_class where id = ?";
			// One native query is reused, rebinding the parameter for each id. Deletes already run
			// before a failure are not undone here.
			SQLQuery query = session.createSQLQuery(sql);
			for (Long id : contentClassIds) {
				contentClassId = id;
				query.setLong(0, id);
				query.executeUpdate();
			}
		} catch(Exception e) {
			String msg = "Unable to delete a content class with id = " + contentClassId;
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
	}
	
	/**
	 * Matches the name exactly as the database compares strings.
	 */
	public boolean contentClassNameExists(String name) throws ContentClassPersistenceException {
		String sql = "select count(*) as cnt from pmm_content_class where name = ?";
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql);
			query.setString(0, name);
			query.addScalar("cnt", Hibernate.INTEGER);
			Integer count = (Integer)query.uniqueResult();
			return (count > 0);			
		} catch(Exception e) {
			logger.error("Unable to check if content class name exists", e);
			throw new ContentClassPersistenceException(e);
		}
	}
	
	/**
	 * Counts titles of every status, unlike the check in deleteContentClassPartner, which skips
	 * status 5.
	 */
	public boolean contentClassAssociatedWithTitle(long contentClassId) throws ContentClassPersistenceException {
		String sql = "select count(*) as cnt from pmm_title where content_class_id = ?";
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql);
			query.setLong(0, contentClassId);
			query.addScalar("cnt", Hibernate.INTEGER);
			Integer count = (Integer)query.uniqueResult();
			return (count > 0);			
		} catch(Exception e) {
			logger.error("Unable to check if a content class is associated with titles", e);
			throw new ContentClassPersistenceException(e);
		}
	}
	
	public boolean contentClassPartnerExists(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		String sql = "select count(*) as cnt from pmm_content_class_partner where content_class_id = ? and partner_id = ?";
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql);
			query.setLong(0, contentClassId);
			query.setLong(1, partnerId);
			query.addScalar("cnt", Hibernate.INTEGER);
			Integer count = (Integer)query.uniqueResult();
			return (count > 0);			
		} catch(Exception e) {
			logger.error("Unable to check if a content class partner exists", e);
			throw new ContentClassPersistenceException(e);
		}
	}
	
	/*
	 * To get the partner associated with a content class. parameter metadata indicates
	 * if metadata is required.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<ContentClassPartner> getContentClassPartnersByContentClassId(long contentClassId, boolean metadata) throws ContentClassPersistenceException {
		List<ContentClassPartner> result = null;
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			String sql = null;
			if (metadata) { // if metadata is required
				sql = "select cc.name as cname, p.id_ as pid, p.name as pname, p.providerid, ccp.data from pmm_content_class_partner ccp, pmm_partner p, pmm_content_class cc where ccp.content_class_id = cc.id and ccp.partner_id = p.id_ and ccp.content_class_id = ?";
			} else {
				sql = "select cc.name as cname, p.id_ as pid, p.name as pname, p.providerid from pmm_content_class_partner ccp, pmm_partner p, pmm_content_class cc where ccp.content_class_id = cc.id and ccp.partner_id = p.id_ and ccp.content_class_id = ?";
			}
			SQLQuery query = session.createSQLQuery(sql);
			query.setLong(0, contentClassId);
			// No scalar types are declared, so values arrive as the driver's raw types: the
			// partner id as BigDecimal and the data column as Clob.
			List list = query.list();
			if (list == null || list.isEmpty()) {
				return result;
			}
			ContentClassJaxbService  jaxbService = new ContentClassJaxbService();
			result = new ArrayList<ContentClassPartner>();
			Iterator it = list.iterator();
			while (it.hasNext()) {
				Object[] record = (Object[])it.next();
				ContentClassPartner cp = new ContentClassPartner();
				cp.setContentClassId(contentClassId);
				cp.setContentClassName((String)record[0]);
				BigDecimal bd = (BigDecimal)record[1];
				if (bd != null) {
					cp.setPartnerId(bd.longValue());
				}
				cp.setPartnerName((String)record[2]);
				cp.setProviderId((String)record[3]);
				// record[4] exists only in the metadata variant of the query, so this guard keeps
				// the index valid.
				if (metadata) {
					Clob c = (Clob)record[4];
					if (c != null) {
						// The reader is closed in finally even when unmarshalling fails; the
						// exception then reaches the outer catch and aborts the whole list.
						Reader r = c.getCharacterStream();
						try {
							cp.setMetadata(jaxbService.unmarshalContentClassMetadata(r));
						} finally {
							if (r != null) {
								r.close();
							}
						}
					}
				}
				result.add(cp);
			}
		} catch(Exception e) {
			String msg = "Unable to get content class partners with contentClassId = " + contentClassId;
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
		return result;
	}
	
	/**
	 * The false argument is passed through to ContentClassJaxbService unchanged.
	 */
	public String marshalContentClass(ContentClass cc) throws ContentClassPersistenceException {
		return new ContentClassJaxbService().marshalContentClass(cc, false);
	}
	
	/**
	 * Parsing is delegated unchanged to ContentClassJaxbService.
	 */
	public ContentClass unmarshalContentClass(String data) throws ContentClassPersistenceException {
		return new ContentClassJaxbService().unmarshalContentClass(data);
	}
	
	/**
	 * Marshals the class together with its partner list; the false flag is passed through as in
	 * marshalContentClass.
	 */
	public String marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> ccpList) throws ContentClassPersistenceException {
		return new ContentClassJaxbService().marshalContentClassWithPartners(cc, ccpList, false);
	}
	
	/**
	 * The supplied ccpList is handed to ContentClassJaxbService along with the data.
	 */
	public ContentClass unmarshalContentClassWithPartners(String data, List<ContentClassPartner> ccpList) throws ContentClassPersistenceException {
		return new ContentClassJaxbService().unmarshalContentClassWithPartners(data, ccpList);
	}
	
	/**
	 * Only active partners match; null when none do, and an exception if several active partners
	 * share the name.
	 */
	public Long getPartnerIdByName(String name) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery("select id_ as id from pmm_partner where name = ? and isactive = 1");
			query.addScalar("id", Hibernate.LONG);
			query.setString(0, name);
			return (Long)query.uniqueResult();
		} catch(Exception e) {
			String msg = "Unable to get partner id by name " + name;
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
	}
	
		
	/**
	 * Runs inside Session.doWork on the session's JDBC connection and collects options across
	 * every content class. The map accumulates over execute, so each instance serves one scan, and
	 * its result is read only after doWork returns.
	 */
	private static class GetOptionsWork implements Work {
		private Map<String,Map<String,String>> fieldsMap = new HashMap<String,Map<String,String>>();
		
		public GetOptionsWork() {
			
		}
		
		@Override
		public void execute(Connection conn) throws SQLException {
			Statement pstmt = null;
			ResultSet rs = null;
		    try {
		    	pstmt = conn.createStatement();
		    	String sql = "select data from pmm_content_class"; 
		    	rs = pstmt.executeQuery(sql);		    	
		    	while (rs.next()) {
		    		// Metadata is read as a string and parsed by the factory. A row that is null
		    		// or fails to parse is skipped, so one bad document does not stop the scan.
		    		String metadata = rs.getString(1);
		    		try {
		    			if (metadata != null) {
		    				ContentClassMetadata ccmetadata = ContentClassHibernateFactory.parseMetadata(metadata);
		    				processContentClass(ccmetadata);
		    			}
		    		} catch(Exception e) {
		    			continue;
		    		}
		    	}
		    } catch(SQLException e) {
		    	// SQL errors from the query itself propagate to doWork, unlike parse errors, which
		    	// are swallowed per row.
		    	throw e;
		    } finally {
	            // Each close has its own try so a failure closing the result set still lets the
	            // statement close.
	            try {
	                if (rs != null) rs.close();
	            } catch (Exception e) {}
	            try {
	                if (pstmt != null) pstmt.close();
	            } catch (Exception e) {}
		    }
		}
		
		@SuppressWarnings("rawtypes")
		public Map<String,Map<String,String>> getFieldsWithOptions() {
			return fieldsMap;
		}
		
		@SuppressWarnings("unchecked")
		private void processContentClass(ContentClassMetadata metadata) {
			if (metadata == null) {
				return;
			}	
			Collection<ContentClassAsset> assets = metadata.getAssetList();
			if (assets == null) {
				return;
			}
			Iterator<ContentClassAsset> i = assets.iterator();
			while(i.hasNext()) {
				ContentClassAsset asset = i.next();
				Collection<ContentClassField> fields = asset.getFieldList();
				if (fields == null) {
					continue;
				}
				Iterator<ContentClassField> j = fields.iterator();
				while(j.hasNext()) {
					ContentClassField field = j.next();					
					List<ContentClassOption> options = field.getOptions();
					if (options == null || options.isEmpty()) {
						continue;
					}
					String path = field.getPath();
					Map<String,String> fieldOptions = fieldsMap.get(path);
					if (fieldOptions == null) {
						fieldOptions = new HashMap<String,String>();
						fieldsMap.put(path, fieldOptions);
					}
					Iterator<ContentClassOption> k = options.iterator();
					while(k.hasNext()) {
						ContentClassOption option = k.next();
						String value = option.getValue();
						// The first display name seen for a value wins. For example, if one class
						// maps value "HD" to "High" and a later one maps it to "HD Video", the map
						// keeps "High".
						if (!fieldOptions.containsKey(value)) {
							fieldOptions.put(value, option.getDisplayName());
						}
					}
				}
			}
		}
	}
	
}
