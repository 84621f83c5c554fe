/*
 * Stores, loads and deletes assets, and lists custom field names, by handing each call to a
 * DocumentDAO or CustomFieldPersistenceService built over the injected HibernateTemplate. The
 * template must be set before any other method is used, because every data call goes through it.
 * The public asset lookups all funnel into one private getAsset, which differs only in the
 * revision, read-only, filtering, session and deleted flags it passes. Writes flush the template
 * before returning, so database errors are raised inside the method and converted into the
 * project's own exceptions.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.metadatamanager.customfield.persistence.CustomFieldPersistenceService;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.AssetState;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.AssetUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;

public class MetadataManagerDAOImpl implements MetadataManagerDAO {
    private static final Logger logger = Logger.getLogger(MetadataManagerDAOImpl.class);
    /**
     * Shared by every DocumentDAO and CustomFieldPersistenceService this class creates, so all of
     * them work in the same Hibernate session.
     */
    private HibernateTemplate template;
    private PlatformTransactionManager platformTxMgr;

    private String tablePrefix;
    private AssetSearchService assetSearchService;

    public String getTablePrefix() {
        return tablePrefix;
    }

    public void setTablePrefix(String tablePrefix) {
        this.tablePrefix = tablePrefix;
    }

    public PlatformTransactionManager getPlatformTxMgr() {
        return platformTxMgr;
    }

    public void setPlatformTxMgr(PlatformTransactionManager platformTxMgr) {
        this.platformTxMgr = platformTxMgr;
    }

    public HibernateTemplate getTemplate() {
        return template;
    }

    public void setTemplate(HibernateTemplate template) {
        this.template = template;
    }

    /* (non-Javadoc)
     * @see com.sysavio.metadatamanager.MetadataManagerDAO#saveAsset(com.sysavio.metadatamanager.model.Asset)
     */
    @Override
    @Transactional
    public TTVId saveAsset(Asset asset) throws MetadataException {
        logger.debug("Start of saveAsset()");
        try {
            // Inactive assets are refused before anything is written. This MetadataException is
            // not a DataAccessException, so it passes through the catch below unchanged.
            if (asset.getState() == AssetState.INACTIVE) {
                throw new MetadataException("Cannot add inactive assets to the store.");
            }
            // The cleaned asset returned by AssetUtil replaces the caller's reference, so the save
            // and the returned id use the cleaned object.
            asset = AssetUtil.deleteEmptyFields(asset);

            DocumentDAO dao = new DocumentDAO(getTemplate());
            dao.saveAsset(asset);
            // Flushing here forces the pending SQL to run now, so database failures surface inside
            // this try as DataAccessException instead of later at commit.
            getTemplate().flush();
      
            return asset.getTTVId();
        } catch (DataAccessException e) {
			throw new MetadataException(e.getMessage(), e);
		}
    }

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.MetadataManagerDAO#delete(com.sysavio.metadatamanager.model.Asset)
	 */
    @Override
    @Transactional
    public void delete(Asset asset) throws SearchException {
        try {
            // Reloads the asset by id from the current session, passing revision 0 with revision
            // filtering, rather than trusting the caller's object.
            asset = getAssetFromCurrentSession(new TTVId(asset.getId()), 0, false, true);

            if (asset.getRoot() != null) {
                String msg = "Non-root asset cannot be deleted from database";
                logger.debug(msg);

                // Only root assets, those whose getRoot() is null, may be deleted.
                throw new SearchException(msg);
            }
            DocumentDAO dao = new DocumentDAO(getTemplate());
            dao.deleteAsset(asset);
            getTemplate().flush();
        
            return;
        }

        catch (Exception e) {
            // Every failure, including the non-root SearchException above, is rethrown as a new
            // SearchException that carries only the message and drops the cause.
            throw new SearchException(e.getMessage());
        }
    }

    @Override
    @Transactional
    public Asset getAssetFromCurrentSession(TTVId id, int revisionNumber, boolean isForReadOnly,
    		boolean filterRevisions) throws SearchException, InvalidRevisionException {
    	return getAsset(id, revisionNumber, isForReadOnly, filterRevisions, true, false);
    }
    
    @Override
    @Transactional
    public Asset getAsset(TTVId id, int revisionNumber, boolean isForReadOnly, boolean filterRevisions)
            throws SearchException, InvalidRevisionException {
    	return getAsset(id, revisionNumber, isForReadOnly, filterRevisions, false, false);
    }

    @Override
    @Transactional
    public Asset getDeletedAsset(TTVId id, boolean filterRevisions) throws SearchException {
        try {
            // Passes revision 0, read-only and the deleted flag. An InvalidRevisionException is
            // printed and turned into a null result, so callers must handle null.
            return getAsset(id, 0, true, filterRevisions, false, true);
        } catch (InvalidRevisionException e) {
            // unlikely
            e.printStackTrace();
            return null;
        }
    }

    @Transactional
    private Asset getAsset(TTVId id, int revisionNumber, boolean isForReadOnly, boolean filterRevisions,
    		boolean withCurrentSession, boolean deleted)
            throws SearchException, InvalidRevisionException {
        // Builds a fresh DocumentDAO over the shared template and asks it for the asset by id,
        // revision number and whether the current session is used.
        DocumentDAO dao = new DocumentDAO(getTemplate());
        Asset returnAsset = dao.getAsset(id, revisionNumber, withCurrentSession);
       
        return returnAsset;
    }

    @Override
    @Transactional
    public Asset getAsset(TTVId id, boolean isForReadOnly, boolean filterRevisions)
            throws SearchException {
        try {
        	// Passes revision 0, which the error message below treats as the latest revision. An
        	// InvalidRevisionException is logged with its cause and rethrown as a SearchException.
        	return getAsset(id, 0, isForReadOnly, filterRevisions);
		} catch (InvalidRevisionException e) {
			logger.error("Unable to get latest Asset with TTVid: " + id, e);
			throw new SearchException("Invalid Revision");
		}
    }

    public AssetSearchService getAssetSearchService() {
        return assetSearchService;
    }

    public void setAssetSearchService(AssetSearchService assetSearchService) {
        this.assetSearchService = assetSearchService;
    }
    
    @Override
    @Transactional
    @SuppressWarnings("unchecked")
    public Collection<TTVId> getAssetCopyIds(TTVId id) {
    	logger.info(".........Asset.GetCopyIDs query not supported yet!!!!!!!!!");
    	List results = new ArrayList();
        List<TTVId> copyIDs = new ArrayList<TTVId>();
        for (Object assetID : results) {
            TTVId ttvId = IdentifierFactory.getTTVIdentifier(((Long) assetID).longValue());
            copyIDs.add(ttvId);
        }
        return copyIDs;
    }

    @Override
    @Transactional
    @SuppressWarnings("unchecked")
    public TTVId getOriginalAssetId(TTVId copiedAssetId) {
    	logger.info(".........Asset.GetOriginalID query not supported yet!!!!!!");

    	List results = new ArrayList();
        TTVId originalId = null;
        if (results.size() > 0) {
            originalId = IdentifierFactory.getTTVIdentifier(((Long) results.get(0)).longValue());
        }

        return originalId;
    }
    
    @Override
    @Transactional
    public  Map<String, List<String>> getAllCustomFieldNames() {
    	// asset path -> names of the custom fields in its groups
    	Map<String, List<String>> cfs = new HashMap<String, List<String>>();
    	CustomFieldPersistenceService cfDao = new CustomFieldPersistenceService();
    	cfDao.setTemplate(getTemplate());
    	// Lists are keyed by asset path, so groups that share a path merge into one list. For
    	// example, groups on path "a" with fields [x] and [y, z] give "a" -> [x, y, z]. Names are
    	// appended in the order getAllGroups returns them, and duplicate names are kept.
    	List<CustomFieldGroup> grps = cfDao.getAllGroups();
    	for (CustomFieldGroup g : grps) {
    		String assetPath = g.getAssetPath();
    		List<String> names = cfs.get(assetPath);
    		if (names == null) {
    			names = new ArrayList<String>();
    		}
    		List<CustomField> cflds = g.getCustomFieldList();
    		for (CustomField cfld : cflds) {
    			names.add(cfld.getName());
    		}
    		// Putting the same list back for an existing path is harmless. For a new path, this is
    		// the only place its list enters the map.
    		cfs.put(assetPath, names);
    	}
    	return cfs;
    }
    
    @Override
    public Session getCurrentSession() {
        // executeWithNativeSession hands the callback the Hibernate Session the template is using,
        // not a proxy, and the callback returns it as is.
        return (Session)getTemplate().executeWithNativeSession(new HibernateCallback() {
            @Override
            public Session doInHibernate(Session session) {
                return session;
            }
        });
    }
    
}
