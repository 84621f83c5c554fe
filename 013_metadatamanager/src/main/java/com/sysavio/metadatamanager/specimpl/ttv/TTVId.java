/*
 * Identifier for an asset, holding a numeric id under the single path "/@assetId".
 * getSpecIdentifiers maps that path to the id as text, getTTVPaths maps it to itself, and
 * setSpecIdentifiers reads it back. Only positive ids are valid, and equals only matches two valid
 * instances with the same id.
 */
package com.sysavio.metadatamanager.specimpl.ttv;

import com.ericsson.cms.criteria.ExpList;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class TTVId extends IdentifierBase {

	private static final long serialVersionUID = -7715180869303619010L;
	private long id;
	/**
	 * Serves both as the path and as the map key in every identifier map built here.
	 */
	private static String TTV_ID = "/@assetId";
	
	public TTVId() {}
	public TTVId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public Map<String,String> getSpecIdentifiers(){
		Map<String,String> map = new HashMap<String,String>();
		map.put(TTV_ID, String.valueOf(id));
		return map;
	}
	
	public Map<String,String> getTTVPaths(){
		Map<String,String> paths = new HashMap<String,String>();
		// The path maps to itself, e.g. "/@assetId" -> "/@assetId", so callers reading the values
		// get the path rather than an id.
		paths.put(TTV_ID, TTV_ID);
		return paths;
	}
	
	public void setSpecIdentifiers(Map<String, String> identifiers) {
		Iterator<Map.Entry<String, String>> fields = identifiers.entrySet().iterator();
		while(fields.hasNext()){
			Map.Entry<String, String> entry = fields.next();	
			if(entry.getKey().equals(TTV_ID)){
				// Entries with other keys are ignored; a non-numeric value makes Long.parseLong
				// throw NumberFormatException.
				setId(Long.parseLong(entry.getValue()));
			}		
		} 		
	}
	protected ExpList buildSearchFields(SearchCriteria criteriaMap) {
		return new SearchFieldBuilder().getAssetSearchFields(criteriaMap, false); 
	}
	
	public boolean isValidIdentifier() {
		// Zero, which is the default from the no-argument constructor, and negative ids are both
		// invalid.
		if(id > 0){
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int; for id 5 the high bits are zero, giving 31 * 1 + 5 =
		// 36.
		result = prime * result + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Two separate TTVId(0) objects are unequal although their hash codes match, while any
		// instance still equals itself through the identity check above.
		TTVId other = (TTVId) obj;
//		distinct ids are only equal when both are valid
		if(this.isValidIdentifier() && other.isValidIdentifier()){
			if (id != other.id)
				return false;
		}
		else
			return false;
		return true;
	}
	
}
