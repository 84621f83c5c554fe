/*
 * Serves content classes and their per-partner associations from the database through the current
 * Hibernate session, and keeps a JVM-wide cache of full content classes keyed by id. start() fills
 * the cache from the database, and getContentClassById reads through it and fills misses, while
 * the name, default and type lookups scan only the cache. Saves and deletes of content classes
 * change the database at once, but they update the cache and publish a message on the distributed
 * topic only from a commit callback; updateContentClassCache drops and reloads a single entry.
 * Partner associations, title checks and partner maps go straight to SQL and are not cached. Query
 * rows pass through parse, which returns a value only when its runtime type matches the requested
 * class.
 */
package com.sysavio.content.contentclass.hibernate;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
import com.sysavio.content.contentclass.jaxb.ContentClassJaxbService;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.contentclass.service.TitlesAssociatedException;
import com.sysavio.content.contentclass.util.ContentClassIngestMerger;
import com.sysavio.content.contentclass.util.ContentClassTitleBuilder;
import com.sysavio.content.contentclass.util.ContentClassUIMerger;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ContentClassMessage;
import com.sysavio.watchpoint.pmm.title.DistributedTitleMessage;
import com.sysavio.watchpoint.pmm.util.DistributedTopic;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.TimestampType;

public class ContentClassServiceHibernate implements IContentClassService {

	static private Logger logger = Logger.getLogger(ContentClassServiceHibernate.class);

	// The cache is shared by all the service objects in the same jvm.
	private static Map<Long, ContentClass> contentClassCache = new ConcurrentHashMap<Long, ContentClass>();

	/**
	 * Shared by every instance. getI18nString passes each message key and its arguments to it to
	 * build the localized text carried by thrown exceptions, while the logger gets the fixed
	 * English strings below.
	 */
	private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("content");

	// The error messages used in logger.error.
	private static final String ERROR_MSG_GET_CONTENT_CLASS_LIST = "Unable to get a list of content classes";
	/**
	 * The id is appended by string concatenation, so the text must end with the separator shown.
	 */
	private static final String ERROR_MSG_GET_CONTENT_CLASS = "Unable to get a content class with id = ";
	/**
	 * MessageFormat pattern where {0} takes the content class id and {1} the partner id.
	 * MessageFormat groups long values, so 12345 prints as 12,345.
	 */
	private static final String ERROR_MSG_GET_CONTENT_CLASS_PARTNER = "Unable to get content class partner with contentClassId = {0} and partnerId = {1} ";
	private static final String ERROR_MSG_DETERMINE_CATEGORY = "Failed to determine if the title is a category package";

	/**
	 * Returns the newest updatedate across all content classes, or null when the table is empty,
	 * because max over no rows yields SQL null and parse passes null through. The Timestamp scalar
	 * type makes Hibernate return java.sql.Timestamp, a Date subclass, so parse's instanceof Date
	 * check accepts it.
	 */
	@Transactional
	public Date getContentClassLastUpdateDate() throws ContentClassPersistenceException{
		String queryStr = "select max(updatedate) as updatedate from PMM_CONTENT_CLASS";
		Session session = HibernateContext.getContext().getCurrentSession();
		SQLQuery query = session.createSQLQuery(queryStr);
		query.addScalar("updatedate", new TimestampType());
		return parse(query.uniqueResult(), Date.class);
	}

