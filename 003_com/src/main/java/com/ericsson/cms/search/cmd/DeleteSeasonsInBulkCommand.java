package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.client.Client;
import org.springframework.util.CollectionUtils;

/**
 * Bulk command that removes series title seasons from ElasticSearch.
 * All delete requests are queued on the bulk processor and executed at once.
 * Returns boolean indicating if bulk operation succeeded.
 */
public class DeleteSeasonsInBulkCommand extends BaseBulkTitleCommand {

	private static Logger logger = Logger.getLogger(DeleteSeasonsInBulkCommand.class);
	private Map<Title, List<Asset>> titleSeasonMap;
	// keyed by the document id string so failed ids can be mapped back to their title
	private Map<String, Title> assetTitleMap = new HashMap<String, Title>();

	/**
	 * Every title key of the map is handed to the base class.
	 */
	public DeleteSeasonsInBulkCommand(Map<Title, List<Asset>> titleSeasonMap, Client client) {
		super(titleSeasonMap.keySet(), client);
		this.titleSeasonMap = titleSeasonMap;
	} 
				
	/**
	 * Queues one delete per season asset on the bulk processor, then runs them together; the
	 * result is the bulkSuccess flag set by the base class.
	 */
	@Override
	public boolean run(ElasticSearchConnection esConnection) {
		try {
			if (CollectionUtils.isEmpty(titleSeasonMap))
				return true;
			for (Map.Entry<Title, List<Asset>> entry : titleSeasonMap.entrySet()) {
				Title title = entry.getKey();
				List<Asset> seasonAssets = entry.getValue();							
				for (Asset asset : seasonAssets) {
					// Recorded before queueing so a failed id reported later can be traced back to
					// its title.
					assetTitleMap.put(String.valueOf(asset.getId()), title);
					bulkProcessor.add(new DeleteRequest(ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchIndexType.SEASON), typeName,
							String.valueOf(asset.getId())));
				}				
			}
			executeBulk();
		} catch (Exception e) {
			logger.error("Failed to bulk delete title seasons.", e);
			return false;
		}
		return bulkSuccess;
	}

	@Override
	protected void handleFailedId(String id) {
		// Adds a null title if the id was never recorded in assetTitleMap.
		failedTitles.add(assetTitleMap.get(id));
		logger.error(new StringBuilder("Could not delete title season ").append(id).toString());			
	}
	

}
