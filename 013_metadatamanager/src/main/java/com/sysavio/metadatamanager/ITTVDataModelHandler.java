/*
 * Joins the copy and compare services with reading, saving and deleting asset trees, so one
 * implementation serves all three roles. Assets are addressed by a raw id or a TTVId, optionally
 * at a revision, and getRevisions lists the revisions. A save can be a draft and can carry a
 * revision source, comment and external revision. Reads and delete declare SearchException, saves
 * MetadataException.
 */
package com.sysavio.metadatamanager;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.List;

/**
 * Stores and reads asset trees of the internal TTV model (Spring bean "TTVSpecHandler").
 */
public interface ITTVDataModelHandler extends IAssetCopyService, IAssetCompareService {

	public Asset getAsset(Long assetId) throws SearchException;

	public Asset getAsset(TTVId id) throws SearchException;

	/**
	 * The asset at the given revision; a null revision gives the latest.
	 */
	public Asset getAsset(TTVId id, String revision) throws SearchException;

	public Asset getAssetWithDeletedRelationships(TTVId id) throws SearchException;

	public Asset getDeletedAsset(TTVId ttvId, boolean filterRevisions) throws SearchException;

	public List<RootAssetRevision> getRevisions(TTVId id) throws SearchException;

	public Asset saveAsset(Asset asset, boolean saveAsDraft) throws MetadataException;

	public Asset saveAsset(Asset asset, String revisionSource, String revisionComment, String externalRevision,
			boolean saveAsDraft) throws MetadataException;

	public void delete(Asset asset) throws SearchException;

	public boolean isXPathPartOfSpec(String assetType, String ttvXPath);
}
