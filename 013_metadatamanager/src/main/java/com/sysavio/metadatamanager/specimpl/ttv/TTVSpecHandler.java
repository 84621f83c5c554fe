/*
 * Handler for the "TTV" spec, where assets are identified by their numeric asset id rather than by
 * spec fields. Lookup, save, revision history, copy and compare methods turn a long id into a
 * TTVId with IdentifierFactory. They load trees through the inherited getAssetTree or the
 * metadataManagerDAO, and pass the results to AssetCopier or AssetComparator. Every asset type and
 * path counts as part of the spec, and old and new children are matched by asset id during a
 * merge. Saving unwraps, fully loads and evicts the tree before merging, then reloads the stored
 * result.
 */
package com.sysavio.metadatamanager.specimpl.ttv;

import com.sysavio.metadatamanager.AssetCopyException;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.RootAssetRevision;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.model.compare.IAssetCompareReport;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.SpecHandlerBase;
import com.sysavio.metadatamanager.util.AssetUtil;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

public class TTVSpecHandler extends SpecHandlerBase implements ITTVDataModelHandler {
	
	private static final String TTV_ROOTELEMENT_NAME = "tns:TTVSpec";	
	private static final String ECMF_ROOTELEMENT_NAME = "ECMFSpec";	

	public TTVSpecHandler(){
		super();
		this.alias = "TTV";
		this.rootElementName = TTV_ROOTELEMENT_NAME;
	}

	@Override
	public IIdentifier extractId(Asset asset) {
		return asset.getTTVId();
	}
	
	@Override
	public SearchCriteria prepareSearchPathById(List<Field> fields) {
		// There are no identifier fields to turn into a search, so callers always receive null
		// here.
		return null;
	}
	
	@Override
	public IdentifierBase getIdentifier() {
		TTVId id = new TTVId();
		// Each call builds a fresh identifier whose id is 0, which is invalid until set, and gives
		// it this handler's search service.
		id.setSearchService(searchService);
		return id;
	}
	
	@Override
	protected Map<String, String> translate(List<String> fields) {
		Map<String,String> fieldsXPath = new HashMap<String,String>();
		for(String field:fields){
			// Field names are already paths, so each maps to itself, e.g. "/@assetId" ->
			// "/@assetId".
			fieldsXPath.put(field, field);
		}		
		return fieldsXPath;
	}	

	@Override
	public TTVId getTTVId(Asset asset, Asset rootAsset) throws SearchException {
		TTVId ttvId = asset.getTTVId();
		// An id of 0 or below is reported as null, i.e. the asset has not yet been stored.
		return ttvId.getId() <= 0 ? null : ttvId;
	}

