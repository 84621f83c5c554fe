package com.sysavio.metadatamanager.specimpl;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Asset validation routines
 *
 */
class AssetValidator {

	private SpecHandlerBase parentHandler;
	
	public AssetValidator(SpecHandlerBase specificationHandler) {
				
		this.parentHandler = specificationHandler;

	}
	
	/**
	 * Validate an asset for uniqueness prior to persistence
	 * @param supplied rootAsset
	 * @throws MetadataException thrown if not unique
	 */
	public void validate(Asset rootAsset) throws MetadataException {
		Collection<ISpecHandler> handlers = getSpecificationHandlersForValidation();
		for (ISpecHandler handler : handlers) {
			validateAssetInTree(rootAsset, handler);
		}
	}
	
	/**
	 * Validate an asset for uniqueness prior to persistence
	 * @param supplied rootAsset
	 * @throws MetadataException thrown if not unique
	 */
	public void validateWithCurrentSpecification(Asset rootAsset) throws MetadataException {
		validateAssetInTree(rootAsset, this.parentHandler);
	}
	
	/**
	 * Validate an asset for uniqueness prior to persistence
	 * @param supplied rootAsset
	 * @throws MetadataException thrown if not unique
	 */
	public void validateForPersistence(Asset rootAsset) throws MetadataException {
		List<Asset> assets = getAssetsInTree(rootAsset);
		for (Asset currentAsset : assets) {
			doValidateForPersistence(currentAsset);
		}
	}

	/**
	 * Validate an asset and its sub-tree using a supplied specification handler
	 * @param rootAsset the asset
	 * @param handler the specification handler using which to perform the lookup
	 * @throws MetadataException thrown if not unique
	 */
	private void validateAssetInTree(Asset rootAsset, ISpecHandler handler) throws MetadataException {
		List<Asset> assets = getAssetsInTree(rootAsset);
		Collection<SearchCriteria> assetKeys = new ArrayList<SearchCriteria>(); 
		for (Asset  currentAsset : assets) {
			validateAssetInTree(currentAsset, handler, assetKeys);

		}
	}


	/**
	 * Returns a list containing the asset and its sub-tree assets.<br>
	 * The ordering will be breadth-first.
	 * @param asset asset
	 * @return list containing assets.
	 */
	private List<Asset> getAssetsInTree(Asset asset) {
		List<Asset> assets = new ArrayList<Asset>();
		getAssetsInTree(asset, assets);
		return assets;
	}
	
	/**
	 * Adds all assets in the tree into the supplied list
	 * @param asset asset
	 * @param assets list to place assets into
	 */
	private void getAssetsInTree(Asset asset, List<Asset> assets) {
		assets.add(asset);
		for (int currentIndex=0; currentIndex < assets.size(); currentIndex++) {
			Asset currentAsset = assets.get(currentIndex);
			if (currentAsset.getRelations() == null)
				continue;
			
			for (Relation relation : currentAsset.getRelations()) {
				Asset target = relation.getTargetAsset();
				if (!assets.contains(target))
					assets.add(target);
			}			
		}

	}


	/**
	 * Validate an asset and its sub-tree using a supplied specification handler
	 * @param asset the asset
	 * @param handler the specification handler using which to perform the lookup
	 * @param assetKeys A list of keys which may have already been processed.  This method will
	 * expand the list as assets get processed.
	 * @throws MetadataException thrown when uniqueness voilation occurs.
	 */
	private void validateAssetInTree(Asset asset, ISpecHandler handler, Collection<SearchCriteria> assetKeys) throws MetadataException {
		SearchCriteria assetKey = getAssetSpecificationKey(asset, handler);
		if (assetKey == null || assetKey.isEmptyCriteria() )
			return;
		
		if (hasAssetKey(assetKeys, assetKey)) {
			String specificationName = handler.getSpecName();
			String msg = "Found multiple assets in asset tree with key " + assetKey.toString() + " for specification " + specificationName + ".";
			throw new MetadataException(msg);
		}
		
		assetKeys.add(assetKey);
	}
	

	/**
	 * Returns the identifier for the asset based upon the specification supplied
	 * @param asset the asset
	 * @param handler the handler for the specification to use as the lookup mechanism
	 * @return the identifier
	 */
	private SearchCriteria getAssetSpecificationKey(Asset asset, ISpecHandler handler) {
		IIdentifier identifier= handler.extractId(asset);
		
		if (!identifier.isValidIdentifier())
			return null;
		
		
		Map<String, String> idPaths = identifier.getTTVPaths();
		Map<String,String> identifiers = identifier.getSpecIdentifiers();
		SearchCriteria criteria = new SearchCriteria();
		for (String specificationIDXPath: idPaths.keySet() ) {

			String ttvIDXPath = idPaths.get(specificationIDXPath);
			String value = identifiers.get(specificationIDXPath);
			
			if (AssetSearchKey.ASSET_ID.toString().equals(ttvIDXPath)) {
				return null;
			}
			
			if (value !=null && value.equals(""))
				value = null;
			criteria.put(ttvIDXPath,value);
		}
		return criteria;
	}
	

	/**
	 * Checks whether a key with the same criteria has already been collected
	 * @param assetKeys keys collected so far
	 * @param assetKey key to look for
	 * @return true if an equal key is present
	 */
	private boolean hasAssetKey(Collection<SearchCriteria> assetKeys, SearchCriteria assetKey) {

		for (SearchCriteria currentAssetKey : assetKeys) {
			if (assetKey.hasSameCriteria(currentAssetKey))
				return true;
		}
		return false;
	}


