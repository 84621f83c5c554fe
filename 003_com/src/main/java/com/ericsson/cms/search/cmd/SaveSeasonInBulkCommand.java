package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchSeasonBuilder;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.springframework.util.CollectionUtils;

/**
 * This command class executes season save for series (index type season) for the given series.
 * It is assumed the assets in the series are Seasons, and their parent an SeriesTitle or SerialTitle, 
 * so we don't check the type of the season or title here.
 * 
 */
public class SaveSeasonInBulkCommand extends BaseBulkTitleCommand
{
	private static Logger logger = Logger.getLogger(SaveSeasonInBulkCommand.class);
	
	private Map<Title, List<Asset>> titleSeasonMap;
	// keyed by the document id used in the index requests
	private Map<String, Title> assetTitleMap = new HashMap<>();
	
	
	public SaveSeasonInBulkCommand(Map<Title, List<Asset>> titleSeasonMap, Client client)
	{
		super(titleSeasonMap.keySet(), client);
		
		this.titleSeasonMap = titleSeasonMap;
	}
	
	
	@Override
	public boolean run(ElasticSearchConnection esConnection)
	{
		try
		{
			// An empty or null map has nothing to index and counts as success.
			if(CollectionUtils.isEmpty(titleSeasonMap)) {
				return true;
			}
			// build the season datum for the index
			for(Map.Entry<Title, List<Asset>> entry: titleSeasonMap.entrySet()) {
				Title title = entry.getKey();
				List<Asset> seasonAssets = entry.getValue();
				
				for(Asset asset: seasonAssets) {
					// This map is filled before the request is queued so that a failed id reported
					// by the bulk processor can be traced back to its title. When two seasons
					// share an id, the later title wins.
					assetTitleMap.put(String.valueOf(asset.getId()), title);
					
					ElasticSearchSeasonBuilder bld = new ElasticSearchSeasonBuilder();
					
					// The builder is closed once the request has taken its source.
					try(XContentBuilder source = bld.createSeason(title, asset)) {
						// add to buffer
						bulkProcessor.add(new IndexRequest(ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchIndexType.SEASON), typeName, String.valueOf(asset.getId())).source(source));
					}
				}

			}
			
			// Requests were only buffered up to this point, and this call flushes them and sets
			// bulkSuccess.
			executeBulk();
		}
		catch (Exception e)
		{
			logger.error("Failed to bulk index title seasons.", e);

			return false;
		}

		return bulkSuccess;
	}
	

	@Override
	protected void handleFailedId(String id)
	{
		// An id that was never queued maps to null, and that null is added to failedTitles.
		failedTitles.add(assetTitleMap.get(id));
		logger.error("Could not index title season " + id);
	}
}