	@Override
	public Asset getAsset(Long assetId) throws SearchException {
		TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId);
		return getMetadataManagerDAO().getAsset(ttvId, false, true);
	}

	@Override
	public Asset getDeletedAsset(TTVId ttvId, boolean filterRevisions) throws SearchException {
		return getMetadataManagerDAO().getDeletedAsset(ttvId, filterRevisions);
	}

	@Override
	public boolean isXPathPartOfSpec(String assetType, String ttvXPath) {
		return true;
	}
	
	@Override
	@Transactional
	public void delete(Asset asset) throws SearchException {
		metadataManagerDAO.delete(asset);
	}
	
	@Override
	@Transactional(readOnly=true)
	public Asset getAsset(TTVId id) throws SearchException {
		// Passes a null revision, so the lookup goes through getAssetTree(id, null, true, true);
		// getAssetWithDeletedRelationships differs only by passing false as the last flag.
		return getAsset(id,null);
	}
	
	@Override
	@Transactional(readOnly=true)
	public Asset getAssetWithDeletedRelationships(TTVId id)
			throws SearchException {
		return getAssetTree(id,null,true,false);
	}
	
	@Override
	@Transactional
	public Asset saveAsset(Asset asset, boolean saveAsDraft) throws MetadataException {
		// Saves without a revision source, comment or external revision.
		return saveAsset(asset,null,null,null,saveAsDraft);
		
	}
	
	@Override
	@Transactional
	public Asset getAsset(TTVId id, String revision)
			throws SearchException {
		return getAssetTree(id,revision,true,true);
	}
	
	@Override
	@Transactional
	public List<RootAssetRevision> getRevisions(TTVId id) throws SearchException
	{
		// Loads through the DAO directly; only a Group, the top-level asset, has revisions, so any
		// other type is rejected.
		Asset topLevelAsset = metadataManagerDAO.getAsset(id, true,true);
		if(!(topLevelAsset instanceof Group)){
			throw new SearchException("Asset with TTVID["+id+"] is not a top level asset, thus no revision history.");
		}
		return ((Group)topLevelAsset).getRevisions();
	}

	@Override
	@Transactional
	public Asset saveAsset(Asset asset, String revisionSource, String revisionComment, String externalRevision, boolean saveAsDraft) throws MetadataException {
		AssetUtil assetUtil = new AssetUtil();
		// Unwrapped before the Group check, so a wrapped top-level asset is still accepted.
		asset = assetUtil.unWrap(asset);
		if(!(asset instanceof Group)){
			throw new MetadataException("Asset:"+asset+", is not a top level asset, can not be saved.");
		}
		//preload the tree elements if it is a lazy loaded merge tree
		asset.loadCompleteTree();		
		// Order matters here: the tree is fully loaded before it is evicted from the current
		// session.
		AssetUtil.evictAssetTree(asset, metadataManagerDAO.getCurrentSession());
		RootAssetRevision rootAssetRevision = null;
		rootAssetRevision = new RootAssetRevision(revisionSource, revisionComment, externalRevision);
		List<Asset> toBeMergedAssets =  new ArrayList<Asset>();
		toBeMergedAssets.add(asset);
		// The list holds only the one top-level asset; the first merged result's id is then used
		// to reload it, so the caller gets the stored state rather than the object passed in.
		List<Asset> mergedAssets = mergeSaveAssets(toBeMergedAssets,true,rootAssetRevision, false, saveAsDraft);
		if(mergedAssets != null && mergedAssets.size() > 0 ){
			TTVId tid = mergedAssets.get(0).getTTVId();
			try {
				return getAsset(tid);
			} catch (SearchException se) {
				// Only the message of the search failure is kept in the new exception.
				throw new MetadataException(se.getMessage());
			}
		}
		// Reached when the merge returns null or an empty list.
		return null;
	}

	@Override
	protected boolean isAssetTypePartOfSpec(String assetType) {
		return true;
	}

	@Override
	protected Asset searchNewTargetAsset(String oldTargetAssetType, Asset newAsset, Asset oldTargetAsset) {
		// Finds the counterpart inside the new tree by the old target's asset id.
		return newAsset.getAsset(oldTargetAsset.getTTVId().getId());
	}

	/**
	 * A TTV asset has no spec identifier fields (prepareSearchPathById gives none): a stored child is matched
	 * among the new children by its id, as searchNewTargetAsset matches it.
	 */
	@Override
	protected Asset findAsset(Asset searchCandidate, List<Asset> searchTargets) {
		for (Asset searchTarget : searchTargets) {
			// Compares raw ids, so the first target with an equal id wins, including two unsaved
			// assets whose ids are both 0.
			if (searchTarget.getTTVId().getId() == searchCandidate.getTTVId().getId()) {
				return searchTarget;
			}
		}
		return null;
	}

	@Override
	protected Asset searchTargetAssetInMemory(Asset newTargetAsset, Asset rootAsset, Asset oldAsset) {
		// A new target with no id, or one at or below 0, has not been stored, so it has no
		// counterpart in the old tree.
		if(newTargetAsset.getTTVId() == null || newTargetAsset.getTTVId().getId() <= 0){
			return null;
		}else{
			return oldAsset.getAsset(newTargetAsset.getTTVId().getId());
		}
	}

    @Override
    @Transactional
    public Asset copyAsset(long assetId, boolean referenceOriginal) throws AssetCopyException
    {
        try
        {
            // A lookup failure becomes an AssetCopyException that names the id.
            final Asset asset = getAsset(assetId);
            return copyAsset(asset, referenceOriginal);
        }
        catch (SearchException se)
        {
            String msg = "Failed to find asset[" + assetId + "] to copy, error: " + se.getLocalizedMessage();
            throw new AssetCopyException(msg, se);
        }
    }

    @Override
    public Asset copyAsset(final Asset asset, boolean referenceOriginal) throws AssetCopyException
    {
        AssetCopier copier = new AssetCopier();
        return copier.copyAssetTree(asset, referenceOriginal);
    }

    @Override
    @Transactional
    public Asset overwriteAssetCopy(long copiedAssetId) throws AssetCopyException
    {
        final Asset copy;
        try
        {
            copy = getAsset(copiedAssetId);
        }
        catch (SearchException se)
        {
            String msg = "Failed to find copied asset[" + copiedAssetId + "], error: " + se.getLocalizedMessage();
            throw new AssetCopyException(msg, se);
        }

        final Long originalAssetID = copy.getOriginalAssetID();
        // Only an asset with an original id is a copy; any other asset is refused.
        if (originalAssetID == null)
        {
            String msg = "Cannot overwrite asset copy[" + copiedAssetId + "] since the asset is not a copy.";
            throw new AssetCopyException(msg);
        }

        final Asset original;
        try
        {
            original = getAsset(originalAssetID);
        }
        catch (SearchException se)
        {
            String msg = "Failed to find asset[" + originalAssetID + "] to copy, error: " + se.getLocalizedMessage();
            throw new AssetCopyException(msg, se);
        }

        AssetCopier copier = new AssetCopier();
        // The original's tree is written onto the loaded copy, and the same copy instance is
        // returned.
        copier.overwriteAssetTreeCopy(original, copy);
        return copy;
    }

    @Override
    @Transactional
    public Collection<Asset> getAssetCopies(long assetId) throws SearchException
    {
        Collection<TTVId> copiedAssetIDs = getAssetCopyIds(assetId);
        Collection<Asset> copiedAssets = new ArrayList<Asset>();
        // A null from the DAO yields an empty collection; each copy is loaded by its own getAsset
        // call.
        if(copiedAssetIDs != null) {
            for(TTVId copiedAssetID : copiedAssetIDs)
            {
                copiedAssets.add(getAsset(copiedAssetID));
            }
        }    
        return copiedAssets;
	}

    @Override
    @Transactional
	public Collection<TTVId> getAssetCopyIds(long assetId)
    {
        TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId);
        return getMetadataManagerDAO().getAssetCopyIds(ttvId);
    }

    @Override
    @Transactional
    public Asset getOriginalAsset(long copiedAssetId) throws SearchException
    {
    	TTVId ttvId = getOriginalAssetId(copiedAssetId);
        // Returns null rather than failing when the DAO finds no original.
        return (ttvId!=null) ? getAsset(ttvId) : null;
    }

    @Override
    @Transactional
    public TTVId getOriginalAssetId(long copiedAssetId)
    {
        TTVId ttvId = IdentifierFactory.getTTVIdentifier(copiedAssetId);
        return getMetadataManagerDAO().getOriginalAssetId(ttvId);
    }

    @Override
	public IAssetCompareReport compareAssets(Asset asset1, Asset asset2) 
	{
		AssetComparator comparator = new AssetComparator();
		return comparator.compare(asset1, asset2);
	}

	@Override
	@Transactional
	public IAssetCompareReport compareAssetWithRevision(long assetId, String revision)
			throws SearchException {
		TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId);
		// The current asset is passed first and the revision second, so the report reads from
		// current to revisioned.
		Asset currentAsset = getAsset(ttvId);
		Asset revisionedAsset  = getAsset(ttvId, revision);
		return compareAssets(currentAsset, revisionedAsset);
	}

	@Override
	@Transactional
	public IAssetCompareReport compareAssetRevisions(long assetId, String revision1, String revision2) throws SearchException  
	{
		TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId);
		Asset revisionedAsset1  = getAsset(ttvId, revision1);
		Asset revisionedAsset2  = getAsset(ttvId, revision2);		
		return compareAssets(revisionedAsset1, revisionedAsset2);
	}

	@Override
	@Transactional
	public IAssetCompareReport compareAssetWithCopy(long copiedAssetId) throws SearchException
	{
		// The copy is checked before the original is looked up; the original is passed first to
		// the comparison.
		Asset copy = getAssetCopyForComparison(copiedAssetId);		
		Asset original = getOriginalAsset(copiedAssetId);
		return compareAssets(original, copy);
	}

	@Override
	public boolean areAssetsDifferent(Asset asset1, Asset asset2) 
	{
		AssetComparator comparator = new AssetComparator();
		return comparator.isDifferent(asset1, asset2);
	}

	@Override
	@Transactional
	public boolean isAssetDifferentFromRevision(long assetId, String revision)
			throws SearchException 
	{
		TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId);
		Asset currentAsset = getAsset(ttvId);
		Asset revisionedAsset  = getAsset(ttvId, revision);
		return areAssetsDifferent(currentAsset, revisionedAsset);
	}

	@Override
	@Transactional
	public boolean areAssetRevisionsDifferent(long assetId, String revision1, String revision2)	throws SearchException 
	{
		TTVId ttvId = IdentifierFactory.getTTVIdentifier(assetId);
		Asset revisionedAsset1  = getAsset(ttvId, revision1);
		Asset revisionedAsset2  = getAsset(ttvId, revision2);		
		return areAssetsDifferent(revisionedAsset1, revisionedAsset2);
	}

	@Override
	@Transactional
	public boolean isAssetCopyDifferent(final long copiedAssetId) throws SearchException
	{
		Asset copy = getAssetCopyForComparison(copiedAssetId);		
		Asset original = getOriginalAsset(copiedAssetId);
		return areAssetsDifferent(original, copy);
	}

	private Asset getAssetCopyForComparison(long assetId) throws SearchException {
		final Asset asset = getAsset(assetId);
		// Comparing makes sense only for copies, so an asset that is not a copy fails as a search
		// error.
		if(!asset.isCopy())
		{
			String msg = "The asset["+assetId+"] is not a copy and cannot be compared to the original asset.";
			throw new SearchException(msg);
		}
		return asset;
	}

	@Override
	public Document convertAssetToXMLDocument(Asset asset)
			throws TranslationException {
        List<Asset> assetList = new ArrayList<Asset>();
        assetList.add(asset);
        // Wraps the single asset in a list because the binder takes a list of assets.
        return new ECMFBinder().bind(assetList);
	}

	@Override
	public String getSpecDisplayName() {
		return "TTV";
	}

	@Override
	public String getSpecAlias(Document doc){
		String name = doc.getDocumentElement().getNodeName();
		// getNodeName includes the prefix, so "tns:TTVSpec" and "ECMFSpec" give this handler's
		// alias while a bare "TTVSpec" gives null.
		return (name.equals(ECMF_ROOTELEMENT_NAME)||name.equals(this.rootElementName)) ? this.getAlias() : null;
	}
}
