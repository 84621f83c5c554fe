/*
 * Declares the persistence operations of the metadata manager: saving asset trees; reading them as
 * the latest version, as deleted, or by revision number; and deleting them, with TTVId as the key.
 * It also declares lookups of copy and original asset ids, custom field names per key, and the
 * current Hibernate session.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * Interface of persistence functionality for MetadataManager.
 */
public interface MetadataManagerDAO {
    
    // CRUD stuff
    public TTVId saveAsset(Asset asset) throws MetadataException;
    public Asset getAsset(TTVId identifier, boolean isGettingLatest, boolean withCurrentSession) throws SearchException;
    public Asset getDeletedAsset(TTVId identifier, boolean withCurrentSession) throws SearchException;    
    public Asset getAsset(TTVId identifier, int revisionNumber, boolean withCurrentSession, boolean isGettingLatest) throws InvalidRevisionException, SearchException;
    /**
     * Takes the same arguments and declares the same checked exceptions as the revision-based
     * getAsset above.
     */
    Asset getAssetFromCurrentSession(TTVId identifier, int revisionNumber, boolean withCurrentSession, boolean isGettingLatest) throws InvalidRevisionException, SearchException;
    void delete(Asset asset) throws SearchException;
    
    // Utility stuff
    public Collection<TTVId> getAssetCopyIds( TTVId assetIdentifier );
    public TTVId getOriginalAssetId( TTVId assetIdentifier );
    public Map<String, List<String>> getAllCustomFieldNames();
    public Session getCurrentSession();

}
