package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.BulkSaveTitleCacheItem;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchSeasonBuilder;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import org.apache.log4j.Logger;
import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.common.xcontent.XContentBuilder;

/**
 * This command updates the season doc in the season
 * index when it is executed.
 */
public class SaveSeasonCommand extends BulkSaveTitleBase
{
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SaveSeasonCommand.class));

	private SaveSeasonCommand()
	{
		// non instantiable
		indexType = ElasticSearchIndexType.SEASON;
	}

	/**
	 * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on the first getInstance
	 * call.
	 */
	private static final class SaveSeasonCommandInstanceHolder
	{
		static final SaveSeasonCommand INSTANCE = new SaveSeasonCommand();
	}

	public static SaveSeasonCommand getInstance()
	{
		return SaveSeasonCommandInstanceHolder.INSTANCE;
	}

	/**
	 * Updates the season
	 * 
	 * @param title
	 *            The owner title to which the season is associated
	 * @param season
	 *            The season asset that we want to insert / update in elasticsearch
	 */
	public void save(Title title, Asset season) throws Exception
	{
		// Taken before the document is built and stored as lastModified in the cache item.
		long lastModified = System.currentTimeMillis();

		try
		{
			String seasonId = String.valueOf(season.getId());

			XContentBuilder source = new ElasticSearchSeasonBuilder().createSeason(title, season);
			// The season asset id is the document id, so saving the same season again overwrites
			// its document.
			IndexRequestBuilder indexRequest = this.getEsClient().prepareIndex(this.getIndexName(), "_doc", seasonId);

			indexRequest.setSource(source);

			save((DocWriteRequest) indexRequest.request(),
					new BulkSaveTitleCacheItem(season.getId(), title.getId(), lastModified, indexType));
		}
		catch (Exception e)
		{
			// Errors are logged and swallowed, so callers get no exception from this method
			// despite its throws clause.
			logger.error(String.format("Could not save season %s for title %s",
					season.getId(), title.getId()), e);
		}
	}
}
