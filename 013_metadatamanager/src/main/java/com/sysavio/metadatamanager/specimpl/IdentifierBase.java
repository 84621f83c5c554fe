package com.sysavio.metadatamanager.specimpl;

import com.ericsson.cms.criteria.ExpList;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.SearchCriteria;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.SearchFieldBuilder;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.binder.ECMFBinder;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

/**
 * Base identifier object for all identifier specific implementations
 * 
 * This is the base object useful for a combination of a specs unique identifier in the spec being translated 
 * combined with a mappings to a corresponding xpath tag in the TTV grammer.
 */
public abstract class IdentifierBase implements IIdentifier, Serializable
{
	private static final Logger logger = Logger.getLogger(IIdentifier.class); 
	private static final long serialVersionUID = 2127389786395783352L;
	private AssetSearchService searchService;
	private URL mappingResourceUrl;
	

	/**
	 * @return the mappingResourceUrl
	 */
	public URL getMappingResourceUrl() {
		return mappingResourceUrl;
	}

	/**
	 * @param mappingResourceUrl the mappingResourceUrl to set
	 */
	public void setMappingResourceUrl(URL mappingResourceUrl) {
		this.mappingResourceUrl = mappingResourceUrl;
	}

	
	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.spec.IIdentifier#getAsset()
	 */
	@Override
	@Transactional()
	public Asset getAsset() throws SearchException
	{
		logger.debug("In Identfier.getAsset()");

		List<Document> docs = new ArrayList<Document>();

		SearchCriteria criteriaMap = buildSearchCriteriaMap(getSpecIdentifiers(), getTTVPaths());

		ExpList assetSearchFields = buildSearchFields( criteriaMap);
		docs = searchService.search(assetSearchFields, true);
		if (docs.size() == 0)
			throw new SearchException("No document found with id: " + criteriaMap.toString());

		if (docs.size() > 1)
			throw new SearchException("Multiple documents found with id: " + criteriaMap.toString());

		List<Asset> rootAssets = new ECMFBinder().bind(docs.get(0));
		return rootAssets.get(0);
	}

	/* (non-Javadoc)
	 * @see com.sysavio.metadatamanager.spec.IIdentifier#getAssetTTVId()
	 */
	@Override
	@Transactional()
	public TTVId getAssetTTVId()throws SearchException
	{
		logger.debug("In Identfier.getAssetTTVId()");

		Collection<Long> assetIDs = new ArrayList<Long>();
		SearchCriteria criteriaMap = buildSearchCriteriaMap(getSpecIdentifiers() ,getTTVPaths() );
		ExpList assetProperties = buildSearchFields( criteriaMap);
		assetIDs = searchService.searchForDocId(assetProperties, true );
		if (assetIDs.size() == 0) 
			throw new SearchException("No asset found with id: " + criteriaMap.toString());

		if (assetIDs.size() > 1)
			throw new SearchException("Multiple assets found with id: " + criteriaMap.toString());
		
		return new TTVId(assetIDs.iterator().next().longValue());
	}

	/**
	 * builds a search field based on all non-null keys
	 * @return search fields object 
	 */
	protected ExpList buildSearchFields( SearchCriteria criteriaMap)
	{
		return new SearchFieldBuilder().getAssetSearchFields(criteriaMap,true);
	}
	
	/**
	 * Builds a search criteria map for the identifier fields that have a TTV xpath
	 * @param idFields
	 * @param ttvXpaths
	 * @return criteria keyed by TTV xpath
	 */
	protected SearchCriteria buildSearchCriteriaMap(Map<String, String> idFields, Map<String, String> ttvXpaths )
	{
		SearchCriteria criteria = new SearchCriteria();

		Iterator<Map.Entry<String, String>> iter = idFields.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<String, String> entry = iter.next();
			if(ttvXpaths.containsKey(entry.getKey()))
			{
				criteria.put(ttvXpaths.get( entry.getKey()) , entry.getValue());
			}
		}
		return criteria;
	}
	
	/**
	 * Renders as key[value] pairs joined by ", ", in map iteration order.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		Map<String, String> ids = getSpecIdentifiers();

		Iterator<Map.Entry<String, String>> iter = ids.entrySet().iterator();
		while(iter.hasNext())
		{
			if (sb.length() > 0) {
				sb.append(", ");
			}
			Map.Entry<String, String> entry = iter.next();
			sb.append(entry.getKey());
			sb.append("[");
			sb.append(entry.getValue());
			sb.append("]");
		}
		return sb.toString();
	}

	/**
	 * @return the searchService
	 */
	public AssetSearchService getSearchService() {
		return searchService;
	}

	/**
	 * @param searchService the searchService to set
	 */
	public void setSearchService(AssetSearchService searchService) {
		this.searchService = searchService;
	}

}
