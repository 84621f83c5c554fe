/*
 * Implements the content class service against Hibernate: content classes, their per-partner
 * records and partner lookups are read and written through the current Hibernate session, with
 * native SQL, HQL and entity access mixed. A static map keyed by content class id caches the
 * classes; start() fills it, by-id reads fill missed entries, and the name, default and type
 * lookups read only this map. Saves and deletes touch the database at once but defer the cache
 * change to a commit callback, which also publishes a message on a distributed topic so other
 * nodes can call updateContentClassCache. Merged metadata for ingest or view combines a class with
 * its partner record and is then applied to a Title.
 */
package com.sysavio.content.contentclass.hibernate;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassType;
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
import org.hibernate.query.NativeQuery;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.TimestampType;

/**
 * Every instance shares the static cache, so a change made through one instance is seen by all
 * others in the same JVM.
 */
public class ContentClassServiceHibernate implements IContentClassService {
	
	private static Logger logger = Logger.getLogger(ContentClassServiceHibernate.class);
	/**
	 * Holds each class as it was loaded or saved; callers are handed the result of createCopy
	 * rather than the stored object, so edits they make do not reach the map. A ConcurrentHashMap
	 * lets reads from many threads run while commit callbacks update entries.
	 */
	private static Map<Long, ContentClass> contentClassCache = new ConcurrentHashMap<Long, ContentClass>();
	/**
	 * Resolves the localized messages that end up in the exceptions thrown to callers, while the
	 * English constants below go only to the log.
	 */
	private static LocalizedMessageUtil messageUtil =  new LocalizedMessageUtil("content");
	
	private static final String ERROR_MSG_GET_CONTENT_CLASS_LIST = "Unable to get a list of content classes";
	private static final String ERROR_MSG_GET_CONTENT_CLASS = "Unable to get a content class with id = ";
	/**
	 * Filled in with MessageFormat, which formats the two ids under the default locale, so 12345
	 * may be logged as "12,345".
	 */
	private static final String ERROR_MSG_GET_CONTENT_CLASS_PARTNER = "Unable to get content class partner with contentClassId = {0} and partnerId = {1} ";
	private static final String ERROR_MSG_DETERMINE_CATEGORY ="Failed to determine if the title is a category package";	

	@Transactional
	public Date getContentClassLastUpdateDate() throws ContentClassPersistenceException {
		// On an empty table max() yields a single null row, so this returns null rather than
		// throwing.
		final String queryStr = "select max(updatedate) as updatedate from PMM_CONTENT_CLASS";
		final Session session = HibernateContext.getContext().getCurrentSession();
		final SQLQuery query = session.createSQLQuery(queryStr);
		// Declaring the scalar as a timestamp makes the value a java.util.Date subtype, which
		// parse accepts for Date.class; any other type would make parse return null.
		query.addScalar("updatedate", new TimestampType());
		return parse(query.uniqueResult(), Date.class);		
	}
	
	@Transactional
	public Map<String, Map<String, String>> getFieldsWithOptions() throws ContentClassPersistenceException {
		// The options are read through session.doWork, which hands GetOptionsWork the session's
		// JDBC connection; its result is read only after doWork returns.
		try {
			final Session session = HibernateContext.getContext().getCurrentSession();
			final GetOptionsWork work = new GetOptionsWork();
			session.doWork(work);
			
			return work.getFieldsWithOptions();
		} catch (Exception ex) {
			// Any failure, including one inside the work, is reported with the same message key as
			// a failed content class list.
			final String msg = getI18nString("errorUnableGetListOfContentClass");
			throw new ContentClassPersistenceException(msg, ex);
		}
	}
	
	
	@Override
	public List<ContentClass> getAllContentClassesWithoutMetadata() {
		// Answered from the cache alone with no database access, so until start() has loaded
		// classes the list is empty or holds only classes that by-id reads have loaded.
		final List<ContentClass> contentClasses = new ArrayList<ContentClass>();
		
		contentClassCache.values().forEach(cc -> {
			contentClasses.add(cc.createCopyWithoutMetadata());
		});
		
		return contentClasses;
	}

	@Override
	@Transactional
	public List<ContentClassPartner> getAllContentClassPartnersWithoutMetadata() throws ContentClassPersistenceException {
		List<?> results = null;
		
		// Only the two key columns are read, so the returned partner records carry no metadata,
		// names or provider id.
		final String sql = "select content_class_id, partner_id from pmm_content_class_partner";
		
		try {
			final Session session = HibernateContext.getContext().getCurrentSession();
			final SQLQuery query = session.createSQLQuery(sql);
			// Typing both columns as LONG is what lets parse(..., Long.class) below succeed;
			// without it the driver's numeric type would make parse return null and the ids would
			// be lost.
			query.addScalar("content_class_id", StandardBasicTypes.LONG);
			query.addScalar("partner_id", StandardBasicTypes.LONG);
			
			results = query.list();
		} catch (HibernateException e) {
			logger.error("Unable to get a list of content class partners", e);			
			final String msg = getI18nString("errorUnableGetListOfContentClassPartners");
			throw new ContentClassPersistenceException(msg, e);			
		}
		
		if (null == results || results.isEmpty() ) {
		    return new ArrayList<ContentClassPartner>();
		}
		
		final List<ContentClassPartner> partnerList = new ArrayList<ContentClassPartner>();
		results.forEach(result -> {
			final Object[] data = parse(result, Object[].class);
			// Rows that are not arrays of at least two values are skipped rather than failing the
			// whole list.
			if (null == data || data.length < 2) return;
			
			final ContentClassPartner ccp = new ContentClassPartner(parse(data[0], Long.class), parse(data[1], Long.class));
			partnerList.add(ccp);
		});
		
		return partnerList;
	}
	

