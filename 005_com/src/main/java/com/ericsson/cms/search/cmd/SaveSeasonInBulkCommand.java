package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchSeasonBuilder;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.springframework.util.CollectionUtils;

/**
 * This command saves a collection of seasons for a list of titles in bulk.
 */
public class SaveSeasonInBulkCommand extends BaseBulkTitleCommand
{
	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(SaveSeasonInBulkCommand.class));

	private Map<Title, List<Asset>> titleSeasonMap;
	private Map<Long, Title> assetTitleMap = new HashMap<Long, Title>();

	/**
	 * Builds the command used to index the season assets of the given titles.
	 * 
	 * @param titleSeasonMap The map containing the season assets to be indexed.
	 * @param client The ES client.
	 */
	public SaveSeasonInBulkCommand(Map<Title, List<Asset>> titleSeasonMap, Client client)
	{
		// Titles are taken from the map keys. titleSeasonMap must not be null, because keySet is
		// called before any check.
		super(titleSeasonMap.keySet(), client);

		this.titleSeasonMap = titleSeasonMap;
	}

	@Override
	public boolean run(ElasticSearchConnection esConnection)
	{
		try
		{
			if (CollectionUtils.isEmpty(titleSeasonMap))
			{
				// A null or empty map is a successful no-op.
				return true;
			}

			for (Map.Entry<Title, List<Asset>> entry : titleSeasonMap.entrySet())
			{
				Title title = entry.getKey();
				List<Asset> seasonAssets = entry.getValue();

				for (Asset asset : seasonAssets)
				{
					// Bulk failures report only the asset id, so this map leads back to the owning
					// title. If an asset id appears under two titles, the last title wins.
					assetTitleMap.put(asset.getId(), title);

					try (XContentBuilder source = new ElasticSearchSeasonBuilder().createSeason(title, asset))
					{
						bulkProcessor.add(
								new IndexRequest(ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchIndexType.SEASON), typeName,
										String.valueOf(asset.getId())).source(source));
					}
				}
			}

			executeBulk();
		}
		catch (Exception e)
		{
			logger.error("Failed to bulk index title seasons.", e);
			return false;
		}
		// The result comes from bulkSuccess rather than a fixed true.
		return this.bulkSuccess;
	}

	@Override
	protected void handleFailedId(BulkItemResponse response)
	{
		// response ids are the string form of the Long asset ids used as map keys
		failedTitles.add(assetTitleMap.get(Long.valueOf(response.getId())));
		logger.error("Could not index title season " + response.getId());

		// Failure details are logged only when the response carries a failure.
		if (response.getFailure() != null)
		{
			logger.error("Failure message: " + response.getFailureMessage(), response.getFailure().getCause());
		}
	}
}