	/**
	 * GetOptionsWork runs on the session's JDBC connection through doWork, and its collected
	 * result is read back only after doWork returns. Any failure, including one from the work
	 * itself, is rethrown with the list-of-content-classes message.
	 */
	@Transactional
	public Map<String, Map<String, String>> getFieldsWithOptions() throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			GetOptionsWork work = new GetOptionsWork();
			session.doWork(work);
			return work.getFieldsWithOptions();
		} catch (Exception ex) {
			String msg = getI18nString("errorUnableGetListOfContentClass");
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Built entirely from the cache without touching the database, so the list is empty until
	 * start() has loaded it. Each entry is a metadata-free copy, which leaves the cached objects
	 * unchanged, and the order follows the concurrent map's iteration order, not the ids.
	 */
	@Override
	public List<ContentClass> getAllContentClassesWithoutMetadata() {
		List<ContentClass> contentClasses = new ArrayList<ContentClass>();
		contentClassCache.values().forEach(cc -> {
			contentClasses.add(cc.createCopyWithoutMetadata());
		});
		return contentClasses;
	}

	/**
	 * The two Long scalars make each row an Object[] of two Longs that parse accepts. Rows that
	 * are not arrays or have fewer than two columns are skipped, and an empty table gives an empty
	 * list.
	 */
	@Override
	@Transactional
	public List<ContentClassPartner> getAllContentClassPartnersWithoutMetadata()
			throws ContentClassPersistenceException {
		List<?> results = null;
		final String sql = "select content_class_id, partner_id from pmm_content_class_partner";
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql);
			query.addScalar("content_class_id", StandardBasicTypes.LONG);
			query.addScalar("partner_id", StandardBasicTypes.LONG);
			results = query.list();
		} catch (HibernateException e) {
			logger.error("Unable to get a list of content class partners", e);
			String msg = getI18nString("errorUnableGetListOfContentClassPartners");
			throw new ContentClassPersistenceException(msg, e);
		}

		if ((results != null) && !results.isEmpty()) {
			List<ContentClassPartner> partnerList = new ArrayList<ContentClassPartner>();
			results.forEach(result -> {
				Object[] data = parse(result, Object[].class);
				if (data == null || data.length < 2) {
					return;
				}
				ContentClassPartner ccp = new ContentClassPartner(parse(data[0], Long.class), parse(data[1], Long.class));
				partnerList.add(ccp);
			});
			return partnerList;
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * HQL query whose six selected properties come in the order buildContentClass(Object[]) reads
	 * them: id, type id, name, description, special usage id and the default flag.
	 * createContentClassList drops rows that lack a type id or special usage id, so the result can
	 * be shorter than the number of associations.
	 */
	@Override
	@Transactional
	public List<ContentClass> getPartnerContentClassesWithoutMetadata(long partnerId)
			throws ContentClassPersistenceException {
		String sql = "select c.id, c.typeId, c.name, c.description, c.specialUsageId, c.isDefault from ContentClassEntity c, ContentClassPartnerEntity p "
				+ " where c.id = p.contentClassId and p.partnerId = ?";
		List<?> list = null;
		try {
			list = HibernateContext.getContext().getCurrentSession().createQuery(sql).setLong(0, partnerId).list();
		} catch (Exception ex) {
			logger.error(ERROR_MSG_GET_CONTENT_CLASS_LIST, ex);
			String msg = getI18nString("errorUnableGetListOfContentClass");
			throw new ContentClassPersistenceException(msg, ex);
		}

		return createContentClassList(list);
	}

	/**
	 * Accepts only arrays with at least the six columns that buildContentClass reads by index;
	 * extra columns are ignored.
	 */
	private boolean isContentClassDataVaild(Object[] data) {
		if ((data == null) || (data.length < 6)) {
			return false;
		}
		return true;
	}

	/**
	 * Maps a six-column row onto a new ContentClass. Returns null when the type id or special
	 * usage id is missing or not an Integer, since parse yields null for a value of another type
	 * such as a Long. The id, name, description and default flag are set to whatever parse
	 * returns, which may be null.
	 */
	private ContentClass buildContentClass(Object[] data) {
		ContentClass cc = new ContentClass();
		cc.setId(parse(data[0], Long.class));
		Integer typeId = parse(data[1], Integer.class);
		if (typeId == null) {
			return null;
		}
		cc.setType(ContentClassHibernateFactory.getContentClassType(typeId));
		cc.setName(parse(data[2], String.class));
		cc.setDescription(parse(data[3], String.class));
		Integer specialUsageId = parse(data[4], Integer.class);
		if (specialUsageId == null) {
			return null;
		}
		cc.setSpecialUsage(ContentClassHibernateFactory.getSpecialUsage(specialUsageId));
		cc.setDefault(parse(data[5], Boolean.class));
		return cc;
	}

	/**
	 * Null or empty input, and rows that fail validation or building, all produce fewer entries
	 * rather than an error, so a caller cannot tell a skipped row from an absent one.
	 */
	private List<ContentClass> createContentClassList(List<?> tmpList) {
		if (tmpList == null || tmpList.isEmpty()) {
			return new ArrayList<>();
		}

		List<ContentClass> list = new ArrayList<>();
		tmpList.forEach(el -> {
			Object[] data = parse(el, Object[].class);
			if (!isContentClassDataVaild(data)) {
				return;
			}

			ContentClass cc = buildContentClass(data);
			if (cc == null) {
				return;
			}

			list.add(cc);
		});

		return list;
	}

	/**
	 * Goes through getContentClassById, so a cache hit costs no query, and an unknown id surfaces
	 * as a ContentClassPersistenceException rather than a null type.
	 */
	@Override
	public ContentClass.Type getContentClassTypeById(long id) throws ContentClassPersistenceException {
		ContentClass cc = getContentClassById(id);
		if (cc == null) {
			return null;
		}

		return cc.getType();
	}

	/**
	 * Read-through cache. A hit returns a copy, so callers can modify the result without altering
	 * the shared entry; on a miss the entity is loaded, converted, stored and then copied. The
	 * not-found exception thrown inside the try is caught by the general handler and rewrapped, so
	 * callers see the unable-to-get message with the not-found one as its cause.
	 */
	@Override
	@Transactional
	public ContentClass getContentClassById(long id) throws ContentClassPersistenceException {
		ContentClass cc = contentClassCache.get(id);
		if (cc != null) {
			return cc.createCopy();
		}

		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassEntity cch = session.get(ContentClassEntity.class, id);
			if (cch == null) {
				throw new ContentClassPersistenceException(getI18nString("errorContentClassNotExist", id));
			}

			cc = buildContentClass(cch);
			contentClassCache.put(id, cc);
			return cc.createCopy();
		} catch (Exception ex) {
			String msg = ERROR_MSG_GET_CONTENT_CLASS + id;
			logger.error(msg, ex);
			msg = getI18nString("errorUnableGetContentClass", id);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Evicting the entity before conversion detaches it from the session, so the session stops
	 * tracking it and nothing done to it afterwards is written back on flush. Both failure types
	 * are logged here and rethrown unchanged.
	 */
	private ContentClass buildContentClass(ContentClassEntity contentClassEntity) throws ContentClassPersistenceException {
		try {
			HibernateContext.getContext().getCurrentSession().evict(contentClassEntity);
			return ContentClassHibernateFactory.createContentClass(contentClassEntity);
		} catch (HibernateException | ContentClassPersistenceException e) {
			String msg = "Exception occurs when parsing ContentClassEntity to ContentClass.";
			logger.error(msg, e);
			throw e;
		}
	}

	/**
	 * Reads every content class entity with an unrestricted Criteria query and converts each one,
	 * skipping non-entity results and null conversions. A conversion failure propagates from
	 * buildContentClass and aborts the whole load. Only start() calls it, to seed the cache.
	 */
	@Transactional
	private List<ContentClass> loadAllContentClassesFromDatabase() throws ContentClassPersistenceException {
		List<?> result = null;
		try {
			result = HibernateContext.getContext().getCurrentSession().createCriteria(ContentClassEntity.class).list();
		} catch (HibernateException e) {
			logger.error("Unable to get a list of content classes", e);
			String msg = getI18nString("errorUnableGetListOfContentClass");
			throw new ContentClassPersistenceException(msg);
		}

		if (result == null || result.isEmpty()) {
			return new ArrayList<>();
		}

		List<ContentClass> list = new ArrayList<>();
		ContentClass cc;
		for (Object e : result) {
			ContentClassEntity contentClassEntity = parse(e, ContentClassEntity.class);
			if (contentClassEntity == null) {
				continue;
			}

			cc = buildContentClass(contentClassEntity);
			if (cc != null) {
				list.add(cc);
			}
		}

		return list;
	}


	/**
	 * Reads the stored metadata XML straight from the entity field and bypasses the cache, so it
	 * reflects the database even when the cached class is stale. A missing id throws inside the
	 * try and is rewrapped by the general handler, as in getContentClassById.
	 */
	public String getContentClassMetadataXml(long id) throws ContentClassPersistenceException{
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassEntity cch = session.get(ContentClassEntity.class, id);
			if (cch == null) {
				String msg = getI18nString("errorContentClassNotExist", id);
				throw new ContentClassPersistenceException(msg);
			}

			session.evict(cch);
			return cch.metadataXml;
		} catch (Exception ex) {
			String msg = "Unable to get a content classes with id = " + id;
			logger.error(msg, ex);
			msg = getI18nString("errorUnableGetContentClass", id);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Null input is ignored. saveOrUpdate inserts or updates depending on the entity's id, and the
	 * id the session assigns is written back onto the caller's object before the commit callback
	 * is registered, so syncAfterSave caches and announces the class under its new id.
	 */
	@Override
	@Transactional
	public void saveContentClass(ContentClass contentClass) throws ContentClassPersistenceException {
		if (contentClass == null) {
			return;
		}

		try {
			ContentClassEntity cch = ContentClassHibernateFactory.createContentClassHibernate(contentClass);
			HibernateContext.getContext().getCurrentSession().saveOrUpdate(cch);
			contentClass.setId(cch.id);
		} catch (Exception ex) {
			String msg = "Unable to save a content classes with id = " + contentClass.getId();
			logger.error(msg, ex);
			msg = getI18nString("errorUnableSaveContentClassWithId", contentClass.getId());
			throw new ContentClassPersistenceException(msg, ex);
		}

		// The cache update and the cluster notification run only from the commit callback, so a
		// save that fails or rolls back reaches neither. After commit, the cache holds a copy of
		// this ContentClass object under its id.
		TransactionalRegister.getInstance().registerCommitCallback((result) -> syncAfterSave(contentClass));
	}

	/**
	 * Deletes with a native statement that bypasses the session's entities; an id with no row
	 * removes nothing and raises no error. The cache entry stays until the commit callback removes
	 * it and publishes the deletion.
	 */
	@Transactional
	public void deleteContentClassById(long id) throws ContentClassPersistenceException {
		doDeleteContentClassById(id);
		TransactionalRegister.getInstance().registerCommitCallback((result) -> syncAfterDelete(id));
	}

	@Override
	public String getServiceName() {
		return "ContentClassService";
	}

	/**
	 * Called at service start to seed the shared cache. A load failure is only logged and leaves
	 * the cache as it was, so the cache-only lookups such as getContentClassIdByName return null
	 * or false until getContentClassById fills entries.
	 */
	@Override
	public void start() {
		try {
			//Initially load all content classes from database and put them to cache
			loadAllContentClassesFromDatabase().forEach(cc -> {
				contentClassCache.put(cc.getId(), cc);
			});

		} catch (ContentClassPersistenceException e) {
			logger.error(ERROR_MSG_GET_CONTENT_CLASS_LIST, e);
		}
	}

	@Override
	public void stop() {
	}

	/**
	 * Looks up the association by its composite key, passing a new entity that holds both ids as
	 * the identifier. With enforceCCPartnerAssociation false, a missing association yields a bare
	 * partner record carrying only the two ids instead of an error. In both cases the names and
	 * provider id come from a second query.
	 */
	@Transactional
	public ContentClassPartner getContentClassPartner(long contentClassId, long partnerId, boolean enforceCCPartnerAssociation)
			throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassPartnerEntity entity = new ContentClassPartnerEntity(contentClassId, partnerId);
			entity = session.get(ContentClassPartnerEntity.class, entity);
			ContentClassPartner ccp;
			if (entity == null) {
				if (enforceCCPartnerAssociation) {
					String msg = getI18nString("errorContentClassAndPartnerNotAssociated", contentClassId, partnerId);
					throw new ContentClassPersistenceException(msg);
				} else {
					ccp = new ContentClassPartner(contentClassId, partnerId);
				}
			} else {
				ccp = ContentClassHibernateFactory.createContentClassPartner(entity);
			}

			// Fetch content class name, partner name and provider id.
			String sql = "select cc.name as className,  p.name as partnerName, p.providerid from pmm_content_class cc, pmm_partner p where cc.id = ? and p.id_ = ?";
			// The query pairs the class row with the partner row by their ids, so it returns a row
			// when both ids match and none when either is missing, which is reported as an invalid
			// class or partner.
			SQLQuery query = session.createSQLQuery(sql);
			query.setLong(0, contentClassId);
			query.setLong(1, partnerId);
			Object[] result = (Object[]) query.uniqueResult();
			if (result == null) {
				String msg = getI18nString("errorInvalidContentClassOrPartner", contentClassId, partnerId);
				throw new ContentClassPersistenceException(msg);
			}
			ccp.setContentClassName((String) result[0]);
			ccp.setPartnerName((String) result[1]);
			ccp.setProviderId((String) result[2]);
			return ccp;
		} catch (ContentClassPersistenceException ex) {
			throw ex;
		} catch (Exception ex) {
			String msg = MessageFormat.format(ERROR_MSG_GET_CONTENT_CLASS_PARTNER, contentClassId, partnerId);
			logger.error(msg, ex);
			msg = getI18nString("errorInvalidContentClassOrPartner", contentClassId, partnerId);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Unlike getContentClassPartner, returns null when the pair is not associated and adds no
	 * names or provider id. The entity is evicted before conversion so the session stops tracking
	 * it.
	 */
	@Override
	@Transactional
	public ContentClassPartner getContentClassPartnerMetadata(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassPartnerEntity entity = new ContentClassPartnerEntity(contentClassId, partnerId);
			entity = session.get(ContentClassPartnerEntity.class, entity);
			if (entity == null) {
				return null;
			} else {
				session.evict(entity);
				return ContentClassHibernateFactory.createContentClassPartner(entity);
			}
		} catch (Exception ex) {
			String msg = MessageFormat.format(ERROR_MSG_GET_CONTENT_CLASS_PARTNER, contentClassId, partnerId);
			logger.error(msg, ex);
			msg = getI18nString("errorUnableGetCcPartnerWithCcIdAndPartnerId", contentClassId, partnerId);
			logger.error(msg, ex);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Inserts or updates the association row keyed by the two ids, and ignores a null argument.
	 * Nothing here touches the content class cache or publishes a message.
	 */
	@Override
	@Transactional
	public void saveContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
		if (ccp == null) {
			return;
		}

		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassPartnerEntity entity = ContentClassHibernateFactory.createContentClassPartnerEntity(ccp);
			session.saveOrUpdate(entity);
		} catch (Exception ex) {
			String msg = "Unable to save a content class partner with contentClassId = " + ccp.getContentClassId() + "and partnerId = " + ccp.getPartnerId();
			logger.error(msg, ex);
			msg = getI18nString("errorUnableSaveContentClassPartnerWithPartnerId", ccp.getContentClassId(), ccp.getPartnerId());
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Refuses the delete with TitlesAssociatedException when a title still uses this class for
	 * this partner, counting only titles whose status id is not 5; otherwise it deletes by
	 * composite key. If the check itself fails, a persistence error is raised before anything is
	 * deleted.
	 */
	@Override
	@Transactional
	public void deleteContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
		if (ccp == null) {
			return;
		}

		boolean titlesFound = false;
		try {
			String sql = "select id_ from pmm_title "
					+ "where content_class_id = ? and partner_id = ? and titlestatusid <> 5";
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql);
			query.setLong(0, ccp.getContentClassId());
			query.setLong(1, ccp.getPartnerId());
			query.addScalar("id_", StandardBasicTypes.LONG);
			// Limiting the query to one row keeps uniqueResult from throwing when several titles
			// match, because the check only needs to know whether any title exists.
			query.setMaxResults(1);
			if (query.uniqueResult() != null) {
				titlesFound = true;
			}
		} catch (Exception ex) {
			String message = "Unable to check if there are titles created with content class [" + ccp.getContentClassId() + "] for partner [" + ccp.getPartnerId() + "]";
			logger.error(message, ex);
			message = getI18nString("errorUnableCheckifTitlesCreatedWithContentClass", ccp.getContentClassId(), ccp.getPartnerId());
			throw new ContentClassPersistenceException(message, ex);
		}
		if (titlesFound) {
			String msg = getI18nString("errorTitlesInSystemCreatedWithCc", ccp.getContentClassId(), ccp.getPartnerId());
			throw new TitlesAssociatedException(msg);
		}

		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			// The delete uses a new entity holding only the two ids rather than a loaded one, so
			// the session identifies the row by its composite key.
			ContentClassPartnerEntity entity = new ContentClassPartnerEntity(ccp.getContentClassId(), ccp.getPartnerId());
			session.delete(entity);
		} catch (Exception ex) {
			String msg = "Unable to delete a content class partner with contentClassId = " + ccp.getContentClassId() + "and partnerId = " + ccp.getPartnerId();
			logger.error(msg, ex);
			msg = getI18nString("errorUnableDeleteCcPartnerWithCcAndPartnerId", ccp.getContentClassId(), ccp.getPartnerId());
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Builds user-facing text from the shared message utility; args fill the message's
	 * placeholders in order.
	 */
	private String getI18nString(String key, Object... args) {
		return messageUtil.getMessageValue(key, args);
	}

	/**
	 * True when the user belongs to at least one active partner of type 0. count(*) is mapped as
	 * Integer so the cast and unboxing succeed, and any exception propagates to the caller's
	 * catch.
	 */
	private boolean isSelfPartner(String userName) throws HibernateException {
		String sql = "select count(*) as cnt from pmm_partner p, pmm_partner_users u where p.id_ = u.partner_id and p.isactive = 1 and p.partnertype = 0 and u.username = ?";
		Session session = HibernateContext.getContext().getCurrentSession();
		SQLQuery query = session.createSQLQuery(sql);
		query.setString(0, userName);
		query.addScalar("cnt", StandardBasicTypes.INTEGER);
		int count = (Integer) query.uniqueResult();
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both public variants delegate to the private method and differ only in whether results are
	 * limited to content classes of type id 2.
	 */
	@Transactional
	public Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
		return getContentClassPartnerMap(userName, false);
	}

	@Transactional
	public Map<Long, ContentClassPartnerList> getCategoryContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
		return getContentClassPartnerMap(userName, true);
	}

	/**
	 * Groups rows by partner id; the partner name comes from the first row seen for that partner,
	 * and each row adds one content class. Example: rows (7, "A", 1, "X", 1) and (7, "A", 2, "Y",
	 * 2) give one entry under 7, named A, holding classes 1 and 2. Rows with fewer than five
	 * columns are skipped, and a null partner id becomes a HashMap key like any other.
	 */
	private Map<Long, ContentClassPartnerList> parseContentClassPartnerList(List<?> list) {
		if ((list == null) || list.isEmpty()) {
			return new HashMap<>();
		}

		Map<Long, ContentClassPartnerList> map = new HashMap<>();
		Long partnerId;
		String partnerName;
		Long ccId;
		String ccName;
		Integer ccType;
		ContentClassPartnerList ccpList;
		for (Object e : list) {
			Object[] data = parse(e, Object[].class);
			if ((data == null) || (data.length < 5)) {
				continue;
			}

			partnerId = parse(data[0], Long.class);
			partnerName = parse(data[1], String.class);
			ccId = parse(data[2], Long.class);
			ccName = parse(data[3], String.class);
			ccType = parse(data[4], Integer.class);
			ccpList = map.get(partnerId);

			if (ccpList == null) {
				ccpList = new ContentClassPartnerList(partnerId);
				ccpList.setPartnerName(partnerName);
				map.put(partnerId, ccpList);
			}
			ccpList.addContentClass(ccId, ccName, ccType);
		}

		return map;
	}

	/**
	 * A user tied to an active type-0 partner sees every active partner of type 0 or 2 with its
	 * classes; any other user sees only such partners linked to them in pmm_partner_users. Both
	 * branches select the same five aliased columns, which parseContentClassPartnerList reads by
	 * position.
	 */
	@Transactional
	private Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName, boolean categoryContentClassOnly)
			throws ContentClassPersistenceException {
		List<?> results = null;
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query;
			if (isSelfPartner(userName)) {
				StringBuilder sql = new StringBuilder(
						" select p.id_ as pid, p.name as pname, c.id as cid, c.name as cname, c.content_class_type_id as ctype "
						+ " from pmm_partner p, pmm_content_class c, pmm_content_class_partner cp "
						+ " where p.id_ = cp.partner_id and c.id = cp.content_class_id and p.isactive = 1 and p.partnertype in (0,2) ");
				if (categoryContentClassOnly) {
					sql.append(" and c.content_class_type_id = 2 ");
				}
				query = session.createSQLQuery(sql.toString());
			} else {
				StringBuilder sql = new StringBuilder(
						" select p.id_ as pid, p.name as pname, c.id as cid, c.name as cname, c.content_class_type_id as ctype "
						+ " from pmm_partner p, pmm_content_class c, pmm_content_class_partner cp, pmm_partner_users u "
						+ " where p.id_ = cp.partner_id and c.id = cp.content_class_id and p.id_ = u.partner_id "
						+ " and p.isactive = 1 and p.partnertype in (0,2) and u.username = ? ");
				if (categoryContentClassOnly) {
					sql.append(" and c.content_class_type_id = 2 ");
				}
				query = session.createSQLQuery(sql.toString());
				query.setString(0, userName);
			}

			// Declaring the scalar types makes the numeric columns arrive as Long and Integer, the
			// types parse checks for. A driver-specific numeric type would fail parse and leave
			// those fields null.
			query.addScalar("pid", StandardBasicTypes.LONG);
			query.addScalar("pname", StandardBasicTypes.STRING);
			query.addScalar("cid", StandardBasicTypes.LONG);
			query.addScalar("cname", StandardBasicTypes.STRING);
			query.addScalar("ctype", StandardBasicTypes.INTEGER);
			results = query.list();
		} catch (Exception ex) {
			String msg = "Unable to get content class partner map";
			logger.error(msg, ex);
			msg = getI18nString("errorUnableGetCcPartnerMap");
			throw new ContentClassPersistenceException(msg, ex);
		}
		return parseContentClassPartnerList(results);
	}

	/**
	 * Exact, case-sensitive match against the cache only. Returns the first hit in the map's
	 * iteration order, so with duplicate names it is not fixed which id comes back.
	 */
	@Override
	public Long getContentClassIdByName(String name) {
		if (name == null) {
			return null;
		}

		for (ContentClass cc : contentClassCache.values()) {
			if (name.equals(cc.getName())) {
				return cc.getId();
			}
		}

		return null;
	}

	/**
	 * Cache scan that returns the id of the first matching entry in iteration order, or null when
	 * none matches or the cache is empty. If several classes are marked default, it is not fixed
	 * which one is returned.
	 */
	@Override
	public Long getDefaultContentClassId() {
		for (ContentClass cc : contentClassCache.values()) {
			if (cc.isDefault()) {
				return cc.getId();
			}
		}

		return null;
	}

	/**
	 * Same cache scan matching the Category type; isCategoryPackage compares title class ids
	 * against this result.
	 */
	@Override
	public Long getCategoryContentClassId() {
		for (ContentClass cc : contentClassCache.values()) {
			if (ContentClass.Type.Category.equals(cc.getType())) {
				return cc.getId();
			}
		}

		return null;
	}

	/**
	 * Same cache scan matching the Offer type.
	 */
	@Override
	public Long getOfferContentClassId() {
		for (ContentClass cc : contentClassCache.values()) {
			if (ContentClass.Type.Offer.equals(cc.getType())) {
				return cc.getId();
			}
		}

		return null;
	}

	/**
	 * Same cache scan matching the Series type.
	 */
	@Override
	public Long getSeriesContentClassId() {
		for (ContentClass cc : contentClassCache.values()) {
			if (ContentClass.Type.Series.equals(cc.getType())) {
				return cc.getId();
			}
		}

		return null;
	}

	/**
	 * Requires an existing association, because getContentClassPartner is called with enforcement
	 * on. The class's type is copied onto the partner record before the ingest merger combines
	 * class and partner metadata, and the merged result replaces the partner's metadata.
	 */
	@Transactional
	public ContentClassPartner getMergedContentClassPartnerMetadataForIngest(long contentClassId, long partnerId)
			throws ContentClassPersistenceException {

		ContentClass cc = getContentClassById(contentClassId);
		if (cc == null) {
			throw new ContentClassPersistenceException(getI18nString("errorContentClassNotExist", contentClassId));
		}

		ContentClassPartner ccp = getContentClassPartner(contentClassId, partnerId, true);
		if (ccp == null) {
			throw new ContentClassPersistenceException(
					getI18nString("errorUnableGetCcPartnerWithCcIdAndPartnerId", contentClassId, partnerId));
		}

		ccp.setContentClassType(cc.getType());

		ContentClassIngestMerger merger = new ContentClassIngestMerger();
		ContentClassMetadata mergedMetadata = merger.mergeMetadata(cc, ccp);
		ccp.setMetadata(mergedMetadata);
		return ccp;
	}

	/**
	 * Same steps as the ingest variant, except that it tolerates a missing association, merges
	 * against a bare partner record and uses the UI merger.
	 */
	@Transactional
	public ContentClassPartner getMergedContentClassPartnerMetadataForView(long contentClassId, long partnerId)
			throws ContentClassPersistenceException {

		ContentClass cc = getContentClassById(contentClassId);
		if (cc == null) {
			throw new ContentClassPersistenceException(getI18nString("errorContentClassNotExist", contentClassId));
		}

		ContentClassPartner ccp = getContentClassPartner(contentClassId, partnerId, false);
		if (ccp == null) {
			throw new ContentClassPersistenceException(
					getI18nString("errorUnableGetCcPartnerWithCcIdAndPartnerId", contentClassId, partnerId));
		}

		ccp.setContentClassType(cc.getType());

		ContentClassUIMerger merger = new ContentClassUIMerger();
		ContentClassMetadata mergedMetadata = merger.mergeMetadata(cc, ccp);
		ccp.setMetadata(mergedMetadata);
		return ccp;
	}

	/**
	 * Null ids are skipped, and the set removes duplicates so each id is evicted and announced
	 * once after commit, although a repeated id is still deleted again. If any delete throws, the
	 * method exits before registering the callback, so no cache entry is touched.
	 */
	@Transactional
	public void deleteContentClassesById(Collection<Long> ids) throws ContentClassPersistenceException {
		if (ids == null || ids.isEmpty()) {
			return;
		}
		Set<Long> set = new HashSet<Long>();
		for (Long id : ids) {
			if (id == null) {
				continue;
			}
			doDeleteContentClassById(id);
			set.add(id);
		}
		TransactionalRegister.getInstance().registerCommitCallback((result) -> {
			set.forEach(this::syncAfterDelete);
		});

	}

	/**
	 * Shared by the single and bulk deletes. It only runs the SQL, and each caller registers the
	 * cache sync itself.
	 */
	private void doDeleteContentClassById(long id) throws ContentClassPersistenceException {
		try {
			HibernateContext.getContext().getCurrentSession()
					.createSQLQuery("delete from pmm_content_class where id = ?").setLong(0, id).executeUpdate();
		} catch (HibernateException ex) {
			String msg = "Unable to delete a content class with id = " + id;
			logger.error(msg, ex);
			msg = getI18nString("errorUnableDeleteCc", id);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Zero counts as missing for both ids. The Series check runs before the partner check and only
	 * when the asset path equals Series ignoring case; it also needs getAsset() to be non-null.
	 * The merged ingest metadata is then passed with the title to ContentClassTitleBuilder.
	 */
	@Override
	@Transactional
	public void applyContentClassMetadataForIngest(Title title) throws ContentClassPersistenceException {
		if (title == null) {
			return;
		}

		Long contentClassId = title.getContentClassId();
		if (contentClassId == null || contentClassId == 0) {
			String msg = getI18nString("errorCcIdIsNull");
			throw new ContentClassPersistenceException(msg);
		}

		// not allow user to create Series title with not series content class.
		String path = title.getAsset().getPath();
		if (path != null && "Series".equalsIgnoreCase(path)) {
			ContentClass cc = getContentClassById(contentClassId);
			if (cc != null && cc.getType() != ContentClass.Type.Series) {
				String msg = getI18nString("errorCanNotCreateSeriesTitleWithNonSeriesCc");
				throw new ContentClassPersistenceException(msg);
			}
		}

		Long partnerId = title.getPartnerId();
		if (partnerId == null || partnerId == 0) {
			String msg = getI18nString("errorPartnerIdIsNull");
			throw new ContentClassPersistenceException(msg);
		}

		ContentClassPartner ccp = getMergedContentClassPartnerMetadataForIngest(contentClassId, partnerId);
		ContentClassTitleBuilder builder = new ContentClassTitleBuilder();
		builder.applyMetadata(title, ccp);
	}

	/**
	 * Same id checks as the ingest variant but without the Series check. It tolerates a missing
	 * association through the view merge and passes true to the ContentClassTitleBuilder
	 * constructor.
	 */
	@Transactional
	public void applyContentClassMetadataForView(Title title) throws ContentClassPersistenceException {
		if (title == null) {
			return;
		}

		Long contentClassId = title.getContentClassId();
		if (contentClassId == null || contentClassId == 0) {
			String msg = getI18nString("errorCcIdIsNull");
			throw new ContentClassPersistenceException(msg);
		}

		Long partnerId = title.getPartnerId();
		if (partnerId == null || partnerId == 0) {
			String msg = getI18nString("errorPartnerIdIsNull");
			throw new ContentClassPersistenceException(msg);
		}

		ContentClassPartner ccp = getMergedContentClassPartnerMetadataForView(contentClassId, partnerId);
		ContentClassTitleBuilder builder = new ContentClassTitleBuilder(true);
		builder.applyMetadata(title, ccp);
	}

	/**
	 * Checks the cache only, with an exact case-sensitive match, so a class saved in a transaction
	 * that has not yet committed is not seen.
	 */
	public boolean contentClassNameExists(String name) throws ContentClassPersistenceException {

		if (name == null) {
			return false;
		}

		for (ContentClass cc : contentClassCache.values()) {
			if (name.equals(cc.getName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Counts titles of every status, unlike deleteContentClassPartner, which ignores status id 5.
	 * The Integer scalar lets the cast succeed, and a failure is wrapped without a localized
	 * message.
	 */
	@Transactional
	public boolean contentClassAssociatedWithTitle(long contentClassId) throws ContentClassPersistenceException {
		String sql = "select count(*) as cnt from pmm_title where content_class_id = ?";
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql);
			query.setLong(0, contentClassId);
			query.addScalar("cnt", StandardBasicTypes.INTEGER);
			Integer count = (Integer) query.uniqueResult();
			if (count > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			logger.error("Unable to check if a content class is associated with titles", ex);
			throw new ContentClassPersistenceException(ex);
		}
	}

	/**
	 * Any count above zero means the pair exists. A null count from parse would fail on unboxing
	 * and be wrapped like other errors.
	 */
	@Transactional
	public boolean contentClassPartnerExists(long contentClassId, long partnerId)
			throws ContentClassPersistenceException {
		String sql = "select count(*) as cnt from pmm_content_class_partner where content_class_id = ? and partner_id = ?";
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql);
			query.setLong(0, contentClassId);
			query.setLong(1, partnerId);
			query.addScalar("cnt", StandardBasicTypes.INTEGER);
			Integer count = parse(query.uniqueResult(), Integer.class);
			if (count > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			logger.error("Unable to check if a content class partner exists", ex);
			throw new ContentClassPersistenceException(ex);
		}
	}

	/**
	 * With isFetchMetadata, the query adds the XML column ccp.data as a fifth column; isValidate
	 * applies only without it and keeps partners whose data is not null. No scalar types are
	 * declared, so column types come from the driver: the partner id is set only when it arrives
	 * as a BigDecimal, and the other values follow parse's rule.
	 */
	@Transactional
	public List<ContentClassPartner> getContentClassPartnersByContentClassId(long contentClassId, boolean isFetchMetadata, boolean isValidate)
			throws ContentClassPersistenceException {

		StringBuilder sql;
		if (isFetchMetadata) {
			sql = new StringBuilder(" select cc.name as cname, p.id_ as pid, p.name as pname, p.providerid, ccp.data "
					+ " from pmm_content_class_partner ccp, pmm_partner p, pmm_content_class cc "
					+ " where ccp.content_class_id = cc.id and ccp.partner_id = p.id_ and ccp.content_class_id = ? ");
		} else {
			sql = new StringBuilder(" select cc.name as cname, p.id_ as pid, p.name as pname, p.providerid "
					+ " from pmm_content_class_partner ccp, pmm_partner p, pmm_content_class cc "
					+ " where ccp.content_class_id = cc.id and ccp.partner_id = p.id_ and ccp.content_class_id = ? ");

			if (isValidate) {
				sql.append(" and ccp.data is not null ");
			}
		}
		List<?> results = null;
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql.toString());
			query.setLong(0, contentClassId);
			results = query.list();
		} catch (HibernateException e) {
			String msg = "Unable to get content class partners with contentClassId = " + contentClassId;
			logger.error(msg, e);
			msg = getI18nString("errorUnableGetCcPartnerWithCcId", contentClassId);
			throw new ContentClassPersistenceException(msg, e);
		}

		if ((results != null) && !results.isEmpty()) {
			List<ContentClassPartner> partners = new ArrayList<ContentClassPartner>();
			results.forEach(result -> {
				Object[] fields = parse(result, Object[].class);
				// Rows shorter than the selected column count, 5 with metadata and 4 without, are
				// skipped.
				if (fields == null || fields.length < (isFetchMetadata ? 5 : 4)) {
					return;
				}
				ContentClassPartner ccp = new ContentClassPartner();
				ccp.setContentClassId(contentClassId);
				ccp.setContentClassName(parse(fields[0], String.class));
				BigDecimal bd = parse(fields[1], BigDecimal.class);
				if (bd != null) {
					ccp.setPartnerId(bd.longValue());
				}
				ccp.setPartnerName(parse(fields[2], String.class));
				ccp.setProviderId(parse(fields[3], String.class));

				if (isFetchMetadata) {
					ccp.setMetadata(fetchMetadata(parse(fields[4], String.class)));
				}

				partners.add(ccp);
			});
			return partners;
		} else {
			return new ArrayList<>();
		}

	}


	/**
	 * Turns the stored XML into metadata. Null XML and XML that fails to unmarshal both give null,
	 * the latter after logging, so one bad row does not stop the list.
	 */
	private ContentClassMetadata fetchMetadata(String xml) {
		if (xml == null) {
			return null;
		}

		ContentClassMetadata metadata = null;
		try {
			metadata = new ContentClassJaxbService().unmarshalContentClassMetadata(xml);
		} catch (ContentClassPersistenceException e) {
			logger.error("Exception occurs when fetching metadata in " + ContentClassServiceHibernate.class.getSimpleName()
					+ "#getContentClassPartnersByContentClassId", e);
		}

		return metadata;
	}

	/**
	 * These four wrappers create a new ContentClassJaxbService per call, and the marshal methods
	 * pass false as the service's flag.
	 */
	public String marshalContentClass(ContentClass cc) throws ContentClassPersistenceException {
		ContentClassJaxbService service = new ContentClassJaxbService();
		return service.marshalContentClass(cc, false);
	}

	public ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException {
		ContentClassJaxbService service = new ContentClassJaxbService();
		return service.unmarshalContentClass(xml);
	}

	public String marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> partners)
			throws ContentClassPersistenceException {
		ContentClassJaxbService service = new ContentClassJaxbService();
		return service.marshalContentClassWithPartners(cc, partners, false);
	}

	public ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> partners)
			throws ContentClassPersistenceException {
		ContentClassJaxbService service = new ContentClassJaxbService();
		return service.unmarshalContentClassWithPartners(xml, partners);
	}

	/**
	 * Returns null when no active partner has this exact name. If several do, uniqueResult throws
	 * and the error is wrapped.
	 */
	@Transactional
	public Long getPartnerIdByName(String name) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			String sql = "select id_ as id from pmm_partner where name = ? and isactive = 1";
			SQLQuery query = session.createSQLQuery(sql);
			query.addScalar("id", StandardBasicTypes.LONG);
			query.setString(0, name);
			return (Long) query.uniqueResult();
		} catch (Exception ex) {
			String msg = "Unable to get partner id by name " + name;
			logger.error(msg, ex);
			msg = getI18nString("errorUnableGetPartnerIdByName", name);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * No scalar type is declared, so the content class id is cast to BigDecimal, and a driver
	 * returning another type ends in the general handler. The title counts as a category package
	 * when its class id equals the cached category class id, and never when the cache holds no
	 * category class. A missing title is logged and rethrown with its own message.
	 */
	@Transactional
	public boolean isCategoryPackage(long titleId) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			String sql = "SELECT content_class_id FROM pmm_title WHERE id_ = " + titleId;
			SQLQuery query = session.createSQLQuery(sql);
			Object result = query.uniqueResult();
			if (result == null) {
				String msg = getI18nString("errorNoRecordFoundForTitleId", titleId);
				throw new ContentClassPersistenceException(msg);
			}

			Long titleContentClassId = ((BigDecimal) result).longValue();
			Long categoryContentClassId = getCategoryContentClassId();
			if (categoryContentClassId != null && titleContentClassId.longValue() == categoryContentClassId.longValue()) {
				return true;
			} else {
				return false;
			}
		} catch (ContentClassPersistenceException ccpe) {
			logger.error(ERROR_MSG_DETERMINE_CATEGORY, ccpe);
			throw ccpe;
		} catch (Exception ex) {
			logger.error(ERROR_MSG_DETERMINE_CATEGORY, ex);
			String msg = getI18nString("errorFailedToDetermineTitleIsCategoryPackage");
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Id 0 is skipped. Looks up the distributed topic registered as TITLE_TOPIC and publishes a
	 * ContentClassMessage carrying the update-content-class-cache type, the id and whether the
	 * class was deleted.
	 */
	private void publishNoficiationToHazelcast(long id, boolean isDelete) {
		if (0 == id) {
			return;
		}
		DistributedTopic topic = ((DistributedTopic) ServiceRegistry.getDefault().lookup("TITLE_TOPIC"));
		DistributedTitleMessage msg = new ContentClassMessage(DistributedTitleMessage.UPDATE_CONTENT_CLASS_CACHE, id, isDelete);
		topic.publish(msg);
	}

	/**
	 * Drops the entry for this id. When isDelete is false, getContentClassById then misses the
	 * cache, reloads the class from the database and puts it back. A reload failure is only
	 * logged, leaving the entry absent until a later lookup fills it.
	 */
	@Override
	public void updateContentClassCache(long contentClassId, boolean isDelete) {
		contentClassCache.remove(contentClassId);

		// reload the content class into the cache unless it was deleted
		if (!isDelete) {
			try {
				getContentClassById(contentClassId);
			} catch (ContentClassPersistenceException e) {
				logger.error("Exception occurs when getting content class by id: " + contentClassId, e);
			}
		}
	}

	/**
	 * Returns obj unchanged, cast to T, only when its runtime type passes one of the checks in
	 * getCheckResult; otherwise null. No conversion happens: parse(Integer 5, Long.class) is null
	 * because an Integer is not a Long.
	 */
	private <T> T parse(Object obj, Class<T> target) {
		if (obj == null) {
			return null;
		}

		if (canParse(obj, target)) {
			return (T) obj;
		}

		return null;
	}

	/**
	 * True if any check in the array holds.
	 */
	private boolean canParse(Object obj, Class<?> target) {
		for (boolean flag : getCheckResult(obj, target)) {
			if (flag) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each entry requires both the exact target class and an instanceof match, so subclasses pass;
	 * for example, a java.sql.Timestamp is accepted for Date. A target outside these eight classes
	 * always makes parse return null.
	 */
	private boolean[] getCheckResult(Object obj, Class<?> target) {
		return new boolean[] { target == String.class && obj instanceof String,
							   target == Object[].class && obj instanceof Object[],
							   target == BigDecimal.class && obj instanceof BigDecimal,
							   target == Long.class && obj instanceof Long,
							   target == Integer.class && obj instanceof Integer,
							   target == Boolean.class && obj instanceof Boolean,
							   target == Date.class && obj instanceof Date,
							   target == ContentClassEntity.class && obj instanceof ContentClassEntity
		};
	}

	/**
	 * Runs from the commit callbacks of the delete methods: the local entry is removed first, then
	 * the deletion is announced.
	 */
	private void syncAfterDelete(long id) {
		contentClassCache.remove(id);
		publishNoficiationToHazelcast(id, true);
	}

	/**
	 * Stores a copy of the saved object under its id, then announces the change with isDelete false.
	 */
	private void syncAfterSave(ContentClass contentClass) {
		// Storing a copy keeps later changes to the caller's object out of the shared cache.
		contentClassCache.put(contentClass.getId(), contentClass.createCopy());
		publishNoficiationToHazelcast(contentClass.getId(), false);
	}

}
