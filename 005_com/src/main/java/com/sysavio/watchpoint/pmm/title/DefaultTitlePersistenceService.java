/*
 * Persists titles in two places: the asset content and its numbered revisions go through an
 * ITTVDataModelHandler, and the Title rows go through the Hibernate session that HibernateContext
 * binds to the current transaction. Saving and rolling back follow the same order. The asset is
 * written or reverted first, and the title's asset status map records the resulting asset version
 * against the title status. Only then is the title passed to saveOrUpdate, so a failed asset step
 * leaves the title row untouched. Reads, flags and history come from named queries and native SQL
 * on pmm_title and mdm_rootassetrevision, and offer links are handed to one shared
 * TitleAssociationDao. Failures are rethrown as TitlePersistenceException with a TPS code and an
 * ordered parameter list.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleAssociation;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.dao.TitleAssociationDao;
import com.sysavio.watchpoint.pmm.util.lock.HazelcastLock;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.hibernate.ObjectNotFoundException;
import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.query.Query;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ITitlePersistenceService implementation
 */
public class DefaultTitlePersistenceService implements ITitlePersistenceService {

    private static final Logger log = LoggerFactory.getLogger(DefaultTitlePersistenceService.class);

    /**
     * Two parameter names that differ only in case: each named query binds the exact spelling used
     * in its definition. This one serves GetAssetState, IsExistingTitle and GetPartnerID, while
     * the lower-case one serves isOriginal and both title-history queries.
     */
    private static final String PARAM_TITLE_ID = "titleID";
    private static final String PARAM_TITLE_ID_LOWER = "titleId";

    /**
     * Every asset save, read and delete in this class goes through this handler, which is supplied
     * once by the constructor.
     */
    private final ITTVDataModelHandler assetDataModelHandler;

    /**
     * Stays null until getSettingsService first needs it, and is then cached for later history
     * page-size reads.
     */
    private ISettingsService settingsService = null;

    /**
     * Static, so every instance of the service shares the same DAO for all title-offer association
     * work.
     */
    private final static  TitleAssociationDao titleaAssociationDao = new TitleAssociationDao();

    public DefaultTitlePersistenceService(ITTVDataModelHandler dataModelHandler) {
        this.assetDataModelHandler = dataModelHandler;
    }

