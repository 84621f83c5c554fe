/*
 * Keeps one shared instance that picks, from the handlers registered in SpecHandlerFactory, those
 * worth checking when an asset changes. A handler is skipped if it is the one named "TTV", if it
 * has no identifier paths, if one of its paths is the asset id, or if an earlier handler has the
 * same path set. For each save, setSpecKeyValueHasChanged compares those paths between the new and
 * merged asset. It then records on the merged asset which handlers saw a change, and a flag for
 * whether any did.
 */
package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.spec.ISpecHandler;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ValidatorHelper {
	
	/**
	 * Created on the first getInstance call, which runs under the class lock, so concurrent first
	 * calls build only one instance.
	 */
	private static ValidatorHelper instance = null;
	
	/**
	 * Insertion-ordered, so handlers are later checked in the order the factory map yielded them.
	 */
	private Set<ISpecHandler> specHandlersForValidation = new LinkedHashSet<ISpecHandler>();
	
	public synchronized static ValidatorHelper getInstance() {
		if (instance == null) {
			instance = new ValidatorHelper();
		}
		return instance;
	}

	private ValidatorHelper(){
		// The handler set is filled only here, so it reflects the factory's handlers as they were
		// at the first getInstance call.
		setSpecificationHandlersForValidation();
	}
	
	private Collection<ISpecHandler> setSpecificationHandlersForValidation() {
		Map<String, ISpecHandler> specHandlerMap = SpecHandlerFactory.getHandlers();
		Collection<Set<String>> allTTVIdentifiers = new HashSet<Set<String>>();
		for(ISpecHandler handler:specHandlerMap.values()){
			if(handler.getSpecName().equals("TTV")) continue;
			Set<String> ttvIdentifier = getTTVIdentifiers(handler);

			// Path sets are compared with set equality, so handlers with paths {"/a","/b"} and
			// {"/b","/a"} count as duplicates, and only the first one met is kept.
			if(ttvIdentifier != null && ttvIdentifier.size() != 0 && !(allTTVIdentifiers.contains(ttvIdentifier))){
				allTTVIdentifiers.add(ttvIdentifier);
				specHandlersForValidation.add(handler);
			}
		}
		return specHandlersForValidation;
	}
	
//	returns null when the handler's identifier paths include the asset id
	private Set<String> getTTVIdentifiers(ISpecHandler handler) {
		Set<String> ttvXPaths = new HashSet<String>();
		
		Map<String,String> identifiers = handler.getIdentifier().getTTVPaths();
		boolean hasPersistenceKey=false;
		for(String ttvPath:identifiers.values()){
			// Stops at the first asset id path; the paths gathered so far are discarded, because
			// null is returned.
			if(AssetSearchKey.ASSET_ID.toString().equals(ttvPath)){
				hasPersistenceKey =true;
				break;
			}
			ttvXPaths.add(ttvPath);
		}
		if(hasPersistenceKey==true)
			return null;
		return ttvXPaths;
	}

	public Collection<ISpecHandler> getSpecificationHandlersForValidation() {
		return specHandlersForValidation;
	}

	public void setSpecKeyValueHasChanged(Asset newAsset, Asset mergedAsset) {
		Collection<ISpecHandler> handlers = getSpecificationHandlersForValidation();
		Set<ISpecHandler> assetSpecHandlersForValidation = new LinkedHashSet<ISpecHandler>();

		for(ISpecHandler handler:handlers){
			Set<String> ttvIdentifiers = getTTVIdentifiers(handler);
			boolean specKeyHasChanged = false;
			for(String xpath:ttvIdentifiers){
				Field oFld = mergedAsset.getFirstField(xpath);
				Field nFld = newAsset.getFirstField(xpath);
				// A path found in neither asset is not a key of this asset, while a path present
				// in only one means the key was added or removed.
				if( (oFld == null) && (nFld == null) ){
//					ignore none spec keys
					continue;
				}else if( (oFld == null) || (nFld == null) ) {
					specKeyHasChanged = true;
				}else{
					// A change is decided by Field.equals; the loop keeps going after a change,
					// but the outcome stays true.
					if(!oFld.equals(nFld))
						specKeyHasChanged = true;
				}
			}
			if(specKeyHasChanged) assetSpecHandlersForValidation.add(handler);
		}
		// The set is always replaced, even when empty, so a result left from an earlier call does
		// not remain.
		mergedAsset.setSpecHandlersForValidation(assetSpecHandlersForValidation);
		if(assetSpecHandlersForValidation.size() > 0 ){
			mergedAsset.setSpecKeyValuesHasChanged(true);
		}else{
			mergedAsset.setSpecKeyValuesHasChanged(false);
		}
	}
}