	@Override
	@Transactional
	public List<ContentClass> getPartnerContentClassesWithoutMetadata(long partnerId) throws ContentClassPersistenceException {
		// An HQL join on the mapped entities returning six fields per row, in the order
		// buildContentClass(Object[]) reads them; the partner id is bound as positional parameter
		// 1.
		final String sql = "select c.id, c.typeId, c.name, c.description, c.specialUsageId, c.isDefault "
				+ "from ContentClassEntity c, ContentClassPartnerEntity p "
				+ " where c.id = p.contentClassId and p.partnerId = ?1";
		
		List<?> list;
		
		try {
			final Session session = HibernateContext.getContext().getCurrentSession();
			list = session.createQuery(sql).setParameter(1, partnerId).list();
		} catch (Exception ex) {
			logger.error(ERROR_MSG_GET_CONTENT_CLASS_LIST, ex);			
			final String msg = getI18nString("errorUnableGetListOfContentClass");
			throw new ContentClassPersistenceException(msg, ex);
		}
	
		return createContentClassList(list);
	}

	/**
	 * Only the array length is checked here; null type or special usage ids are rejected later in
	 * buildContentClass.
	 */
	private boolean isContentClassDataVaild(Object[] data) {
		if (null == data || data.length < 6) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Maps the six-field row from getPartnerContentClassesWithoutMetadata by position: 0 id, 1
	 * type id, 2 name, 3 description, 4 special usage id, 5 default flag. A null type id or
	 * special usage id returns null so the caller drops that row, and a value of the wrong Java
	 * type becomes null through parse.
	 */
	private ContentClass buildContentClass(Object[] data) {
		final ContentClass cc = new ContentClass();		
		cc.setId(parse(data[0], Long.class));
		final Integer typeId = parse(data[1], Integer.class);			
		if (null == typeId) return null;				
					
		cc.setType(ContentClass.getTypeById(typeId));
		cc.setName(parse(data[2], String.class));
		cc.setDescription(parse(data[3], String.class));
		
		final Integer specialUsageId = parse(data[4], Integer.class);			
		if (null == specialUsageId) return null;		
		
		cc.setSpecialUsage(ContentClassHibernateFactory.getSpecialUsage(specialUsageId));
		cc.setDefault(parse(data[5], Boolean.class));			
		
		return cc;
	}
	
	/**
	 * Rows that fail the length check or cannot be built are dropped without a log entry, so the
	 * result may be shorter than the query result.
	 */
	private List<ContentClass> createContentClassList(List<?> 	tmpList) {
		if (tmpList == null || tmpList.isEmpty()) {
			return new ArrayList<ContentClass>();
		}
		
		final List<ContentClass> list = new ArrayList<ContentClass>();
		
		tmpList.forEach(e -> {
			final Object[] data = parse(e, Object[].class);
			if (!isContentClassDataVaild(data)) return;
			
			final ContentClass cc = buildContentClass(data);
			if (null == cc) return;					
					
			list.add(cc);
		});	                             
		
		return list;
	}
	

	@Override
	@Transactional
	public ContentClassType getContentClassType(int typeId) throws ContentClassPersistenceException {
		// Looks up the type entity by its int key; a missing row gives null rather than an
		// exception.
		ContentClassTypeEntity entity = HibernateContext.getContext().getCurrentSession().get(ContentClassTypeEntity.class, typeId);
		return entity == null ? null
				: new ContentClassType(entity.getId().longValue(), entity.getName(), entity.isTitleGroup());
	}

	@Override
	public ContentClass.Type getContentClassTypeById(long id) throws ContentClassPersistenceException {
		// Goes through the cache-backed getContentClassById, so an unknown id surfaces as that
		// method's exception.
		final ContentClass cc = getContentClassById(id);
		
		if (null == cc) {
			return null;
		}
		
		return cc.getType();
	}
	
	@Override
	@Transactional
	public ContentClass getContentClassById(long id) throws ContentClassPersistenceException {
		// A cache hit returns without touching the session, so a class changed in the database by
		// other means is served stale until updateContentClassCache or a save or delete replaces
		// the entry.
		ContentClass cc = contentClassCache.get(id);
		if (null != cc) {
			return cc.createCopy();
		}
		
		try {
			final Session session = HibernateContext.getContext().getCurrentSession();
			final ContentClassEntity cch = session.get(ContentClassEntity.class, id);
	
			// This exception is thrown inside the try, so the catch below wraps it again under the
			// errorUnableGetContentClass key, keeping it as the cause.
			if (cch == null) {
				throw new ContentClassPersistenceException(getI18nString("errorContentClassNotExist", id));
			}
			
			cc = buildContentClass(cch);
			
			// Only a successfully built class is stored; a failed load leaves the cache as it was.
			contentClassCache.put(id, cc);
			return cc.createCopy();
		} catch (Exception ex) {
			String msg = new StringBuilder(ERROR_MSG_GET_CONTENT_CLASS).append(id).toString();
			logger.error(msg, ex);
			msg = getI18nString("errorUnableGetContentClass", id);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}
	
	/**
	 * Evicts the entity before converting it, so the session no longer tracks it and later changes
	 * to it are not flushed back to the database.
	 */
	private ContentClass buildContentClass(ContentClassEntity contentClassEntity) throws ContentClassPersistenceException {
		try {
			HibernateContext.getContext().getCurrentSession().evict(contentClassEntity);
			
			return ContentClassHibernateFactory.createContentClass(contentClassEntity);
		} catch (HibernateException | ContentClassPersistenceException e) {
			final String msg = "Exception occurs when parsing ContentClassEntity to ContentClass.";
			logger.error(msg, e);
			
			throw e;
		}
	}
	
	@Transactional
	private List<ContentClass> loadAllContentClassesFromDatabase() throws ContentClassPersistenceException {
		List<?> result = null;
		
		try {
			result = HibernateContext.getContext().getCurrentSession().createCriteria(ContentClassEntity.class).list();
		} catch (HibernateException e) {
			logger.error(ERROR_MSG_GET_CONTENT_CLASS_LIST, e);			
			final String msg = getI18nString("errorUnableGetListOfContentClass");
			throw new ContentClassPersistenceException(msg);			
		}
		
		if (null == result || result.isEmpty()) {
			return new ArrayList<ContentClass>();
		}
		
		final List<ContentClass> list = new ArrayList<ContentClass>();
		
		for (Object e : result) {
			// Elements that are not ContentClassEntity instances are skipped; a build failure, by
			// contrast, is thrown and aborts the whole load.
			final ContentClassEntity contentClassEntity = parse(e, ContentClassEntity.class);
			if (null == contentClassEntity) continue;
			
			final ContentClass cc = buildContentClass(contentClassEntity);
			if (null == cc) continue;
			
			list.add(cc);
		}
		              
		return list;
	}

	/**
	 * Returns the raw stored XML without the conversion done by getContentClassById, and never
	 * reads or fills the cache. The entity is evicted first so the session stops tracking it.
	 */
	public String getContentClassMetadataXml(long id) throws ContentClassPersistenceException {		
		try {
			final Session session = HibernateContext.getContext().getCurrentSession();
			final ContentClassEntity cch = session.get(ContentClassEntity.class, id);
	
			if (cch == null) {
				final String msg = getI18nString("errorContentClassNotExist", id);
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

	@Override
	@Transactional
	public void saveContentClass(ContentClass contentClass) throws ContentClassPersistenceException {
		if (contentClass == null) {
			return;
		}

		try {
			final ContentClassEntity cch = ContentClassHibernateFactory.createContentClassHibernate(contentClass, contentClassCache);
			final Session session = HibernateContext.getContext().getCurrentSession();
			session.saveOrUpdate(cch);
			
			contentClass.setId(cch.id);
		} catch (Exception ex) {
			String msg = "Unable to save a content classes with id = " + contentClass.getId();
			logger.error(msg, ex);
			msg = getI18nString("errorUnableSaveContentClassWithId", contentClass.getId());
			throw new ContentClassPersistenceException(msg, ex);
		}
		
		// The cache update and topic message are deferred to a commit callback; a failed save
		// throws above and never registers it, so the cache is left untouched.
		TransactionalRegister.getInstance().registerCommitCallback(t -> {
			syncAfterSave(contentClass);			
		});
	}
	
	@Transactional
	public void deleteContentClassById(long id) throws ContentClassPersistenceException {
		doDeleteContentClassById(id);
					
		TransactionalRegister.getInstance().registerCommitCallback(t -> {
			syncAfterDelete(id);			
		});		
	}
	
	@Override
	public String getServiceName() {
		return "ContentClassService";
	}

	@Override
	public void start() {
		try {
			final List<ContentClass> list = loadAllContentClassesFromDatabase();
			list.forEach(cc -> {
				contentClassCache.put(cc.getId(), cc);
			});
		} catch (ContentClassPersistenceException e) {
			logger.error(ERROR_MSG_GET_CONTENT_CLASS_LIST, e);
		}
		
	}

	@Override
	public void stop() {
		// nothing to do.		
	}

	@Transactional
	public ContentClassPartner getContentClassPartner(long contentClassId, long partnerId, boolean enforceCCPartnerAssociation) throws ContentClassPersistenceException {
		try {
			final Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassPartnerEntity entity = new ContentClassPartnerEntity(contentClassId, partnerId);
			entity = session.get(ContentClassPartnerEntity.class, entity);
	
			ContentClassPartner ccp = null;
			if (entity == null) {
				if (enforceCCPartnerAssociation) {
					String msg = getI18nString("errorContentClassAndPartnerNotAssociated", contentClassId, partnerId);					
					throw new ContentClassPersistenceException(msg);
				}
				
				ccp = new ContentClassPartner(contentClassId, partnerId);
			} else {
			    ccp = ContentClassHibernateFactory.createContentClassPartner(entity);
			}
			
			String sql = "select cc.name as className,  p.name as partnerName, p.providerid from pmm_content_class cc, pmm_partner p "
					+ "where cc.id = ?1 and p.id_ = ?2"; 
			
			final NativeQuery query = session.createSQLQuery(sql);
			query.setParameter(1, contentClassId);
			query.setParameter(2, partnerId);
		
			// The query yields no row when either id does not exist, which is reported as an
			// invalid class or partner.
			Object[] result = (Object[]) query.uniqueResult();
			if (result == null) {
			    String msg = getI18nString("errorInvalidContentClassOrPartner", contentClassId, partnerId);					
                throw new ContentClassPersistenceException(msg);
			}
			
			ccp.setContentClassName((String) result[0]);
			ccp.setPartnerName((String) result[1]);
			ccp.setProviderId((String) result[2]);
    		
			return ccp;
		} catch(ContentClassPersistenceException ex) {
		    throw ex;
		} catch (Exception ex) {
			String msg = MessageFormat.format(ERROR_MSG_GET_CONTENT_CLASS_PARTNER, contentClassId, partnerId);
					
			logger.error(msg, ex);
			msg = getI18nString("errorInvalidContentClassOrPartner", contentClassId, partnerId);
			
			throw new ContentClassPersistenceException(msg, ex);
		}		
	}	
	
	@Override
	@Transactional
	public ContentClassPartner getContentClassPartnerMetadata(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		try {
			final Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassPartnerEntity entity = new ContentClassPartnerEntity(contentClassId, partnerId);
			entity = session.get(ContentClassPartnerEntity.class, entity);
	
			if (entity == null) {
				return null;
			}
			
			session.evict(entity);
			
			return ContentClassHibernateFactory.createContentClassPartner(entity);
		} catch (Exception ex) {
			String msg = MessageFormat.format(ERROR_MSG_GET_CONTENT_CLASS_PARTNER, contentClassId, partnerId);
					
			logger.error(msg, ex);
			msg = getI18nString("errorUnableGetCcPartnerWithCcIdAndPartnerId", contentClassId, partnerId);
			logger.error(msg, ex);
			
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	@Override
	@Transactional
	public void saveContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
		if (ccp == null) {
			return;
		}
		
		try {
			final Session session = HibernateContext.getContext().getCurrentSession();
			
			// The factory turns the partner record into its entity; saveOrUpdate inserts a new
			// pair or updates the stored data for an existing one.
			ContentClassPartnerEntity entity = ContentClassHibernateFactory.createContentClassPartnerEntity(ccp);
			
			session.saveOrUpdate(entity);
		} catch (Exception ex) {
			String msg = "Unable to save a content class partner with contentClassId = " + ccp.getContentClassId() + 
					"and partnerId = " + ccp.getPartnerId();

			logger.error(msg, ex);
			msg = getI18nString("errorUnableSaveContentClassPartnerWithPartnerId", ccp.getContentClassId(), ccp.getPartnerId());
			
			throw new ContentClassPersistenceException(msg, ex);
		}
	}
	
	@Override
	@Transactional	
	public void deleteContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
		if (ccp == null) {
			return;
		}
		
		boolean titlesFound = false;
		
		try {
			final String sql = "select id_ from pmm_title where content_class_id = ?1 and partner_id = ?2 and titlestatusid <> 5";
			final Session session = HibernateContext.getContext().getCurrentSession();
			final NativeQuery query = session.createSQLQuery(sql);
			query.setParameter(1, ccp.getContentClassId());
			query.setParameter(2, ccp.getPartnerId());
			query.addScalar("id_", StandardBasicTypes.LONG);
			// Capping the result at one row keeps uniqueResult from failing when several titles
			// match; only whether a row exists matters.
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
		
		// Thrown outside the try so this specific exception reaches the caller rather than being
		// wrapped as a failed check.
		if (titlesFound) {
			final String msg = getI18nString("errorTitlesInSystemCreatedWithCc", ccp.getContentClassId(), ccp.getPartnerId());
			throw new TitlesAssociatedException(msg);
		}
		
		try {
			final Session session = HibernateContext.getContext().getCurrentSession();
			// Deletion uses a new entity built only from the two key values, so the stored record
			// does not have to be loaded first.
			ContentClassPartnerEntity entity = new ContentClassPartnerEntity(ccp.getContentClassId(), ccp.getPartnerId());
			
			session.delete(entity);
		} catch (Exception ex) {
			String msg = "Unable to delete a content class partner with contentClassId = " + ccp.getContentClassId() + 
					"and partnerId = " + ccp.getPartnerId();

			logger.error(msg, ex);			
			msg = getI18nString("errorUnableDeleteCcPartnerWithCcAndPartnerId", ccp.getContentClassId(), ccp.getPartnerId());
			
			throw new ContentClassPersistenceException(msg, ex);
		}
	}	

	
	/**
	 * Looks the key up in the message bundle and fills the placeholders with args in order.
	 */
	private String getI18nString(String key, Object... args) {
		return messageUtil.getMessageValue(key, args);
	}
	
	/**
	 * True when the user belongs to at least one active partner whose partnertype is 0. Errors are
	 * not caught here; they propagate to getContentClassPartnerMap, which wraps them.
	 */
	private boolean isSelfPartner(String userName) throws HibernateException {
            
        final String sql="select count(*) as cnt from pmm_partner p, pmm_partner_users u where p.id_ = u.partner_id "
                + "and p.isactive = 1 and p.partnertype = 0 and u.username = ?1";
        
        final Session session = HibernateContext.getContext().getCurrentSession();
        final NativeQuery query = session.createSQLQuery(sql);
        query.setParameter(1, userName);
        query.addScalar("cnt", StandardBasicTypes.INTEGER);
        
        final int count = (Integer) (query.uniqueResult());

        return count > 0;
    }
    
    @Transactional
    public Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
        return getContentClassPartnerMap(userName, false);
    }
    
    @Transactional
    public Map<Long, ContentClassPartnerList> getCategoryContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
        return getContentClassPartnerMap(userName, true);
    }
    
    /**
     * Groups rows by partner id, one list per partner. Example: rows (7,"A",1,"X",0) and
     * (7,"A",3,"Y",2) give a single list for partner 7, named "A", holding classes 1 and 3. The
     * name is taken from the partner's first row, and rows shorter than five values are skipped.
     */
    private Map<Long, ContentClassPartnerList> parseContentClassPartnerList(List<?> list) {
    	if (null == list || list.isEmpty()) return new HashMap<Long, ContentClassPartnerList>();
    	
    	final Map<Long, ContentClassPartnerList> map = new HashMap<Long, ContentClassPartnerList>();
    	
    	list.forEach(e -> {
    		final Object[] data = parse(e, Object[].class);
    		if (null == data || data.length < 5) return;
    		
    		final Long partnerId = parse(data[0], Long.class);
    		final String partnerName = parse(data[1], String.class);
    		final Long ccId = parse(data[2], Long.class);
    		final String ccName = parse(data[3], String.class);
    		final Integer ccType = parse(data[4], Integer.class);
    		
    		ContentClassPartnerList ccpList = map.get(partnerId);
    		if (ccpList == null) {
    			ccpList = new ContentClassPartnerList(partnerId);
    			ccpList.setPartnerName(partnerName);
    			
    			map.put(partnerId, ccpList);
    		}
    		
    		ccpList.addContentClass(ccId, ccName, ccType);
    	});
    	
    	return map;
    }
    
    @Transactional
    private Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName, boolean categoryContentClassOnly) throws ContentClassPersistenceException {
        final List<?> results;
  			
        try {
            NativeQuery query;                        
            final Session session = HibernateContext.getContext().getCurrentSession();
            if (isSelfPartner(userName)) {
            	final StringBuilder sql= new StringBuilder(" select p.id_ as pid, p.name as pname, c.id as cid, c.name as cname, c.content_class_type_id as ctype " 
                        + " from pmm_partner p, pmm_content_class c, pmm_content_class_partner cp " 
                        + " where p.id_ = cp.partner_id and c.id = cp.content_class_id and p.isactive = 1 and p.partnertype in (0,2) ");
                if (categoryContentClassOnly) {
                	sql.append(" and c.content_class_type_id = 2 ");
                }
                query = session.createSQLQuery(sql.toString());
            } else {
                final StringBuilder sql= new StringBuilder(" select p.id_ as pid, p.name as pname, c.id as cid, c.name as cname, c.content_class_type_id as ctype " 
                        + " from pmm_partner p, pmm_content_class c, pmm_content_class_partner cp, pmm_partner_users u " 
                        + " where p.id_ = cp.partner_id and c.id = cp.content_class_id " 
                        + "and p.id_ = u.partner_id " 
                        + " and p.isactive = 1 and p.partnertype in (0,2) and u.username = ?1 ");
                if (categoryContentClassOnly) {
                	sql.append(" and c.content_class_type_id = 2 ");
                }
                query = session.createSQLQuery(sql.toString());
                query.setParameter(1, userName);
            }
            
            // All five columns are typed explicitly so parse in parseContentClassPartnerList finds
            // Long, String and Integer values; an untyped column would be read as null there.
            query.addScalar("pid", StandardBasicTypes.LONG);
            query.addScalar("pname", StandardBasicTypes.STRING);
            query.addScalar("cid", StandardBasicTypes.LONG);
            query.addScalar("cname", StandardBasicTypes.STRING);
            query.addScalar("ctype", StandardBasicTypes.INTEGER);
            
            results = query.list();            
        } catch (Exception ex) {
            final String msg = "Unable to get content class partner map";
            logger.error(msg, ex);            
            final String i18nMsg = getI18nString("errorUnableGetCcPartnerMap");
            
            throw new ContentClassPersistenceException(i18nMsg, ex);
        }
            
    	return parseContentClassPartnerList(results);
    }
    
    @Override
    public Long getContentClassIdByName(String name) {
    	if (null == name) return null;
    	
    	for (ContentClass cc : contentClassCache.values()) {
			if (name.equals(cc.getName())) {
				return cc.getId();
			}
		}
    	
    	return null;
    }
    
    @Override
    public Long getDefaultContentClassId() {
    	for (ContentClass cc : contentClassCache.values()) {
			if (cc.isDefault()) {
				return cc.getId();
			}
		}
    	
    	return null;
    }
    
    @Override
    public Long getCategoryContentClassId() {
    	for (ContentClass cc : contentClassCache.values()) {
			if (ContentClass.Type.Category.equals(cc.getType())) {
				return cc.getId();
			}
		}
    	
    	return null;
    }
    
    @Override
    public Long getOfferContentClassId() {
    	for (ContentClass cc : contentClassCache.values()) {
			if (ContentClass.Type.Offer.equals(cc.getType())) {
				return cc.getId();
			}
		}
    	
    	return null;
    }
    
    @Override 
    public Long getSeriesContentClassId() {
    	for (ContentClass cc : contentClassCache.values()) {
			if (ContentClass.Type.Series.equals(cc.getType())) {
				return cc.getId();
			}
		}
    	
    	return null;    	
    }
    
    @Transactional
    public ContentClassPartner getMergedContentClassPartnerMetadataForIngest(long contentClassId, long partnerId) throws ContentClassPersistenceException {
    	final ContentClass cc = getContentClassById(contentClassId);
    	if (cc == null) {
    		throw new ContentClassPersistenceException(getI18nString("errorContentClassNotExist", contentClassId));
    	}
    	
    	final ContentClassPartner ccp = getContentClassPartner(contentClassId, partnerId, true);
    	if (ccp == null) {
    		throw new ContentClassPersistenceException(getI18nString("errorUnableGetCcPartnerWithCcIdAndPartnerId", contentClassId, partnerId));
    	}
    	
    	ccp.setContentClassType(cc.getType());
    	
    	final ContentClassIngestMerger merger =  new ContentClassIngestMerger();
    	final ContentClassMetadata mergedMetadata = merger.mergeMetadata(cc, ccp);
    	ccp.setMetadata(mergedMetadata);
    	
        return ccp;
    }
    
    @Transactional
    public ContentClassPartner getMergedContentClassPartnerMetadataForView(long contentClassId, long partnerId) throws ContentClassPersistenceException {
    	final ContentClass cc = getContentClassById(contentClassId);
    	if (cc == null) {
    		throw new ContentClassPersistenceException(getI18nString("errorContentClassNotExist", contentClassId));
    	}
    	
    	final ContentClassPartner ccp = getContentClassPartner(contentClassId, partnerId, false);
    	if (ccp == null) {
    		throw new ContentClassPersistenceException(getI18nString("errorUnableGetCcPartnerWithCcIdAndPartnerId", contentClassId, partnerId));
    	}
    	
    	ccp.setContentClassType(cc.getType());
    	
    	final ContentClassUIMerger merger = new ContentClassUIMerger();
    	final ContentClassMetadata mergedMetadata = merger.mergeMetadata(cc, ccp);
    	ccp.setMetadata(mergedMetadata);
    	
        return ccp;
    }
    
    @Transactional
    public void deleteContentClassesById(Collection<Long> ids) throws ContentClassPersistenceException {
    	if (ids == null || ids.isEmpty()) return;
    	
    	final Set<Long> set = new HashSet<Long>();
    	for (Long id : ids) {
    		if (null == id) continue;
    		
    		doDeleteContentClassById(id.longValue());
    		
    		set.add(id);
    	}
    	
    	TransactionalRegister.getInstance().registerCommitCallback(t -> {
    		set.forEach(id -> syncAfterDelete(id.longValue()));
		});
    }

    @Override
    @Transactional
	public void applyContentClassMetadataForIngest(Title title) throws ContentClassPersistenceException {
    	if (title == null) return;
    	
    	Long contentClassId = title.getContentClassId();
    	if (contentClassId == null || contentClassId.longValue() == 0) {
    		String msg = getI18nString("errorCcIdIsNull");
    		throw new ContentClassPersistenceException(msg);
    	}
    	
    	// getAsset() is dereferenced directly, so the title must carry an asset.
    	final String path = title.getAsset().getPath();
    	if (path != null && "Series".equalsIgnoreCase(path)) {
    		ContentClass cc = getContentClassById(contentClassId.longValue());
    		if (cc != null && cc.getType() != ContentClass.Type.Series) {
    			String msg = getI18nString("errorCanNotCreateSeriesTitleWithNonSeriesCc");
        		throw new ContentClassPersistenceException(msg);
    		}
    	}
    	
    	final Long partnerId = title.getPartnerId();
    	if (partnerId == null || partnerId.longValue() == 0) {
    		String msg = getI18nString("errorPartnerIdIsNull");
    		throw new ContentClassPersistenceException(msg);
    	}
    	
    	final ContentClassPartner ccp = getMergedContentClassPartnerMetadataForIngest(contentClassId.longValue(), partnerId.longValue());
    	final ContentClassTitleBuilder builder = new ContentClassTitleBuilder();
    	builder.applyMetadata(title, ccp);
	}

    @Transactional
    public void applyContentClassMetadataForView(Title title) throws ContentClassPersistenceException {
    	if (title == null) return;
    	
    	Long contentClassId = title.getContentClassId();
    	if (contentClassId == null || contentClassId.longValue() == 0) {
    		String msg = getI18nString("errorCcIdIsNull");
    		throw new ContentClassPersistenceException(msg);
    	}
    	
    	Long partnerId = title.getPartnerId();
    	if (partnerId == null || partnerId.longValue() == 0) {
    		String msg = getI18nString("errorPartnerIdIsNull");
    		throw new ContentClassPersistenceException(msg);
    	}
    	
    	final ContentClassPartner ccp = getMergedContentClassPartnerMetadataForView(contentClassId.longValue(), partnerId.longValue());
    	final ContentClassTitleBuilder builder = new ContentClassTitleBuilder(true);
    	builder.applyMetadata(title, ccp);
	}
    
    /**
     * Reads only the cache, so a class not yet loaded by start() or a by-id read is reported as
     * absent.
     */
    public boolean contentClassNameExists(String name) throws ContentClassPersistenceException {
    	if (null == name) return false;    	
    	
    	for (ContentClass cc : contentClassCache.values()) {
			if (name.equals(cc.getName())) {
				return true;
			}
		}
    	
    	return false;
    }
    
    @Transactional
    public boolean contentClassAssociatedWithTitle(long contentClassId) throws ContentClassPersistenceException {
        final String sql = "select count(*) as cnt from pmm_title where content_class_id = ?1";
            
        try {            
            final Session session = HibernateContext.getContext().getCurrentSession();
            final NativeQuery query = session.createSQLQuery(sql);
            query.setParameter(1, contentClassId);
            query.addScalar("cnt", StandardBasicTypes.INTEGER);

            final Integer count = (Integer) query.uniqueResult();
            return count > 0;
        } catch (Exception ex) {
            logger.error("Unable to check if a content class is associated with titles", ex);
            throw new ContentClassPersistenceException(ex);
        }
    }
    
    @Transactional
    public boolean contentClassPartnerExists(long contentClassId, long partnerId) throws ContentClassPersistenceException {
        final String sql = "select count(*) as cnt from pmm_content_class_partner where content_class_id = ?1 and partner_id = ?2";
            
        try {            
            final Session session = HibernateContext.getContext().getCurrentSession();
            final NativeQuery query = session.createSQLQuery(sql);
            query.setParameter(1, contentClassId);
            query.setParameter(2, partnerId);
            query.addScalar("cnt", StandardBasicTypes.INTEGER);

            // The count column is typed INTEGER above, which is what lets parse return it as an
            // Integer.
            final Integer count = parse(query.uniqueResult(), Integer.class);
            return count.intValue() > 0;
        } catch (Exception ex) {
            logger.error("Unable to check if a content class partner exists", ex);
            throw new ContentClassPersistenceException(ex);
        }
    }
    
    @Transactional
    public List<ContentClassPartner> getContentClassPartnersByContentClassId(long contentClassId, boolean isFetchMetadata, boolean isValidate) throws ContentClassPersistenceException {
    	StringBuilder sql = null;
    	
    	if (isFetchMetadata) {
    		sql = new StringBuilder(" select cc.name as cname, p.id_ as pid, p.name as pname, p.providerid, ccp.data " 
    				+ " from pmm_content_class_partner ccp, pmm_partner p, pmm_content_class cc " 
					+ " where ccp.content_class_id = cc.id and ccp.partner_id = p.id_ and ccp.content_class_id = ?1 ");
    	} else {
    		sql = new StringBuilder(" select cc.name as cname, p.id_ as pid, p.name as pname, p.providerid " 
        			+ " from pmm_content_class_partner ccp, pmm_partner p, pmm_content_class cc " 
        			+ " where ccp.content_class_id = cc.id and ccp.partner_id = p.id_ and ccp.content_class_id = ?1 ");
    		if (isValidate) {
    			sql.append(" and ccp.data is not null ");
    		}
    	}
    	
    	List<?> results = null;
        
        try {
            final Session session = HibernateContext.getContext().getCurrentSession();
            
            final NativeQuery query = session.createSQLQuery(sql.toString());
            query.setParameter(1, contentClassId);
            
            results = query.list();
        } catch (HibernateException e) {
        	String msg = "Unable to get content class partners with contentClassId = " + contentClassId;
            logger.error(msg, e);
            
            msg = getI18nString("errorUnableGetCcPartnerWithCcId", contentClassId);
            throw new ContentClassPersistenceException(msg, e);
        }
        
        if (results == null || results.isEmpty()) {
            return new ArrayList<ContentClassPartner>();
        }
        
        final List<ContentClassPartner> partners = new ArrayList<ContentClassPartner>();
        
        results.forEach(result -> {
			final Object[] fields = parse(result, Object[].class);
			// the query without metadata selects only four columns
			if (null == fields || fields.length < (isFetchMetadata ? 5 : 4)) return;
				
			final ContentClassPartner ccp = new ContentClassPartner();
			ccp.setContentClassId(contentClassId);
			ccp.setContentClassName(parse(fields[0], String.class));
			// The query declares no scalar types, so the partner id is read as BigDecimal; if the
			// driver returns another type, parse gives null and the record keeps no partner id.
			BigDecimal bd = parse(fields[1], BigDecimal.class);
			if (bd != null) {
				ccp.setPartnerId(bd.longValue());
			}
			ccp.setPartnerName(parse(fields[2], String.class));
			ccp.setProviderId(parse(fields[3], String.class));
			
			if (isFetchMetadata) {
				final String xml = parse(fields[4], String.class);
				ccp.setMetadata(fetchMetadata(xml));
			}
			
			partners.add(ccp);
		});

        return partners;
    }
    
    /**
     * Null XML yields null metadata; an unmarshalling failure is logged and also yields null, so
     * one bad record does not fail the whole list.
     */
    private ContentClassMetadata fetchMetadata(String xml) {
       	if (null == xml) return null;		
		
		ContentClassMetadata metadata = null;		
		try {			
			metadata = new ContentClassJaxbService().unmarshalContentClassMetadata(xml);
		} catch  (ContentClassPersistenceException e) {
			logger.error("Exception occurs when fetching metadata in ContentClassServiceHibernate#getContentClassPartnersByContentClassId", e);
		}
		
		return metadata;
    }
    
    /**
     * Each call creates a new ContentClassJaxbService and passes false as its flag; the other
     * marshal and unmarshal helpers follow the same pattern.
     */
    public String marshalContentClass(ContentClass cc) throws ContentClassPersistenceException {
    	final ContentClassJaxbService service = new ContentClassJaxbService();
    	return service.marshalContentClass(cc, false);
    }
    
    public ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException {
    	final ContentClassJaxbService service = new ContentClassJaxbService();
    	return service.unmarshalContentClass(xml);
    }
    
    public String marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> partners) throws ContentClassPersistenceException {
    	final ContentClassJaxbService service = new ContentClassJaxbService();
    	return service.marshalContentClassWithPartners(cc, partners, false);
    }
    
    public ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> partners) throws ContentClassPersistenceException {
    	final ContentClassJaxbService service = new ContentClassJaxbService();
    	return service.unmarshalContentClassWithPartners(xml, partners);
    }
    
    @Transactional
    public Long getPartnerIdByName(String name) throws ContentClassPersistenceException {
    	try {
    		final Session session = HibernateContext.getContext().getCurrentSession();
        	final String sql = "select id_ as id from pmm_partner where name = ?1 and isactive = 1";
        	
            final NativeQuery query = session.createSQLQuery(sql);
            query.addScalar("id", StandardBasicTypes.LONG);
            query.setParameter(1, name);            
            
            return (Long) query.uniqueResult();
        } catch (Exception ex) {
            String msg = "Unable to get partner id by name " + name;
            logger.error(msg, ex);
            
            msg = getI18nString("errorUnableGetPartnerIdByName", name);
            throw new ContentClassPersistenceException(msg, ex);
        }
    }
    	
    @Transactional
    public boolean isCategoryPackage(long titleId) throws ContentClassPersistenceException {        
        try {
        	final Session session = HibernateContext.getContext().getCurrentSession();
        	final String sql = "SELECT content_class_id FROM pmm_title WHERE id_ = " + titleId; 
        	final SQLQuery query = session.createSQLQuery(sql);
        	
        	final Object result = query.uniqueResult();
        	if (result == null) {
        	    final String msg = getI18nString("errorNoRecordFoundForTitleId", titleId);
        	    throw new ContentClassPersistenceException(msg);
        	}
        	
        	Long titleContentClassId = ((BigDecimal) result).longValue();
        	// Taken from the cache. If no Category class is cached, the title is no category package.
        	Long categoryContentClassId = getCategoryContentClassId();
            
	    return (categoryContentClassId != null && titleContentClassId.longValue() == categoryContentClassId.longValue());
        } catch (ContentClassPersistenceException ccpe) {
            logger.error(ERROR_MSG_DETERMINE_CATEGORY, ccpe);
            throw ccpe;
        } catch (Exception ex) {
            logger.error(ERROR_MSG_DETERMINE_CATEGORY, ex);
            final String msg = getI18nString("errorFailedToDetermineTitleIsCategoryPackage");            
            throw new ContentClassPersistenceException(msg, ex);
        }
    }
    
    
    @SuppressWarnings("unchecked")
    private void publishNoficiationToHazelcast(long id, boolean isDelete) {
    	if (0 == id) return;
    	
		DistributedTopic<DistributedTitleMessage> topic = (DistributedTopic<DistributedTitleMessage>) ServiceRegistry.getDefault().lookup("TITLE_TOPIC");
    	DistributedTitleMessage msg = new ContentClassMessage(DistributedTitleMessage.UPDATE_CONTENT_CLASS_CACHE, id, isDelete);
	    topic.publish(msg);
	}
    
    @Override
	public void updateContentClassCache(long contentClassId, boolean isDelete) {
		contentClassCache.remove(Long.valueOf(contentClassId));
		
		if (!isDelete) {
			try {
				getContentClassById(contentClassId);
			} catch (ContentClassPersistenceException e) {
				logger.error("Exception occurs when getting content class by id: " + contentClassId, e);
			}
		}
	}

	@SuppressWarnings("unchecked")
    private <T> T parse(Object obj, Class<T> target) {
		if (null == obj) return null;
		
		if (canParse(obj, target)) {
			return (T) obj;
		}
		
		return null;
	}
	
	private boolean canParse(Object obj, Class<?> target) {
		final boolean[] bools = getCheckResult(obj, target);
		for (boolean flag : bools) {
			if (flag) return true;
		}
		
		return false;
	}
	
	/**
	 * One test per supported target type, each true only when target is exactly that class and obj
	 * is an instance of it; any target not listed makes parse return null.
	 */
	private boolean[] getCheckResult(Object obj, Class<?> target) {
		return new boolean[] {
				target == String.class && obj instanceof String,
				target == Object[].class && obj instanceof Object[],
				target == BigDecimal.class && obj instanceof BigDecimal, 
				target == Long.class && obj instanceof Long, 
				target == Integer.class && obj instanceof Integer,
				target == Boolean.class && obj instanceof Boolean,
				target == Date.class && obj instanceof Date,
				target == ContentClassEntity.class && obj instanceof ContentClassEntity,
		 };
	}
	
    /**
     * Removes the row with native SQL and touches neither the cache nor the topic; callers do that
     * afterwards in commit callbacks.
     */
    private void doDeleteContentClassById(long id) throws ContentClassPersistenceException {
    	try {
			HibernateContext.getContext().getCurrentSession()
				.createSQLQuery("delete from pmm_content_class where id = ?1")
				.setParameter(1, id)
				.executeUpdate();
		} catch (HibernateException ex) {
			String msg = "Unable to delete a content class with id = " + id;
			logger.error(msg, ex);
			
			msg = getI18nString("errorUnableDeleteCc", id);
			throw new ContentClassPersistenceException(msg, ex);
		}    	
    }

	private void syncAfterDelete(long id) {
		// Removal comes before publishing, so this node's cache is already clear when other nodes
		// are told to drop theirs.
		contentClassCache.remove(Long.valueOf(id));
		
		publishNoficiationToHazelcast(id, true);			
	}

	private void syncAfterSave(ContentClass contentClass) {
		// Stores a copy, so later changes to the instance passed to saveContentClass do not reach the cache.
		contentClassCache.put(contentClass.getId(), contentClass.createCopy());
		
		publishNoficiationToHazelcast(contentClass.getId(), false);
	}

	/**
	 * Whether a title of the one content class and a title of the other are associated (a title in
	 * an offer), in either direction.
	 */
	@Override
	@Transactional
	public boolean isTitleAssociatedBetweenContentClasses(long contentClassId, long associatedContentClassId)
			throws ContentClassPersistenceException {
		// Counts associations whose title and offer carry the two classes in either order.
		// Example: a class 3 title inside a class 8 offer makes both (3, 8) and (8, 3) return
		// true.
		final Session session = HibernateContext.getContext().getCurrentSession();
		Long count = session.createQuery("select count(a) from TitleAssociation a, Title t, Title o"
				+ " where a.titleId = t.id and a.offerId = o.id"
				+ " and ((t.contentClassId = :classId and o.contentClassId = :associatedClassId)"
				+ " or (t.contentClassId = :associatedClassId and o.contentClassId = :classId))", Long.class)
				.setParameter("classId", contentClassId)
				.setParameter("associatedClassId", associatedContentClassId)
				.uniqueResult();
		return count != null && count > 0;
	}

	/**
	 * The content class with the given name, or null when there is none.
	 */
	@Override
	@Transactional
	public ContentClass getContentClassByName(String name) throws ContentClassPersistenceException {
		final Session session = HibernateContext.getContext().getCurrentSession();
		// Only the id is read here, the first match if names repeat; the class itself then comes
		// through the cache-backed getContentClassById, unlike getContentClassIdByName, which
		// reads only the cache.
		Long id = session.createQuery("select c.id from ContentClassEntity c where c.name = :name", Long.class)
				.setParameter("name", name)
				.setMaxResults(1)
				.uniqueResult();
		return id == null ? null : getContentClassById(id);
	}
}