    /**
     * The draft flag passed to saveAsset comes from the title status. The asset it returns
     * replaces the title's own, so the version recorded in the status map belongs to the new
     * revision. A MetadataException leaves the method before the session save, wrapped as TPS-001
     * with the cause message as its only parameter.
     */
    @Override
    @Deprecated
    @Transactional
    public void save(Title t) {
        try {
            boolean draft = TitleStatus.DRAFT.equals(t.getStatus());
            Asset asset = getTTVDataModelHandler().saveAsset(t.getAsset(), draft);
            t.setAsset(asset);
            // record the asset status change
            t.getAssetStatusMap().put(asset.getVersion(), t.getStatus());
        }
        catch (MetadataException e) {
            final String msg = "Failed to save title, error: " + e.getMessage();
            final String errorCode = "TPS-001";
            TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, e);
            error.getParameters().add(e.getLocalizedMessage());
            throw error;
        }
        // Reached only after the asset revision was stored, so the title row never points at an
        // asset version that failed to save.
        Session session = getCurrentSession();
        session.saveOrUpdate(t);
    }

    /**
     * True creates a new asset revision through the deprecated save. False keeps the current
     * revision, rewrites only its draft column, and then saves the title. A status change can
     * therefore be stored without adding a revision.
     */
    @Override
    @Transactional
    public void save(Title t, boolean createAssetRevision) {
        if (createAssetRevision)
        {
            save(t);
        }
        else
        {
            updateRevisionDraft(t);

            //update title in DB
            Session session = getCurrentSession();
            session.saveOrUpdate(t);
        }
    }

    /**
     * Updates only draft value in latest revision of mdm_rootassetrevision table
     * @param t - title to be updated
     */
    private void updateRevisionDraft(Title t) {
        Asset asset = t.getAsset();
        // The update targets only the latest revision, so earlier revisions keep whatever draft
        // value they already had.
        int latestRevisionNum = asset.getLatestRevisionNumber();

        // The subselect turns the asset id and revision number into the row id. For asset 42 at
        // revision 3, only that one row has its draft column set.
        String queryStr = "update mdm_rootassetrevision set draft=:draft where id = (select id from mdm_rootassetrevision r where asset_id=:assetId and revisionnumber=:revisionNumber)";

        Session session = getCurrentSession();
        Query query = session.createSQLQuery(queryStr);
        // A DRAFT status writes 1, and every other status writes 0. getLastNonDraftRevision later
        // reads this value.
        query.setParameter("draft", TitleStatus.DRAFT.equals(t.getStatus()) ? 1 : 0);
        query.setParameter("assetId", asset.getId());
        query.setParameter("revisionNumber", latestRevisionNum);
        query.executeUpdate();

        // No new revision was made, so the asset version is unchanged and this overwrites the
        // status already stored under that version key.
        t.getAssetStatusMap().put(t.getAsset().getVersion(), t.getStatus());
    }

    @Override
    @Transactional
    public void rollback(Title title, String revision) {
        try {
            boolean draft = TitleStatus.DRAFT.equals(title.getStatus());
            TTVId ttvId = title.getAsset().getTTVId();
            ISpecHandler ttvHandler = getTTVSpecHandler();
            // The spec handler reverts the asset identified by the TTV id, and the reverted
            // content is then read back fresh from the data model handler.
            ttvHandler.rollBackToRevision(ttvId, revision);
            Asset rolledbackAsset = getTTVDataModelHandler().getAsset(ttvId);
            // if draft state, then create a new asset revision
            if (draft)
            {
                // For a draft title, the reverted content is saved again as a new draft revision
                // instead of leaving the reverted revision as the latest.
                rolledbackAsset = getTTVDataModelHandler().saveAsset(rolledbackAsset, draft);
            }
            title.setAsset(rolledbackAsset);
            // record the asset status change
            title.getAssetStatusMap().put(title.getAsset().getVersion(), title.getStatus());
        }
        catch (SearchException e) {
            // Each failure kind has its own code: TPS-006 when the revision cannot be found,
            // TPS-005 for an invalid revision, and TPS-004 for metadata or translation errors. In
            // all of them the title is not saved.
            final String errorCode = "TPS-006";
            String msg = "Failed to find title[" + title.getId() + "] with revision: " + revision +
                    " for roll back, error: " + e.getLocalizedMessage();
            throw buildRollbackError(title, revision, errorCode, msg, e);
        }
        catch (InvalidRevisionException e) {
            final String errorCode = "TPS-005";
            String msg = "Failed to roll back title[" + title.getId() + "] to revision: " + revision +
                    ", error: " + e.getLocalizedMessage();
            throw buildRollbackError(title, revision, errorCode, msg, e);
        }
        catch (MetadataException | TranslationException e) {
            final String errorCode = "TPS-004";
            String msg = "Failed to roll back title[" + title.getId() + "] to revision: " + revision +
                    ", error: " + e.getLocalizedMessage();
            throw buildRollbackError(title, revision, errorCode, msg, e);
        }

        Session session = getCurrentSession();
        // save the rolled back title
        session.saveOrUpdate(title);
    }

    /**
     * Builds parameters in a fixed order of title id, revision and cause message, so code reading
     * them by position must keep this order.
     */
    private TitlePersistenceException buildRollbackError(Title title, String version,
            String errorCode, String msg, Throwable e) {
        TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, e);
        // 1. title ID
        error.getParameters().add(Long.toString(title.getId()));
        // 2. revision
        error.getParameters().add(version);
        // 3. cause
        error.getParameters().add(e.getLocalizedMessage());
        return error;
    }

    @Override
    @Transactional
    public Title get(Serializable id) {
        return loadTitle(id);
    }

    /**
     * The query selects titles whose id is in the given list. It has no ordering clause, so
     * results come in database order rather than the order of ids.
     */
    @Override
    @Transactional
    public List<Title> list(List<Long> ids) {
        Session session = getCurrentSession();
        CriteriaBuilder cb = session.getCriteriaBuilder();
        CriteriaQuery<Title> cr = cb.createQuery(Title.class);
        Root<Title> root = cr.from(Title.class);
        cr.select(root).where(root.get("id").in(ids));
        Query<Title> query = session.createQuery(cr);

        return query.getResultList();
    }

    @Override
    @Transactional
    public Title get(Serializable id, boolean ignoreDraft) {
        // With ignoreDraft false, this is the plain load of the current title, drafts included.
        if (!ignoreDraft)
            return get(id);

        // get the last non-draft revision
        final int revision = getLastNonDraftRevision(id);
        if (revision > 0) {
            // found the max non-draft revision
            return get(id, String.valueOf(revision));
        }
        // no revision found
        final String msg = "Failed to get title[" + id + "], error: No revision found with commit/ready status";
        // A result of 0 means no non-draft revision exists. The error has no cause, and the title
        // id is its only parameter.
        final String errorCode = "TPS-008";
        TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, null);
        error.getParameters().add(String.valueOf(id));
        // throw exception if cannot find a proper revision
        throw error;
    }

    /**
     * Reads straight from the data model handler without loading any title. A SearchException
     * becomes TPS-002.
     */
    @Override
    public Asset getAsset(Long assetId) {
        Asset asset = null;
        try {
            asset = getTTVDataModelHandler().getAsset(assetId);
        } catch (SearchException se) {
            final String msg = "Failed to get asset[" + assetId + "], error: " + se.getMessage();
            final String errorCode = "TPS-002";
            TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, se);
            error.getParameters().add(se.getLocalizedMessage());
            throw error;
        }
        return asset;
    }

    @Override
    @Transactional
    public Title get(Serializable id, String version) {
        // clone a copy of the title from session to avoid modifying the one in session.
        final Title title = loadTitle(id);
        // The copy is a new object that the session does not manage, so putting the older asset on
        // it cannot change the stored title.
        final Title copy = new Title(title);
        TTVId ttvId = title.getAsset().getTTVId();
        try {
            // The version string chooses the asset revision. If it cannot be found, the result is
            // TPS-002 with the search error's message.
            Asset olderVersionAsset = getTTVDataModelHandler().getAsset(ttvId, version);
            copy.setAsset(olderVersionAsset);
            return copy;
        }
        catch (SearchException se) {
            final String msg = "Failed to get title[" + id + ", version: " + version + "], error: " + se.getMessage();
            final String errorCode = "TPS-002";
            TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, se);
            error.getParameters().add(se.getLocalizedMessage());
            throw error;
        }
    }

    @Override
    @Transactional
    @Deprecated
    public Title getWithHistory(Serializable id) {
        // Plain get: no history is loaded separately.
        return get(id);
    }

    private Title loadTitle(final Serializable id) {
        Title title = null;
        try {
            Session session = getCurrentSession();
            // load resolves the title by primary key through the current session.
            title = session.load(Title.class, id);
        }
        catch (ObjectNotFoundException e) {
            final String msg = "Failed to load title[" + id + "], cause title[" + id + "] is not exist: error: " + e.getMessage();
            final String errorCode = "TPS-007";
            throw buildFailedToLoadTitleError(id, errorCode, msg, e);
        }
        catch (RuntimeException e) {
            final String errorCode = "TPS-009";
            String msg = "Failed to load title[" + id + "], error: " + e.getMessage();
            throw buildFailedToLoadTitleError(id, errorCode, msg, e);
        }

        return title;
    }

    /**
     * Parameters go in the order title id, then cause message.
     */
    private TitlePersistenceException buildFailedToLoadTitleError(Serializable id,
            String errorCode, String msg, Throwable e) {
        TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, e);

        // 1. title ID
        error.getParameters().add(String.valueOf(id));
        // 2. cause
        error.getParameters().add(e.getLocalizedMessage());
        return error;
    }

    @Override
    @Transactional
    public Title getTitleForUpdate(Serializable id) {

        // One distributed lock per title id. lock blocks until no other holder has it.
        HazelcastLock lock = HazelcastLock.getUpdateTitleLock(id);
        // lock for update
        lock.lock();
        // unlock after the tx
        lock.unlockAfterTx();
        // load the latest title from DB
        return get(id);
    }

    @Override
    @Transactional
    public synchronized boolean delete(Serializable id) {
        return delete(id, false);
    }

    @Override
    @Transactional
    public synchronized boolean delete(Serializable id, boolean isForceDelete) {
        Session session = getCurrentSession();

        // get is used instead of load so that a missing id returns null and the method answers
        // false instead of throwing.
        Title title = session.get(Title.class, id);
        if (title == null) {
            return false; // title does not exist in the database
        }

        try {
            // The asset is deleted before any title field changes. A SearchException here
            // (TPS-002) leaves the title untouched.
            getTTVDataModelHandler().delete(title.getAsset());
        }
        catch (SearchException e) {
            final String msg = "Failed to delete title[" + id + "], error: " + e.getMessage();
            final String errorCode = "TPS-002";
            TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, e);
            error.getParameters().add(e.getLocalizedMessage());
            throw error;
        }

        // This is a soft delete: the row stays, marked DELETED and inactive, with a new
        // modification time.
        title.setStatus(TitleStatus.DELETED);
        title.setLastModifiedTime(new Date());
        title.setIsActive(false);


        // Only a forced delete drops the title's offer associations. A normal delete leaves them
        // in place.
        if (isForceDelete) {
            // remove all associations first
            removeAllAssociatedOffer(title.getId());
        }

        // 1. remove the title from the title lists
        final Collection<IAssetList> lists = title.getTitlelists();
        // Each list is loaded through the session as a Schedule (the mapped title list), so
        // removeTitle can be called and the change saved.
        for (IAssetList list : lists) {
            final Schedule clone = session.load(Schedule.class, list.getId());
            clone.removeTitle(title);
            session.saveOrUpdate(clone);
        }

        // 2. set the history items to inactive
        for (ProgressItem item : title.getProgressItems()) {
            item.setIsActive(false);
        }

        // save title
        session.saveOrUpdate(title);

        return true;
    }

    @Override
    @Transactional
    public Title retire(Title title) {
        // The title is saved as a new asset revision with whatever status it already carries,
        // because nothing here changes it. The same instance is returned, now holding the new
        // asset.
        save(title, true);
        return title;
    }

    @Override
    @Transactional
    public boolean isActiveTitle(Serializable id) {
        Session session = getCurrentSession();
        Query query = session.getNamedQuery("Title.GetAssetState");
        query.setParameter(PARAM_TITLE_ID, id);
        // No row gives null and therefore false. The equals check matches only if the query
        // returns a TitleStatus value.
        Object result = query.uniqueResult();
        return result != null && !TitleStatus.DELETED.equals(result);
    }

    @Override
    @Transactional
    public boolean isExistingTitle(Serializable id) {
        // A null id is answered without querying.
        if (id == null)
            return false;

        Session session = getCurrentSession();
        Query query = session.getNamedQuery("Title.IsExistingTitle");
        query.setParameter(PARAM_TITLE_ID, id);
        // The query yields a count, and any non-zero count means the title exists.
        Long result = (Long) query.uniqueResult();

        return result != 0;
    }

    @Override
    @Transactional
    public Collection<Long> getCopyIds(Serializable id) {
        Session session = getCurrentSession();
        // Returns the ids of titles whose original is the given id, and is empty for a title with
        // no copies.
        Query query = session.getNamedQuery("Title.GetCopyIDs");
        query.setParameter("originalTitleID", id);
        return query.list();
    }

    @Override
    @Transactional
    public Long getOriginalId(Serializable id) {
        Session session = getCurrentSession();
        Query query = session.getNamedQuery("Title.GetOriginalID");
        query.setParameter("copyTitleID", id);
        // uniqueResult gives null when no row matches, which is how a title that is not a copy is
        // reported.
        return (Long) query.uniqueResult();
    }

    @Override
    @Transactional
    public Long getIdByAssetId(long assetId) {
        Session session = getCurrentSession();
        Query query = session.getNamedQuery("Title.GetIDByRootAssetID");
        query.setParameter("rootAssetID", assetId);
        // Null when no title uses this root asset id.
        return (Long) query.uniqueResult();
    }

    @Override
    @Transactional
    public Long getPartnerId(Serializable id) {
        Session session = getCurrentSession();
        Query query = session.getNamedQuery("Title.GetPartnerID");
        query.setParameter(PARAM_TITLE_ID, id);
        // Null when the query finds no row for the id.
        return (Long) query.uniqueResult();
    }

    @Override
    @Transactional
    public Map<String, String> getSiteDistributionStatusMap(Serializable id) {
        // Get distribution status for all copy titles
        String queryStr = "SELECT dst.titleid as siteTitleId, dst.status as distributionStatus FROM PMM_TITLE title JOIN SITES_DISTSITETITLE dst ON (dst.titleid = title.id_) WHERE title.ORIGINALTITLE_ID = :originalTitleID AND title.TITLESTATUSID <> 5";
        Session session = getCurrentSession();
        Query query = session.createSQLQuery(queryStr)
                             .addScalar("siteTitleId", StandardBasicTypes.STRING)
                             .addScalar("distributionStatus", StandardBasicTypes.INTEGER);
        query.setParameter("originalTitleID", id);

        List<Object[]> rows = query.list();
        // Sized from the row count. A repeated site title id would overwrite the earlier entry.
        Map<String, String> siteDistributionStatusMap = new HashMap<>(rows.size());
        for (Object[] row : rows)
            siteDistributionStatusMap.put(row[0].toString(), DistributionStatus.values()[(Integer)row[1]].toString());

        return siteDistributionStatusMap;
    }

    /**
     * Finds the max revision number of the title's asset that is non-draft
     * @param titleId - the title ID
     * @return the max non-draft revision number, or 0 if it does not exist
     */
    @Transactional
    private int getLastNonDraftRevision(Serializable titleId) {
        // draft=0 keeps only non-draft revisions. The join goes through pmm_title.mdmdocid to
        // reach the title's asset.
        String queryStr = "select max(revisionnumber) from mdm_rootassetrevision r join pmm_title t on (r.asset_id=t.mdmdocid) where t.id_=:titleId and draft=0";

        Session session = getCurrentSession();
        Query query = session.createSQLQuery(queryStr);
        query.setParameter("titleId", titleId);

        Number result = (Number) query.uniqueResult();
        // max over no matching rows returns a single null, which is reported as 0. Callers treat 0
        // as "none".
        return result != null ? result.intValue() : 0;
    }

    @Override
    public String getServiceName() {
        // Fixed name under which the service identifies itself.
        return "Title Persistence";
    }

    /**
     * Nothing to start: the data model handler arrives through the constructor and the settings
     * service is looked up lazily.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    private Session getCurrentSession() {
        // Each method takes the session bound to the current context, so all work in one call
        // joins the surrounding transaction.
        return HibernateContext.getContext().getCurrentSession();
    }

    private ITTVDataModelHandler getTTVDataModelHandler() {
        return assetDataModelHandler;
    }

    private ISpecHandler getTTVSpecHandler() {
        // Looked up from the default registry on every call. Only rollback needs the internal
        // specification's spec handler.
        ServiceRegistry registry = ServiceRegistry.getDefault();

        ISpecificationManager manager = registry.lookup(ISpecificationManager.class);
        return manager.getInternalSpecification().getSpecHandler();
    }

    @Override
    @Transactional
    public List<Long> getByUsername(String username) {
        Session session = getCurrentSession();
        Query query = session.getNamedQuery("Title.GetByUsername");
        query.setParameter("username", username);
        // Returns the ids of titles that the named query matches for this username.
        return query.list();
    }

    @Override
    @Transactional
    public boolean isOriginalTitle(Serializable id) {
        if (id == null)
            return false;

        Session session = getCurrentSession();
        Query query = session.getNamedQuery("Title.isOriginal");
        query.setParameter(PARAM_TITLE_ID_LOWER, id);
        Long result = (Long) query.uniqueResult();

        // Like isExistingTitle, a non-zero count means true.
        return result != 0;
    }

    @Override
    @Transactional
    public Collection<ProgressItem> getTitleHistory(Serializable id, Long offset) {
        Session session = getCurrentSession();
        Query query = session.getNamedQuery("Title.getTitleHistory");
        query.setParameter(PARAM_TITLE_ID_LOWER, id);
        // Offset 0 returns up to 100 rows. Later offsets use the configured page size, for example
        // offset 100 with the default fetches rows 100 to 109.
        query.setFirstResult(offset.intValue());
        query.setMaxResults(offset == 0 ? 100 : getTitleHistoryPageSize());
        return query.list();
    }

    @Override
    @Transactional
    public Integer getTotalItemsCount(Serializable id) {
        Session session = getCurrentSession();
        Query query = session.getNamedQuery("Title.getCountOfTitleHistory");
        query.setParameter(PARAM_TITLE_ID_LOWER, id);
        // The count query returns one Long row, narrowed here to an Integer.
        return  ((Long) query.list().get(0)).intValue();
    }

    /**
     *
     * @return rows to be displayed in title history
     */
    private int getTitleHistoryPageSize() {
        // Reads a string property from the UI settings. A missing key gives parseInt(null), and
        // that NumberFormatException, like any other failure, is logged and falls back to 10. A
        // stored "25" gives 25.
        try {
            String size = (String)getSettingsService()
                    .getProperties("com.ericsson.cms.contentmgmt.ui")
                    .get("ContentComponent.TitleView.TitleHistoryRows");

            return Integer.parseInt(size);
        } catch (Exception e) {
            log.error("Get title history page size failed.", e);
            return 10; // return default value
        }
    }

    private ISettingsService getSettingsService() {
        // The lookup result is cached once non-null, so later calls reuse it.
        if(settingsService == null) {
            settingsService = InjectionUtil.injectInstance("cms/SettingsService/local", ISettingsService.class);
        }
        return settingsService;
    }

    @Override
    @Transactional
    public void addTitleAssociation(Long titleId, Long offerId) {
        // Inserting a title-offer pair that already exists violates a constraint. That error is
        // logged and ignored, so adding the same pair twice counts as success.
        try {
            TitleAssociation association = new TitleAssociation(titleId, offerId);
            titleaAssociationDao.saveAssociation(association);
        }
        catch (ConstraintViolationException e) {
            log.warn("Adding the title to the same offer will be treated as a success.");
        }
    }

    @Override
    @Transactional
    public void addTitleAssociation(List<Long> titleIdList, Long offerId) {

        // Each pair goes through the single-title overload, so duplicates in the list are
        // tolerated too.
        for (Long titleId: titleIdList) {
            addTitleAssociation(titleId, offerId);
        }
    }

    @Override
    @Transactional
    public void removeAllAssociatedOffer(List<Long> titleIdList, Long offerId) {

        // Each title is unlinked from the one offer, one call per id.
        for (Long titleId: titleIdList) {
            removeAllAssociatedOffer(titleId, offerId);
        }
    }

    @Override
    @Transactional
    public void removeAllAssociatedOffer(Long titleId, Long offerId) {
        // Removes only the link between this title and this offer.
        titleaAssociationDao.removeByTitleId(titleId, offerId);
    }

    @Override
    @Transactional
    public void removeAllAssociatedOffer(Long titleId) {
        // Removes every offer link of the title, as a forced delete does.
        titleaAssociationDao.removeByTitleId(titleId);
    }

    @Override
    @Transactional
    public void removeAllReferencedTitles(Long offerId) {
        // Removes every title link pointing at the offer.
        titleaAssociationDao.removeByOfferId(offerId);
    }

    @Override
    @Transactional
    public List<Long> getAssociatedOfferListByTitleId(Long titleId) {
        // Reduces the associations to their offer ids, in the order the DAO returns them.
        List<TitleAssociation> associationList = titleaAssociationDao.listAssociationByTitleId(titleId);
        return associationList.stream().map(TitleAssociation::getOfferId).collect(Collectors.toList());
    }

    @Override
    @Transactional
    public List<Long> getReferencedTitleListByOfferId(PagingInfo pagingInfo, Long offerId) {
        // The paging info is passed to the DAO, which limits the associations before they are
        // reduced to title ids.
        List<TitleAssociation> associationList = titleaAssociationDao.listAssociationByOfferId(pagingInfo, offerId);
        return associationList.stream().map(TitleAssociation::getTitleId).collect(Collectors.toList());
    }

    @Override
    @Transactional
    public Long getTotalRefTitleCountByOfferId(Long offerId) {
        // Total number of titles linked to the offer, for use alongside the paged listing.
        return titleaAssociationDao.getTotalRefTitleCountByOfferId(offerId);
    }

    @Override
    @Transactional
    public List<Long> getReferencedTitleListByOfferId(Long offerId) {
        // Unpaged variant: the DAO returns the title ids directly.
        return titleaAssociationDao.listRefTitleIdsByOfferId(offerId);
    }

}