	/**
	 * Get the spec handlers to use when performing the validation.
	 * @return the spec handlers.
	 */
	private Collection<ISpecHandler> getSpecificationHandlersForValidation() {
		ValidatorHelper helper = ValidatorHelper.getInstance();
		
		return helper.getSpecificationHandlersForValidation();
	}


	/**
	 * Validate the passed in asset to ensure that it can be persisted.  If it cannot be persisted because there
	 * exist key conflicts, an exception will be thrown.
	 * @param asset
	 * @throws MetadataException
	 */

	private void doValidateForPersistence(Asset asset) throws MetadataException {
		Asset root = asset.getRoot() != null ? asset.getRoot() : asset;
		TTVId rootId = root.getTTVId();
		Long docId = null;
		Long originalDocId = root.getOriginalAssetID();
		if (rootId.isValidIdentifier()){
			docId = rootId.getId();
		}
		
		if (docId == null && root.getOriginalAssetID() != null)
			return;


		if (!asset.getSpecKeyValuesHasChanged()) 
			return;

		 
		Long assetId = asset.getId();
		Collection<ISpecHandler> handlers;
		// An asset already saved under a saved root uses its own handler set; otherwise every
		// registered handler is used.
		if (docId != null && assetId != null && assetId >= 1)
			handlers = asset.getSpecHandlersForValidation();
		else
			handlers = getSpecificationHandlersForValidation();
		
		if (handlers == null || handlers.isEmpty())
			return;
		
		//Build a list of asset tree roots that are excluded from the search
		ExpList docIdExpList = new ExpList();

		if (docId != null) {
			List<String> values = new ArrayList<String>();
			values.add(String.valueOf(docId));

			PredicateRightValue ignoreMe = new PredicateRightValue("/@documentId", "ECMFSpec", FieldType.ASSET, 
					values, LogicalOperator.NOTEQUAL, false);
			docIdExpList.addItem(new ExpValue(ignoreMe));
			
			
			if ((originalDocId == null) || (originalDocId <= 0)) {
			ExpList checkOriginalList = new ExpList("OR");
			PredicateRightValue checkOriginal = new PredicateRightValue("/@originalDocumentId", "ECMFSpec", FieldType.ASSET, 
					values, LogicalOperator.NOTEQUAL, false);
			checkOriginalList.addItem(new ExpValue(checkOriginal));
			
			Predicate checkOriginalEmpty = new Predicate("/@originalDocumentId", "ECMFSpec", FieldType.ASSET, 
					  LogicalOperator.ISEMPTY, false);
			checkOriginalList.addItem(new ExpValue(checkOriginalEmpty));

			docIdExpList.addItem(checkOriginalList);
			}
		}

		// For a copy, also excludes the original and the other copies of that original.
		if (originalDocId != null && originalDocId > 0) {
			List<String> oaValues = new ArrayList<String>();
			oaValues.add(String.valueOf(originalDocId));
			
			PredicateRightValue checkIfDocIsOriginal = new PredicateRightValue("/@documentId", "ECMFSpec", FieldType.ASSET, 
					oaValues, LogicalOperator.NOTEQUAL, false);
			docIdExpList.addItem(new ExpValue(checkIfDocIsOriginal));
			
			ExpList checkIfItIsAnotherCopyOfOrigList = new ExpList("OR");
			PredicateRightValue checkIfItIsAnotherCopyOfOrig = new PredicateRightValue("/@originalDocumentId", "ECMFSpec", FieldType.ASSET, 
					oaValues, LogicalOperator.NOTEQUAL, false);
			checkIfItIsAnotherCopyOfOrigList.addItem(new ExpValue(checkIfItIsAnotherCopyOfOrig));
			
			Predicate checkOriginalEmpty = new Predicate("/@originalDocumentId", "ECMFSpec", FieldType.ASSET, 
					  LogicalOperator.ISEMPTY, false);
			checkIfItIsAnotherCopyOfOrigList.addItem(new ExpValue(checkOriginalEmpty));

			docIdExpList.addItem(checkIfItIsAnotherCopyOfOrigList);
			

	    }
		

		

		AssetSearchService service = parentHandler.searchService;
		// Gathers every key checked so far; the error message lists all of them up to the one that
		// failed.
		StringBuilder searchAssetSpecKeys = new StringBuilder();
		for (ISpecHandler handler : handlers) {
			SearchCriteria assetKey = getAssetSpecificationKey(asset, handler);
			if (assetKey == null || assetKey.isEmptyCriteria()) 
				continue;
			ExpList searchFields = new SearchFieldBuilder().getAssetSearchFields(assetKey, false);

			if (searchFields != null && !searchFields.isEmpty()) {
				searchAssetSpecKeys.append(handler.getSpecName() + ".assetKey=" + assetKey.toString() +":");
				Collection<Long> docIDs = service.searchForDocId(searchFields, false, docIdExpList);
				int matchingAssetCount = (docIDs !=null ? docIDs.size() : 0);
				if (matchingAssetCount > 0) {
					String assetName = "Asset[";
					assetName += (asset.getTTVId().isValidIdentifier() ?asset.getId() : asset.getAssetType());
					assetName +="]";
					String msg = assetName + " has key(s) which is/are not unique in the system. ";
					msg += searchAssetSpecKeys.toString();
					throw new MetadataException(msg);
				}
			}
		}
		
	}	

}
