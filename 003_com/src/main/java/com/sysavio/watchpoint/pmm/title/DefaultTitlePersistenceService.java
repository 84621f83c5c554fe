/*
 * Persists titles through the Hibernate session that HibernateContext reports as current, and
 * keeps each title's metadata asset in step through the injected TTV data model handler. Saving
 * and rolling back change the asset first, either as a saved revision or by a native SQL update of
 * the draft flag. They then record the asset version against the title status in the title's
 * status map, and call saveOrUpdate on the title last, so a metadata failure throws
 * TitlePersistenceException before the title is saved. Reads load the title and can put an older
 * asset revision on a copy. Deletion marks the title instead of removing its row, and lookups run
 * named queries or native SQL on the same session.
 */
package com.sysavio.watchpoint.pmm.title;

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
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.AssetList;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;

public class DefaultTitlePersistenceService
    implements ITitlePersistenceService {
  /**
   * Bind name shared by the named queries in isActiveTitle, isExistingTitle and getPartnerId.
   */
  private static final String PARAM_TITLE_ID = "titleID";
  
  /**
   * Handler used for every asset read, save and delete; rollback additionally goes through the
   * spec handler from the service registry.
   */
  private final ITTVDataModelHandler assetDataModelHandler;
  
  public DefaultTitlePersistenceService(final ITTVDataModelHandler dataModelHandler) {
    assetDataModelHandler = dataModelHandler;
  }

  /**
   * Saves the asset flagged as draft only when the title status is DRAFT, then puts the returned
   * asset on the title so that the version key written to the status map is the saved one. A
   * MetadataException becomes TPS-001, carrying the cause's localized message as its only
   * parameter, and on that path the title itself is not saved.
   */
  @Override
  @Deprecated
  @Transactional
  public void save( Title t ) {
    boolean draft = TitleStatus.DRAFT.equals(t.getStatus());
    try {
      Asset asset = getTTVDataModelHandler().saveAsset( t.getAsset(), draft );
      t.setAsset( asset );
      t.getAssetStatusMap().put(asset.getVersion(), t.getStatus());
    }
    catch ( MetadataException e ) {
      String errorMessage = "Failed to save title, error: " + e.getMessage();
      String errorCode = "TPS-001";
      TitlePersistenceException error = new TitlePersistenceException( errorCode, errorMessage, e );
      error.getParameters().add( e.getLocalizedMessage() );
      throw error;
    }
    
    // Now save the title
    getCurrentSession().saveOrUpdate( t );
  }

  /**
   * With createAssetRevision true this delegates to the asset-saving path; with false no asset is
   * saved and only the existing latest revision's draft flag is rewritten before the title is
   * saved.
   */
  @Override
  @Transactional
  public void save(final Title title, 
      final boolean createAssetRevision) {
    if (createAssetRevision) {
      save(title);
    } else {
      updateRevisionDraft(title);
      getCurrentSession().saveOrUpdate(title);
    }
  }
  
  /**
   * Flags the latest revision of the asset associated with the given title
   * as a draft or not, depending on the title status.
   * 
   * @param title the title which holds the asset whose revision should be 
   *    updated.
   */
  private void updateRevisionDraft(final Title title) {
    Asset asset = title.getAsset();
    int latestRevisionNum = asset.getLatestRevisionNumber();
    
    // The subselect finds the row id of the asset's latest revision, and draft is written as 1 or
    // 0; for example, a DRAFT title whose asset has latest revision 3 sets draft=1 on the row with
    // that asset_id and revisionnumber 3, while any other status sets 0.
    String queryStr = "update mdm_rootassetrevision set draft=:draft where "
        + "id = (select id from mdm_rootassetrevision r "
        + "where asset_id=:assetId and revisionnumber=:revisionNumber)";
    Query query = getCurrentSession().createSQLQuery(queryStr);
    query.setParameter("draft", TitleStatus.DRAFT.equals(title.getStatus()) ? 1 : 0);
    query.setParameter("assetId", asset.getId());
    query.setParameter("revisionNumber", latestRevisionNum);
    query.executeUpdate();
    // Keyed by the asset's current version, so the status applies to the version just flagged.
    title.getAssetStatusMap().put(title.getAsset().getVersion(), title.getStatus());
  }

  /**
   * Rolls the asset back through the spec handler, reloads it by TTV id, and for a draft title
   * saves it again with the draft flag before recording version and status and saving the title.
   * The failures map to distinct codes: SearchException gives TPS-006, InvalidRevisionException
   * gives TPS-005, and the remaining metadata and translation errors give TPS-004.
   */
  @Override
  @Transactional
  public void rollback(Title title, String revision) {
    boolean draft = TitleStatus.DRAFT.equals(title.getStatus());
    try {
      TTVId ttvId = title.getAsset().getTTVId();
      ISpecHandler ttvHandler = getTTVSpecHandler();
      ttvHandler.rollBackToRevision(ttvId, revision);
      Asset rolledbackAsset = getTTVDataModelHandler().getAsset(ttvId);
      if (draft) {
        rolledbackAsset = getTTVDataModelHandler().saveAsset(rolledbackAsset, draft);
      }
      title.setAsset(rolledbackAsset);
      title.getAssetStatusMap().put(title.getAsset().getVersion(), title.getStatus());
    } 
    catch (SearchException e) {
      String errorCode = "TPS-006";
      String msg = new StringBuilder( "Failed to find title[" ).append(title.getId())
          .append("] with revision: ").append(revision)
          .append(" for roll back, error: ").append(e.getLocalizedMessage())
          .toString();
      throw buildRollbackError(title, revision, errorCode, msg, e);
    } 
    catch (InvalidRevisionException e) {
      String errorCode = "TPS-005";
      String msg = new StringBuilder( "Failed to roll back title[" ).append(title.getId())
          .append("] to revision: ").append(revision)
          .append(", error: ").append(e.getLocalizedMessage())
          .toString();
      throw buildRollbackError(title, revision, errorCode, msg, e);
    } 
    catch (MetadataException | TranslationException e) {
      String errorCode = "TPS-004";
      String msg = new StringBuilder( "Failed to roll back title[" ).append(title.getId())
          .append("] to revision: ").append(revision)
          .append(", error: ").append(e.getLocalizedMessage())
          .toString();
      throw buildRollbackError(title, revision, errorCode, msg, e);
    }

    // Now save the title
    getCurrentSession().saveOrUpdate(title);
  }

  /**
   * Creates the exception to be thrown if an asset rollback fails.
   * 
   * @param title the title for which the rollback attempt failed.
   * @param version the version used for the rollback
   * @param errorCode the useful error code to identify the failure.
   * @param msg the exception message
   * @param cause the cause of the exception
   * @return a new exception instance with the given error code and message, and
   *     populated with the associated title identifier and version.
   */
  private TitlePersistenceException buildRollbackError(final Title title, final String version, 
      final String errorCode, final String msg, final Throwable cause) {
    // Parameters are added in a fixed order (title id, revision, cause message), so anything
    // formatting them by position relies on this order.
    TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, cause);
    error.getParameters().add(Long.toString(title.getId()));
    error.getParameters().add(version);
    error.getParameters().add(cause.getLocalizedMessage());
    return error;
  }

  @Override
  @Transactional
  public Title get( final Serializable id ) {
    return loadTitle(id);
  }

  /**
   * When ignoreDraft is set, the highest revision with draft=0 is loaded instead of the current
   * asset; for example, with revisions 1 and 2 committed and 3 draft, the title comes back
   * carrying revision "2". A result of 0 means no such revision exists and raises TPS-008 with the
   * id as its parameter and no cause.
   */
  @Override
  @Transactional
  public Title get( final Serializable id, 
      final boolean ignoreDraft ) {
    if (!ignoreDraft) {
      return get(id);
    }
    
    int revision = getLastNonDraftRevision(id);
    if (revision > 0) {
      return get(id, String.valueOf(revision));
    }
    
    String msg = new StringBuilder("Failed to get title[").append(id)
        .append("], error: No revision found with commit/ready status").toString();
    String errorCode = "TPS-008";
    TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, null);
    error.getParameters().add( String.valueOf(id) );
    throw error;
  }

  /**
   * A SearchException from the handler becomes TPS-002 with the cause's localized message as the
   * single parameter.
   */
  @Override
  public Asset getAsset( final Long assetId ) {
    Asset asset = null;
    try {
      asset = getTTVDataModelHandler().getAsset(assetId);
    } catch (SearchException se) {
      String msg = new StringBuilder("Failed to get asset[").append(assetId)
      .append("], error: ").append(se.getMessage()).toString();
      String errorCode = "TPS-002";
      TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, se);
      error.getParameters().add(se.getLocalizedMessage());

      throw error;
    }
    return asset;
  }
  

  /**
   * The loaded title stays as it is; only the copy built by the Title copy constructor receives
   * the asset for the requested version. A lookup failure reuses code TPS-002, the same code as in
   * getAsset and delete.
   */
  @Override
  @Transactional
  public Title get( final Serializable id,
                    final String version ) {
    // First we load the current title
    Title title = loadTitle(id);
    
    // then we load asset the specified revision
    Title copy = new Title(title);
    TTVId ttvId = title.getAsset().getTTVId();
    try {
      Asset olderVersionAsset = getTTVDataModelHandler().getAsset(ttvId, version);
      copy.setAsset(olderVersionAsset);
      
    } catch (SearchException se) {
      String msg = new StringBuilder("Failed to get title[").append(id).append(", version: ").append(version)
      .append("], error: ").append(se.getMessage()).toString();
      String errorCode = "TPS-002";
      TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, se);
      error.getParameters().add(se.getLocalizedMessage());
      
      throw error;
    }
    

    return copy;
  }

  /**
   * Returns exactly what get(id) returns.
   */
  @Override
  @Transactional
  @Deprecated
  public Title getWithHistory( final Serializable id ) {

    return get(id);
  }
  
  /**
   * Loads the title instance associated with the given identifier.
   * 
   * @param id the identifier of the title to load.
   * @return the title instance associated with the given identifier
   * @throws TitlePersistenceException if there is an error while loading the 
   * given title.
   */
  private Title loadTitle(final Serializable id) {
    Title title = null;
    try {
      title = (Title)getCurrentSession().load(Title.class, id);
    } catch (RuntimeException e) {
      String msg = new StringBuilder("Failed to load title[").append(id)
          .append("], error: ").append(e.getMessage()).toString();
      String errorCode = "TPS-007";
      TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, e);
      error.getParameters().add( String.valueOf(id) );
      error.getParameters().add( e.getLocalizedMessage() );

      throw error;
    }    
    return title;
  }

  /**
   * The UPGRADE lock requests a pessimistic write lock on the row, and refresh re-reads it so that
   * state already cached in the session is replaced. Errors here are not wrapped in
   * TitlePersistenceException.
   */
  @Override
  @Transactional
  public Title getTitleForUpdate( final Serializable id ) {
    Title t = (Title)getCurrentSession().load( Title.class, id, LockOptions.UPGRADE );

    // Make sure we have the latest state from the DB
    getCurrentSession().refresh(t);

    return t;
  }

  /**
   * Synchronized on the service instance and returns false when no title row exists. The asset is
   * deleted first; if that throws (TPS-002), the title is left untouched. Otherwise the title is
   * soft-deleted: status DELETED, modification time set, inactive, removed from its lists and its
   * progress items deactivated. Reaching the return means the asset delete succeeded, so the
   * result there is true.
   */
  @Override
  @Transactional
  public synchronized boolean delete( final Serializable id ) {
    Session session = getCurrentSession();
    Title title = (Title)session.get(Title.class, id);
    if (title == null) {
      return false;
    } 
    
    boolean deleted = false; 
    try {
      getTTVDataModelHandler().delete(title.getAsset());
      deleted = true;
    } catch (SearchException e) {
      // throw a Title specific exception
      String msg = new StringBuilder("Failed to delete title[").append(id).append("], error: ")
      .append(e.getMessage()).toString();
      String errorCode = "TPS-002";
      TitlePersistenceException error = new TitlePersistenceException(errorCode, msg, e);
      error.getParameters().add(e.getLocalizedMessage());
      
      throw error;
    }

    
    //Set all of the relevant fields to inactive / invisible
    title.setStatus(TitleStatus.DELETED);
    title.setLastModifiedTime(new Date());
    title.setIsActive(false);
    
    // Remove the title from all lists
    Collection lists = title.getTitlelists();
    for( Object obj : lists )
    {
      IAssetList list = (IAssetList)obj; 
      // Each list is reloaded by id through the session as an AssetList, so the removal is made on
      // the session's entity and saved.
      AssetList clone = (AssetList)session.load(AssetList.class, list.getId());
      clone.removeTitle(title);
      session.saveOrUpdate(clone);
    }
    // Set progress items to non active
    for ( ProgressItem item : title.getProgressItems() ) {
      item.setIsActive(false);
    }
    session.saveOrUpdate(title);
    return deleted;
  }

  /**
   * Uses the path that creates no new revision, so whatever status the caller set on the title is
   * what gets recorded against the current asset version.
   */
  @Override
  @Transactional
  public Title retire( Title title ) {
    save(title, false);
    
    return title;
  }

  @Override
  @Transactional
  public boolean isActiveTitle( final Serializable id ) {
    Query query = getCurrentSession().getNamedQuery( "Title.GetAssetState" );
    query.setParameter( PARAM_TITLE_ID, id );

    Object result = query.uniqueResult();
    
    // No row gives false, as does a status equal to DELETED; any other status counts as active.
    return result != null && !TitleStatus.DELETED.equals(result);
  }

  @Override
  @Transactional
  public boolean isExistingTitle( final Serializable id )
  {
    // A null id short-circuits to false without running the query.
    if ( id == null )
    {
      return false;
    }
    Query query = getCurrentSession().getNamedQuery( "Title.IsExistingTitle");
    query.setParameter( PARAM_TITLE_ID, id );
    
    Long result = (Long)query.uniqueResult();
    // Any nonzero count means the title exists.
    if ( result != 0 )
    {
      return true;
    }
    
    return false;
  }
  
  @Override
  @Transactional
  public Collection<Long> getCopyIds( final Serializable id )
  {
    // Returns the ids the named query yields for the given id bound as originalTitleID.
    Query query = getCurrentSession().getNamedQuery( "Title.GetCopyIDs" );
    query.setParameter( "originalTitleID", id );
    
    return query.list();
  }

  @Override
  @Transactional
  public Long getOriginalId(final Serializable id) {
    Query query = getCurrentSession().getNamedQuery("Title.GetOriginalID");
    query.setParameter("copyTitleID", id);
    return (Long)query.uniqueResult();
  }

  @Override
  @Transactional
  public Long getIdByAssetId( long assetId ) {
    Query query = getCurrentSession().getNamedQuery("Title.GetIDByRootAssetID");
    query.setParameter("rootAssetID", assetId);
    
    return (Long)query.uniqueResult();
  }
  
  @Override
  @Transactional
  public Long getPartnerId( final Serializable id ) {
    Query query = getCurrentSession().getNamedQuery("Title.GetPartnerID");
    query.setParameter(PARAM_TITLE_ID, id);
    
    return (Long)query.uniqueResult();
  }
  
  @Override
  @Transactional
  public Map<String, String> getSiteDistributionStatusMap( final Serializable id ) {
    
    // Joins each copy of the original title to its site distribution rows and skips titles whose
    // TITLESTATUSID is 5.
    String queryStr = "SELECT dst.titleid as siteTitleId, dst.status as distributionStatus "
        + "FROM PMM_TITLE title JOIN SITES_DISTSITETITLE dst ON (dst.titleid = title.id_) " 
        + "WHERE title.ORIGINALTITLE_ID = :originalTitleID AND title.TITLESTATUSID <> 5";
    Query query = getCurrentSession().createSQLQuery(queryStr)
        .addScalar("siteTitleId", StandardBasicTypes.STRING)
        .addScalar("distributionStatus", StandardBasicTypes.INTEGER);
    query.setParameter("originalTitleID", id);
    
    List rows = query.list();
    Map siteDistributionStatusMap = new HashMap(rows.size());
    // The map is keyed by site title id, and the value is the name of the DistributionStatus
    // constant whose ordinal equals the stored integer; for example, stored 0 maps to the first
    // constant. A repeated site title id keeps the last row read.
    for (Object[] row : (List<Object[]>) rows) {
      siteDistributionStatusMap.put(
          row[0].toString(), 
          DistributionStatus.values()[((Integer) row[1]).intValue()].toString());
    }
    return siteDistributionStatusMap;
  }

  @Transactional
  private int getLastNonDraftRevision(final Serializable titleId) {
    String queryStr = "select max(revisionnumber) from mdm_rootassetrevision r join pmm_title t on "
        + "(r.asset_id=t.mdmdocid) where t.id_=:titleId and draft=0";
    Query query = getCurrentSession().createSQLQuery(queryStr);
    query.setParameter("titleId", titleId);
    Number result = (Number) query.uniqueResult();
    return result != null ? result.intValue() : 0;
  }

  @Override
  public String getServiceName()
  {
    return "Title Persistence";
  }

  @Override
  public void start()
  {
    // No start up sequence required for title persistence
  }

  @Override
  public void stop()
  {
    // No shut down sequence required for title persistence
  }
  
  /**
   * Fetched again on every call, so each operation uses whichever session the context reports as
   * current at that moment.
   */
  private Session getCurrentSession() {
    return HibernateContext.getContext().getCurrentSession();
  }
  
  /**
   * A utility method for getting a hold of the MDM data model handler.
   * 
   * @return a service providing access to the TTV Book MDM data model handler.
   */
  private ITTVDataModelHandler getTTVDataModelHandler() {
    return this.assetDataModelHandler;
  }

  /**
   * A utility method for getting an instance of the TTV specification handler.
   * 
   * @return the spec handler of the internal specification.
   */
  private ISpecHandler getTTVSpecHandler() {
    ServiceRegistry registry = ServiceRegistry.getDefault();
    ISpecificationManager manager = 
        (ISpecificationManager)registry.lookup(ISpecificationManager.class);
    return manager.getInternalSpecification().getSpecHandler();
  }

  @Override
  @Transactional
  public List<Long> getByUsername(String username) {
    // Returns the list of ids produced by the named query for the given username.
    Query query = getCurrentSession().getNamedQuery("Title.GetByUsername");
    query.setParameter("username", username);
    return query.list();
  }

  @Override
  @Transactional
  public boolean isOriginalTitle( final Serializable id )
  {
    // A null id returns false without querying; otherwise any nonzero count from the named query
    // means the title is an original.
    if ( id == null )
    {
      return false;
    }
    Query query = getCurrentSession().getNamedQuery( "Title.isOriginal");
    query.setParameter( "titleId", id );
    
    Long result = (Long)query.uniqueResult();
    if ( result != 0 )
    {
      return true;
    }
    
    return false;
  }
}
